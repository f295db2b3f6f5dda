/*
 * Walks external storage on a background task, reads each .apk file with the PackageManager and
 * compares it with any installed copy. The results go in a checkable list that can be sorted by
 * name, size or time. loadApps may be called before the view exists: loadWanted records the
 * request and onCreateView carries it out. Install and delete act on the checked files, or on one
 * file picked from the long-press dialog. Installs go through the system installer one at a time,
 * and each onActivityResult starts the next. The inner dialogs all work on the fragment's shared
 * adapter, apkFiles list and sortType.
 */
package com.bratebex.manager.move.app.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.bratebex.manager.move.app.R;
import com.bratebex.manager.move.app.ads.AdsBase;
import com.bratebex.manager.move.app.ads.GdtAds;
import com.bratebex.manager.move.app.model.ApkFile;
import com.bratebex.manager.move.app.prefs.PrefsHelper;
import com.bratebex.manager.move.app.ui.dialog.BaseDialog;
import com.bratebex.manager.move.app.ui.dialog.ConfirmDialog;
import com.bratebex.manager.move.app.ui.widget.ActionBar;
import com.bratebex.manager.move.app.util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The APK files on external storage, each with its state against the installed app.
 */
public class ApkListFragment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	/**
	 * Request code that onActivityResult matches to move the install queue forward.
	 */
	private static final int REQUEST_INSTALL = 1;
	/**
	 * Values for sortType. ApkComparator treats any value other than SORT_SIZE or SORT_TIME as
	 * sorting by name.
	 */
	static final int SORT_NAME = 0;
	static final int SORT_SIZE = 1;
	static final int SORT_TIME = 2;
	// Indexed by ApkFile.state.
	private static final int[] STATE_LABELS = { R.string.apk_file_state_not_installed,
			R.string.apk_file_intall_state_old_version, R.string.apk_file_intall_state_installed,
			R.string.apk_file_intall_state_new_version };

	/**
	 * The application context, set in onAttach. It is used for preferences, toasts and the
	 * PackageManager on the load task.
	 */
	Context context;
	AdsBase ads = new GdtAds();
	OptionsMenu optionsMenu;
	ApkFileAdapter adapter;
	/**
	 * Filled by LoadTask on the main thread and given to the adapter in onCreateView. delete
	 * removes entries from it.
	 */
	final ArrayList<ApkFile> apkFiles = new ArrayList<ApkFile>();
	int sortType = SORT_NAME;
	/**
	 * File paths still waiting for the installer. install refills it, and installNext takes paths
	 * from the front.
	 */
	private final ArrayList<String> installQueue = new ArrayList<String>();
	private ListView listView;
	private View loadingView;
	private View emptyView;
	/**
	 * Set by the first loadApps and never cleared, so every later onCreateView scans again.
	 */
	private boolean loadWanted;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity.getApplicationContext();
	}

	@Override
	public void onDestroy() {
		ads.release();
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_apk_file, container, false);
		ActionBar actionBar = (ActionBar) view.findViewById(R.id.action_bar);
		actionBar.left.setOnClickListener(new ApkListFragment$1(this));
		actionBar.addButton(R.drawable.apk_file_ic_info, new ApkListFragment$4(this));
		actionBar.addButton(R.drawable.apk_file_ic_more, new ApkListFragment$3(this));

		View hintView = view.findViewById(R.id.long_press_hint);
		view.findViewById(R.id.hint_close).setOnClickListener(new ApkListFragment$5(this, hintView));
		// The hint shows unless the preference has been stored as false; it defaults to true.
		if (!PrefsHelper.getBoolean(context, "apk_file_show_long_press_hint", true)) {
			hintView.setVisibility(View.GONE);
		}
		view.findViewById(R.id.btn_install).setOnClickListener(this);
		view.findViewById(R.id.btn_delete).setOnClickListener(this);

		adapter = new ApkFileAdapter(getActivity());
		adapter.setApkFiles(apkFiles);
		listView = (ListView) view.findViewById(R.id.list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		loadingView = view.findViewById(R.id.loading);
		emptyView = view.findViewById(R.id.list_empty_view);
		optionsMenu = new OptionsMenu(getActivity());

		ads.bindFragment(this, view);
		// Carries out a load that was requested before the view existed.
		if (loadWanted) {
			loadApps();
		}
		return view;
	}

	/**
	 * Called before the fragment is attached too: then the files are loaded once its view exists.
	 */
	public void loadApps() {
		loadWanted = true;
		// A non-null listView shows that onCreateView has run, so loadingView and the views
		// LoadTask touches exist.
		if (listView != null) {
			loadingView.setVisibility(View.VISIBLE);
			// The scan starts at the external storage root and goes down through every
			// subdirectory.
			new LoadTask().execute(Environment.getExternalStorageDirectory());
		}
	}

	/**
	 * Unchecks a selection instead of leaving the screen.
	 */
	public boolean handleBackPressed() {
		// Returning false lets the caller handle back as usual.
		if (adapter.getCheckedCount() == 0) {
			return false;
		}
		adapter.setAllChecked(false);
		adapter.notifyDataSetChanged();
		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_INSTALL) {
			installNext();
		}
	}

	@Override
	public void onClick(View v) {
		// Both buttons share this listener. With nothing checked, either one shows a toast. Any
		// clicked id other than btn_install means delete, which asks for confirmation first.
		ArrayList<ApkFile> checked = adapter.getCheckedFiles();
		if (checked.isEmpty()) {
			AppUtils.showToast(context, R.string.apk_file_none_checked);
		} else if (v.getId() == R.id.btn_install) {
			install(checked);
		} else {
			// The message is formatted with the number of checked files, for example 3.
			new ConfirmAction(getActivity(), getString(R.string.apk_file_delete_confirm,
					checked.size())).show();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ApkFile apkFile = adapter.getApkFile(position);
		apkFile.checked = !apkFile.checked;
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		new ActionDialog(getActivity(), adapter.getApkFile(position)).show();
		return true;
	}

	/**
	 * Reads the checked files again when OK is pressed rather than reusing the list from onClick.
	 */
	void onConfirmed() {
		delete(adapter.getCheckedFiles());
	}

	void delete(ArrayList<ApkFile> files) {
		for (ApkFile apkFile : files) {
			// A file leaves the list only if its deletion succeeded, so files that failed to
			// delete stay shown.
			if (new File(apkFile.path).delete()) {
				apkFiles.remove(apkFile);
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * The system installer gets the first file; each of the others follows when the installer
	 * returns, and the list is loaded again after the last.
	 */
	void install(ArrayList<ApkFile> files) {
		// Clearing drops any installs left over from an earlier batch.
		installQueue.clear();
		for (ApkFile apkFile : files) {
			installQueue.add(apkFile.path);
		}
		installNext();
	}

	private void installNext() {
		Activity activity = getActivity();
		// An empty queue means the batch is finished, so the list is scanned again to refresh each
		// file's install state.
		if (installQueue.isEmpty()) {
			loadApps();
		} else if (activity != null) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// remove(0) takes the head of the queue. With [a, b, c], a opens now, b after the
			// first result, c after the second, and loadApps runs after the third. Any result
			// code, including a cancel, moves on to the next file.
			intent.setDataAndType(Uri.fromFile(new File(installQueue.remove(0))),
					"application/vnd.android.package-archive");
			activity.startActivityForResult(intent, REQUEST_INSTALL);
		}
	}

	void sortApkFiles() {
		// Uses the current sortType each time it is called, so the sort dialog and LoadTask both
		// get the chosen order.
		Collections.sort(apkFiles, new ApkComparator(sortType));
		adapter.notifyDataSetChanged();
	}

	private static void findApkFiles(PackageManager pm, File dir, ArrayList<ApkFile> result) {
		// listFiles returns null for an unreadable folder, and that folder is skipped.
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				findApkFiles(pm, file, result);
			} else if (file.getName().toLowerCase().endsWith(".apk")) {
				ApkFile apkFile = readApkFile(pm, file);
				if (apkFile != null) {
					// id is the file's position in result when it was found, so ids run 0 to n-1
					// in scan order and stay the same after sorting.
					apkFile.id = result.size();
					result.add(apkFile);
				}
			}
		}
	}

	/**
	 * Null when the file is no readable APK.
	 */
	private static ApkFile readApkFile(PackageManager pm, File file) {
		String path = file.getPath();
		PackageInfo info = pm.getPackageArchiveInfo(path, 0);
		if (info == null) {
			return null;
		}
		// Pointing both source paths at the archive lets loadLabel read the label from this file's
		// own resources.
		info.applicationInfo.sourceDir = path;
		info.applicationInfo.publicSourceDir = path;
		ApkFile apkFile = new ApkFile();
		apkFile.name = info.applicationInfo.loadLabel(pm).toString();
		apkFile.version = info.versionName;
		apkFile.size = file.length();
		apkFile.time = file.lastModified();
		apkFile.packageName = info.packageName;
		apkFile.path = path;
		try {
			int installed = pm.getPackageInfo(info.packageName, 0).versionCode;
			// Compares versionCode values. An archive at 5 with 7 installed gives 1 (older), equal
			// codes give 2, and 9 against 7 gives 3 (newer). A package that is not installed gives
			// 0. These values index STATE_LABELS.
			apkFile.state = info.versionCode < installed ? 1 : info.versionCode == installed ? 2 : 3;
		} catch (PackageManager.NameNotFoundException e) {
			apkFile.state = 0;
		}
		return apkFile;
	}

	/**
	 * A dialog with a title, no OK button, and the cancel button as its close button.
	 */
	private static void initDialog(BaseDialog dialog, int titleId, View.OnClickListener listener) {
		dialog.setTitle(titleId);
		dialog.leftButton.setVisibility(View.GONE);
		dialog.rightButton.setText(R.string.apk_file_close);
		dialog.rightButton.setOnClickListener(listener);
	}

	/**
	 * With a null listener the row stays plain text and is not clickable; InfoDialog uses it this
	 * way.
	 */
	private static TextView addRow(BaseDialog dialog, CharSequence text, View.OnClickListener listener) {
		TextView row = new TextView(dialog.context);
		row.setText(text);
		row.setTextColor(dialog.context.getResources().getColor(R.color.text_primary));
		row.setTextSize(16);
		row.setPadding(0, 24, 0, 24);
		if (listener != null) {
			row.setOnClickListener(listener);
		}
		dialog.content.addView(row);
		return row;
	}

	final class LoadTask extends AsyncTask<File, Void, ArrayList<ApkFile>> {
		@Override
		protected ArrayList<ApkFile> doInBackground(File... roots) {
			ArrayList<ApkFile> result = new ArrayList<ApkFile>();
			// Runs off the main thread and scans only the first root passed to execute.
			findApkFiles(context.getPackageManager(), roots[0], result);
			return result;
		}

		@Override
		protected void onPostExecute(ArrayList<ApkFile> result) {
			// Replaces the whole list on the main thread, then sorts it by the current sortType.
			apkFiles.clear();
			apkFiles.addAll(result);
			sortApkFiles();
			loadingView.setVisibility(View.GONE);
			// The empty view is attached only after a load ends, so it does not show while
			// scanning.
			listView.setEmptyView(emptyView);
		}
	}

	static final class ApkComparator implements Comparator<ApkFile> {
		private final int type;

		ApkComparator(int type) {
			this.type = type;
		}

		@Override
		public int compare(ApkFile a, ApkFile b) {
			// Size and time sort largest or newest first. Name sorts A to Z ignoring case, for
			// example "apps" before "Browser".
			if (type == SORT_SIZE) {
				return Long.compare(b.size, a.size);
			} else if (type == SORT_TIME) {
				return Long.compare(b.time, a.time);
			}
			return a.name.compareToIgnoreCase(b.name);
		}
	}

	/**
	 * The display options, and the ways to the sort and filter dialogs.
	 */
	final class OptionsMenu extends BaseDialog implements View.OnClickListener {
		// Bits 2, 4 and 8 of apk_file_extra_info.
		private final CheckBox[] boxes = new CheckBox[3];
		private final TextView sortRow;
		private final TextView filterRow;

		OptionsMenu(Activity activity) {
			super(activity);
			initDialog(this, R.string.apk_file_options, this);
			int[] labels = { R.string.apk_file_show_time, R.string.apk_file_show_package,
					R.string.apk_file_show_path };
			// Box i uses bit 2 << i. A stored value of 10 (8 | 2) checks the time and path boxes.
			int flags = PrefsHelper.getInt(activity, "apk_file_extra_info", 0);
			for (int i = 0; i < boxes.length; i++) {
				boxes[i] = new CheckBox(activity);
				boxes[i].setText(labels[i]);
				boxes[i].setChecked((flags & (2 << i)) != 0);
				boxes[i].setOnClickListener(this);
				content.addView(boxes[i]);
			}
			sortRow = addRow(this, activity.getString(R.string.apk_file_sort), this);
			filterRow = addRow(this, activity.getString(R.string.apk_file_filter), this);
		}

		@Override
		public void onClick(View v) {
			// The close button only dismisses. The sort and filter rows replace this dialog with
			// their own. Any other click comes from a checkbox.
			if (v == rightButton) {
				dismiss();
			} else if (v == sortRow) {
				dismiss();
				new SortDialog((Activity) context).show();
			} else if (v == filterRow) {
				dismiss();
				new FilterDialog((Activity) context).show();
			} else {
				// The flags are rebuilt from every box on each click and saved at once, so the
				// list redraws with the new extras.
				int flags = 0;
				for (int i = 0; i < boxes.length; i++) {
					if (boxes[i].isChecked()) {
						flags |= 2 << i;
					}
				}
				PrefsHelper.putInt(context, "apk_file_extra_info", flags);
				adapter.notifyDataSetChanged();
			}
		}
	}

	final class SortDialog extends BaseDialog implements View.OnClickListener {

		SortDialog(Activity activity) {
			super(activity);
			initDialog(this, R.string.apk_file_sort, this);
			int[] labels = { R.string.apk_file_sort_name, R.string.apk_file_sort_size,
					R.string.apk_file_sort_time };
			for (int i = 0; i < labels.length; i++) {
				// The tag is the row index 0 to 2, which matches SORT_NAME, SORT_SIZE and
				// SORT_TIME.
				addRow(this, activity.getString(labels[i]), this).setTag(i);
			}
			setOnDismissListener(new ApkListFragment$SortDialog$2(this));
		}

		@Override
		public void onClick(View v) {
			dismiss();
			// The close button only dismisses; a row also sets sortType and sorts the list again.
			if (v != rightButton) {
				sortType = (Integer) v.getTag();
				sortApkFiles();
			}
		}
	}

	/**
	 * Checks or unchecks all files of one state.
	 */
	final class FilterDialog extends BaseDialog implements View.OnClickListener {
		private final TextView[] rows = new TextView[STATE_LABELS.length];

		FilterDialog(Activity activity) {
			super(activity);
			initDialog(this, R.string.apk_file_filter, this);
			for (int i = 0; i < rows.length; i++) {
				// The text is filled in by updateRows.
				rows[i] = addRow(this, "", this);
				rows[i].setTag(i);
			}
			updateRows();
			setOnDismissListener(new ApkListFragment$FilterDialog$2(this));
		}

		/**
		 * Each row shows a state's label with how many files of that state are checked and how
		 * many there are. It is refreshed after every toggle.
		 */
		private void updateRows() {
			for (int i = 0; i < rows.length; i++) {
				rows[i].setText(context.getString(R.string.apk_file_filter_row,
						context.getString(STATE_LABELS[i]), adapter.countCheckedByState(i),
						adapter.countByState(i)));
			}
		}

		@Override
		public void onClick(View v) {
			if (v == rightButton) {
				dismiss();
				return;
			}
			// The tag is the state index, as in ApkFile.state.
			adapter.toggleStateChecked((Integer) v.getTag());
			adapter.notifyDataSetChanged();
			updateRows();
		}
	}

	final class InfoDialog extends BaseDialog implements View.OnClickListener {
		InfoDialog(Activity activity) {
			super(activity);
			initDialog(this, R.string.apk_file_info, this);
			// One read-only row per state, showing how many files have that state.
			for (int i = 0; i < STATE_LABELS.length; i++) {
				addRow(this, activity.getString(R.string.apk_file_info_row,
						activity.getString(STATE_LABELS[i]), adapter.countByState(i)), null);
			}
		}

		@Override
		public void onClick(View v) {
			dismiss();
		}
	}

	/**
	 * Install or delete one file.
	 */
	final class ActionDialog extends BaseDialog implements View.OnClickListener {
		private final ApkFile apkFile;
		private final TextView installRow;

		ActionDialog(Activity activity, ApkFile apkFile) {
			super(activity);
			this.apkFile = apkFile;
			titleText.setText(apkFile.name);
			// There are no buttons; choosing a row dismisses the dialog.
			buttonContainer.setVisibility(View.GONE);
			installRow = addRow(this, activity.getString(R.string.apk_file_install), this);
			addRow(this, activity.getString(R.string.apk_file_delete), this);
			setOnDismissListener(new ApkListFragment$ActionDialog$2(this));
		}

		@Override
		public void onClick(View v) {
			// Both rows act on a one-file list. Any row other than installRow deletes, with no
			// confirmation.
			dismiss();
			ArrayList<ApkFile> files = new ArrayList<ApkFile>();
			files.add(apkFile);
			if (v == installRow) {
				install(files);
			} else {
				delete(files);
			}
		}
	}

	/**
	 * Asks before the checked files are deleted; OK calls onConfirmed.
	 */
	final class ConfirmAction {
		/**
		 * Gives the OK and dismiss listeners access to the fragment.
		 */
		final ApkListFragment fragment = ApkListFragment.this;
		private final ConfirmDialog dialog;

		ConfirmAction(Activity activity, String message) {
			dialog = new ConfirmDialog(activity, message);
			dialog.leftButton.setOnClickListener(new ApkListFragment$ConfirmAction$1(this, dialog));
			dialog.setOnDismissListener(new ApkListFragment$ConfirmAction$2(this));
		}

		void show() {
			dialog.show();
		}
	}
}
