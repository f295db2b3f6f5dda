/*
 * Lets the user browse directories under external storage and returns the chosen path, always
 * ending in a slash, as the "extra_directory" extra with RESULT_OK. rootDir and currentDir hold
 * the browsing state: tapping a row, the up button and the storage chooser change currentDir and
 * then call refreshList, and creating a folder also calls refreshList. refreshList rebuilds the
 * sorted folder list shown by the adapter. When more than one writable storage path exists, a
 * storage chooser is offered at start and from the action bar, and picking one resets both rootDir
 * and currentDir.
 */
package com.bratebex.manager.move.app.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bratebex.manager.move.app.R;
import com.bratebex.manager.move.app.model.DirectoryItem;
import com.bratebex.manager.move.app.ui.dialog.SdCardDialog;
import com.bratebex.manager.move.app.ui.widget.ActionBar;
import com.bratebex.manager.move.app.util.AnalyticsHelper;
import com.bratebex.manager.move.app.util.AppUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class DirectoryChooserActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private static final String TAG = DirectoryChooserActivity.class.getSimpleName();

	Context context;

	private ListView listView;

	private TextView currentDirView;

	/**
	 * Upper bound for navigating up; the back button stops when currentDir equals it as a string,
	 * so both must keep the same trailing-slash form.
	 */
	String rootDir;

	/**
	 * Always ends in a slash so a folder name can be appended directly to form a child path.
	 */
	String currentDir;

	DirectoryChooserAdapter adapter;

	/**
	 * Holds only storage paths that were writable at creation time; the chooser is offered only
	 * when this holds more than one.
	 */
	private ArrayList<String> sdCardPaths = new ArrayList<String>();

    /**
     * Collator gives a locale-aware order, so names sort by the language rules of the default
     * locale rather than by raw char codes.
     */
    private final Comparator<DirectoryItem> nameComparator = new Comparator<DirectoryItem>()
    {
        private final Collator collator = Collator.getInstance();

        @Override
        public int compare(DirectoryItem item1, DirectoryItem item2)
        {
            return collator.compare(item1.name, item2.name);
        } 
    };


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = getApplicationContext();
		AnalyticsHelper.getInstance(context).trackStart(TAG);

		setContentView(R.layout.activity_directory_chooser);

		adapter = new DirectoryChooserAdapter(context);
		adapter.setListener(new DirectoryChooserAdapter.OnFolderSelectListener() {

			@Override
			public void onFolderSelected(int folderIndex) {
				DirectoryItem folder = adapter.getFolder(folderIndex);
				// Returns the child folder itself, e.g. "/storage/emulated/0/" plus "DCIM" gives
				// "/storage/emulated/0/DCIM/".
				String resultPath = currentDir + folder.name + "/";
				returnResult(resultPath);
			}
		});

		// Normalised to a trailing slash; the back button's equality test and every path
		// concatenation depend on it.
		rootDir = Environment.getExternalStorageDirectory().getPath();
		if (!rootDir.endsWith("/")) {
			rootDir = rootDir + "/";
		}

		currentDir = rootDir;

		for (String path : AppUtils.getStoragePaths(context)) {
			if (new File(path).canWrite()) {
				sdCardPaths.add(path);
			}
		}

		ActionBar actionBar = (ActionBar) findViewById(R.id.action_bar);
		actionBar.left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DirectoryChooserActivity.this.finish();
				DirectoryChooserActivity.this.overridePendingTransition(
						R.anim.in_from_left, R.anim.out_to_right);
			}
		});
		if (sdCardPaths.size() > 1) {
			actionBar.addButton(R.drawable.ic_sdcard,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showSdCardChooser();
						}
					});
		}
		actionBar.addButton(R.drawable.ic_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Example: with root "/storage/emulated/0/" and current
				// "/storage/emulated/0/DCIM/", File.getParent gives "/storage/emulated/0", the
				// slash is added back, and the result equals rootDir, so one more press shows the
				// root toast.
				if (!currentDir.equals(rootDir)) {
					File current = new File(currentDir);
					currentDir = current.getParent();
					if (!currentDir.endsWith("/")) {
						currentDir = currentDir + "/";
					}
					refreshList();
				} else {
					AppUtils.showToast(context,R.string.directory_chooser_toast_root_directory);
				}
			}
		});
		actionBar.addButton(R.drawable.ic_new, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NewFolderDialog newFolderDialog = new NewFolderDialog(
						DirectoryChooserActivity.this);
				if (!isFinishing()) {
					newFolderDialog.show();
				}

			}
		});

		findViewById(R.id.btn_right).setOnClickListener(this);

		listView = (ListView) findViewById(android.R.id.list);
		View emptyView = findViewById(R.id.list_empty_view);
		listView.setEmptyView(emptyView);
		listView.setOnItemClickListener(this);
		listView.setAdapter(adapter);

		currentDirView = (TextView) findViewById(R.id.current_directory);

		refreshList();

		// With several writable storages the user picks one before browsing; otherwise browsing
		// starts at the primary external storage root.
		if (sdCardPaths.size() > 1) {
			showSdCardChooser();
		}
	}
	
	final void showSdCardChooser() {
		final SdCardDialog dialog = new SdCardDialog(DirectoryChooserActivity.this);
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each dialog item carries its storage path as its tag, set in the loop below.
				rootDir = (String) v.getTag();
				if (!rootDir.endsWith("/")) {
					rootDir = rootDir + "/";
				}
				currentDir = rootDir;
				dialog.dismiss();
				refreshList();
			}
		};
		for (String path : sdCardPaths) {
			dialog.addItem(path, listener).setTag(path);
		}
		dialog.show();
	}

	final void refreshList() {
		
		ArrayList<DirectoryItem> folders = new ArrayList<DirectoryItem>();

		String state = Environment.getExternalStorageState();
		// Only the primary external storage's mount state is checked; when it is not mounted the
		// list stays empty, the empty view says there is no storage and confirming is disabled.
		if (!Environment.MEDIA_MOUNTED.equals(state)) {
			TextView empty = (TextView) findViewById(R.id.list_empty_view);
			empty.setText(R.string.common_no_sdcard);
			findViewById(R.id.btn_right).setEnabled(false);
		} else {
			TextView empty = (TextView) findViewById(R.id.list_empty_view);
			empty.setText(R.string.directory_chooser_empty_view_hint);
			findViewById(R.id.btn_right).setEnabled(true);

			File cur = new File(currentDir);
			File[] files = null;
			try {
				// listFiles returns null when the path is not a readable directory, and any
				// exception is swallowed, so both cases end with an empty list.
				files = cur.listFiles();
			} catch (Exception e) {
			}
			
			if (files != null && files.length > 0) {
				for (File file : files) {
					// Plain files are left out; only directories are offered.
					if (file.isDirectory()) {
						DirectoryItem folder = new DirectoryItem();
						folder.name = file.getName();
						folders.add(folder);
					}
				}
			}
		}

		currentDirView.setText(currentDir);

		Collections.sort(folders, nameComparator);

		adapter.setFolders(folders);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AnalyticsHelper.getInstance(context).trackStop(TAG);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

	@Override
	public void onClick(View v) {
		if (v == null) {
			return;
		}

		switch (v.getId()) {
		case R.id.btn_right:
			returnResult(currentDir);
			break;

		default:
			break;
		}
	}

	final void returnResult(String directory) {
		Intent data = new Intent();
		data.putExtra("extra_directory", directory);
		setResult(RESULT_OK, data);
		finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		DirectoryItem folder = adapter.getFolder(position);
		// Tapping a row descends into the folder; the added slash keeps the trailing-slash
		// invariant.
		currentDir = currentDir + folder.name + "/";
		refreshList();
	}

	/**
	 * Asks for a name and creates that folder inside currentDir; the right button only closes it.
	 */
	final class NewFolderDialog extends Dialog implements DialogInterface.OnKeyListener, View.OnClickListener {

		private EditText nameInput;

		public NewFolderDialog(Context context) {
			super(context, R.style.BaseDialog);
			
			setContentView(R.layout.dialog_menu_directory_chooser_new_folder);
			setCancelable(false);
			setCanceledOnTouchOutside(true);

			setOnKeyListener(this);
			nameInput = (EditText) findViewById(R.id.folder_name);
			nameInput.requestFocus();
			findViewById(R.id.btn_left).setOnClickListener(this);
			findViewById(R.id.btn_right).setOnClickListener(this);
		}

		@Override
		public final boolean onKey(DialogInterface dialog, int keyCode,
				KeyEvent event) {
			// Back is consumed on both down and up, and the dialog closes on the up event; other
			// keys pass through.
			boolean result = keyCode == KeyEvent.KEYCODE_BACK;
			if (event.getAction() == KeyEvent.ACTION_UP) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dismiss();
				} else {
					result = false;
				}
			}
			return result;
		}

		@Override
		public final void onClick(View v) {
			if (v == null) {
				return;
			}

			switch (v.getId()) {
			case R.id.btn_right:
				dismiss();
				break;
			case R.id.btn_left:
				String folderName = nameInput.getText().toString();
				// An empty name does nothing and keeps the dialog open.
				if (!TextUtils.isEmpty(folderName)) {
					String path = currentDir + folderName;
					File folder = new File(path);
					// mkdir makes a single level and returns false if the folder already exists or
					// cannot be created, for example "a/b" when "a" is missing.
					boolean result = folder.mkdir();
					if (result) {
						AppUtils.showToast(DirectoryChooserActivity.this.context,R.string.directory_chooser_new_folder_success);
					} else {
						AppUtils.showToast(DirectoryChooserActivity.this.context,R.string.directory_chooser_new_folder_failed);
					}
					dismiss();
					// Refreshed after either outcome so the list shows the new folder when it was
					// made.
					refreshList();
				}
				break;

			default:
				break;
			}

		}

	}

}
