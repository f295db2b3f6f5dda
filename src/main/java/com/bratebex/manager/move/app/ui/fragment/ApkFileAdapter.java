/*
 * Backs a list of APK files held in a caller-supplied ArrayList, binding each ApkFile to a
 * recycled row through a ViewHolder and offering selection helpers over the same list. setApkFiles
 * should be called before rows are bound, since getView and most helpers read the list without a
 * null check; only getCount, getCheckedFiles, getCheckedCount and getApkFile handle a missing
 * list. Each bind reads a preference bit mask that decides which extra fields are shown. The
 * selection helpers flip the checked flag directly on the ApkFile objects, so getView reflects
 * those changes the next time a row is bound.
 */
package com.bratebex.manager.move.app.ui.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratebex.manager.move.app.R;
import com.bratebex.manager.move.app.model.ApkFile;
import com.bratebex.manager.move.app.prefs.PrefsHelper;
import com.bratebex.manager.move.app.util.AppUtils;
import com.bratebex.manager.move.app.util.IconLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * 本地应用列表适配器
 */
public final class ApkFileAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Created once in the constructor with the adapter's context and asked for an icon on every
	 * bind.
	 */
	private IconLoader iconLoader = null;
	private ArrayList<ApkFile> apkFiles = null;
	/**
	 * Used only as a scratch value inside getView; it holds the icon of whichever row was bound
	 * last.
	 */
	private Drawable icon = null;

	public ApkFileAdapter(Context ctx) {
		context = ctx;
		iconLoader = new IconLoader(context);
	}

	@Override
	public int getCount() {
		return apkFiles != null ? apkFiles.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return apkFiles.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Returns the file's own id when the position is in range, otherwise the position itself;
		// for example, position 5 in a list of 3 returns 5.
		return position < apkFiles.size() ? apkFiles.get(position).id : position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			// Inflated with a null parent, so layout parameters on the row's root element are not
			// applied from a parent.
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_apk_file, null);
			holder = new ViewHolder();
			holder.iconView = (ImageView) convertView.findViewById(R.id.app_icon);
			holder.nameView = (TextView) convertView.findViewById(R.id.app_name);
			holder.versionView = (TextView) convertView.findViewById(R.id.app_version);
			holder.sizeView = (TextView) convertView.findViewById(R.id.app_size);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox_app_selected);
			holder.stateView = (TextView) convertView.findViewById(R.id.install_state);
			holder.timeView = (TextView) convertView.findViewById(R.id.app_time);
			holder.packageView = (TextView) convertView.findViewById(R.id.app_package);
			holder.pathView = (TextView) convertView.findViewById(R.id.app_path);
			// The holder is stored in the tag so a recycled row skips the findViewById lookups on
			// later binds.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ApkFile item = apkFiles.get(position);
		holder.apkFile = item;
		holder.nameView.setText(item.name.trim());
		
		// When the loader returns no icon, the row shows the default drawable instead, so a
		// recycled row never keeps the previous file's icon.
		icon = iconLoader.load(item);
		if (icon != null) {
			holder.iconView.setImageDrawable(icon);
		} else {
			holder.iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_default));
		}
		holder.versionView.setText(AppUtils.formatVersion(context, item.version));
		holder.sizeView.setText(AppUtils.formatSize(item.size));
		holder.checkBox.setChecked(item.checked);
		// States 3, 1 and 2 each show their own label; any other state hides the label.
		if (item.state == 3) {
			holder.stateView.setVisibility(View.VISIBLE);
			holder.stateView.setText(R.string.apk_file_intall_state_new_version);
		} else if (item.state == 1) {
			holder.stateView.setVisibility(View.VISIBLE);
			holder.stateView.setText(R.string.apk_file_intall_state_old_version);
		} else if (item.state == 2) {
			holder.stateView.setVisibility(View.VISIBLE);
			holder.stateView.setText(R.string.apk_file_intall_state_installed);
		} else {
			holder.stateView.setVisibility(View.GONE);
		}
		
		// Bit 2 shows the time, 4 the package name and 8 the path; for example, a value of 6 shows
		// time and package and hides the path, and the default 0 hides all three.
		int infoFlag = PrefsHelper.getInt(context, "apk_file_extra_info", 0);
		if ((infoFlag & 2) != 0) {
			SimpleDateFormat dateFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			holder.timeView.setText(dateFmt.format(item.time));
			holder.timeView.setVisibility(View.VISIBLE);
		} else {
			holder.timeView.setVisibility(View.GONE);
		}
		if ((infoFlag & 4) != 0) {
			holder.packageView.setText(item.packageName);
			holder.packageView.setVisibility(View.VISIBLE);
		} else {
			holder.packageView.setVisibility(View.GONE);
		}
		if ((infoFlag & 8) != 0) {
			holder.pathView.setText(item.path);
			holder.pathView.setVisibility(View.VISIBLE);
		} else {
			holder.pathView.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Keeps the caller's list object itself, so later changes the caller makes to that list are
	 * seen by this adapter.
	 */
	public void setApkFiles(ArrayList<ApkFile> files) {
		apkFiles = files;
	}

	static final class ViewHolder {
		ApkFile apkFile;
		ImageView iconView;
		TextView nameView;
		TextView versionView;
		TextView sizeView;
		TextView stateView;
		TextView timeView;
		TextView packageView;
		TextView pathView;
		CheckBox checkBox;
	}

	/**
	 * Returns null when no list is set and an empty list when nothing is checked.
	 */
	public ArrayList<ApkFile> getCheckedFiles() {
		if (apkFiles == null) {
			return null;
		}
		ArrayList<ApkFile> result = new ArrayList<ApkFile>();
		for (ApkFile apkfile : apkFiles) {
			if (apkfile.checked) {
				result.add(apkfile);
			}
		}
		return result;
	}

	public int getCheckedCount() {
		int result = 0;
		if (apkFiles != null) {
			for (ApkFile apkfile : apkFiles) {
				if (apkfile.checked) {
					result++;
				}
			}
		}
		return result;
	}

	/**
	 * Returns the first checked file in list order, or null when none is checked.
	 */
	public ApkFile getFirstChecked() {
		ApkFile result = null;

		for (ApkFile apkfile : apkFiles) {
			if (apkfile.checked) {
				result = apkfile;
				break;
			}
		}

		return result;
	}

	public ApkFile getApkFile(int postion) {
		ApkFile apkfile = null;
		// Only the upper bound is checked; an index at or past the size gives null.
		if (apkFiles != null && postion < apkFiles.size()) {
			apkfile = apkFiles.get(postion);
		}
		return apkfile;
	}
	
	public void setAllChecked(boolean checked) {
		for (ApkFile apkfile : apkFiles) {
			apkfile.checked = checked;
		}
	}
	
	/**
	 * An empty list counts as all checked.
	 */
	public boolean isAllChecked() {
		for (ApkFile apkfile : apkFiles) {
			if (!apkfile.checked) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * If every file with the given state is already checked, they are all unchecked; otherwise
	 * they are all checked. For example, with three files in state 2 and two of them checked, the
	 * first call checks all three and a second call unchecks them. Files in other states are
	 * untouched.
	 */
	public void toggleStateChecked(int state) {
		boolean allChecked = true;
		
		for (ApkFile apkfile : apkFiles) {
			if (apkfile.state == state) {
				if (!apkfile.checked) {
					allChecked = false;
					break;
				}
			}
		}
		
		for (ApkFile apkfile : apkFiles) {
			if (state == apkfile.state) {
				apkfile.checked = !allChecked;
			}
		}
	}
	
	public int countByState(int state) {
		int result = 0;
		
		for (ApkFile apkfile : apkFiles) {
			if (state == apkfile.state) {
				result++;
			}
		}
		
		return result;
	}
	
	/**
	 * Counts only files that both match the state and are checked.
	 */
	public int countCheckedByState(int state) {
		int result = 0;
		
		for (ApkFile apkfile : apkFiles) {
			if (state == apkfile.state && apkfile.checked) {
				result++;
			}
		}
		
		return result;
	}
}
