/*
 * Feeds a ListView with AppItem rows and tracks which rows the user has ticked. setApps hands over
 * the list and drops this app's own package from it. getView then binds each row through a cached
 * holder, and setSelectionMode switches every row between a checkbox and a move button. The
 * selection helpers read and write the selected flag on the same item objects. The constructor's
 * mode only picks the move button label, and the extra row details come from a preference bit mask
 * that is read on every bind.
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
import com.bratebex.manager.move.app.model.AppItem;
import com.bratebex.manager.move.app.prefs.PrefsHelper;
import com.bratebex.manager.move.app.util.AppUtils;
import com.bratebex.manager.move.app.util.IconLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * <p>用户程序列表Adapter</p>
 */
public final class MoveAppAdapter extends BaseAdapter {

    /**
     * Set by reference in setApps, so the removal done there also changes the caller's list. It is
     * null until setApps runs, and getCount and the selection helpers treat null as empty.
     */
    private ArrayList<AppItem> apps = null;
    private Context context;
    /**
     * 当前选择模式
     */
    private boolean selectionMode = true;

    /**
     * view Holder
     */
    static final class MoveAppViewHolder {
        /**
         * Child views are looked up once per inflated row and kept in the row's tag, so recycled
         * rows skip findViewById.
         */
        ImageView icon;
        TextView name;
        TextView version;
        TextView size;
        TextView moveButton;
        CheckBox checkBox;
        TextView time;
        TextView packageName;
        TextView path;
    }

    /**
     * Created in the constructor and used for each row. The icon field only holds the drawable
     * loaded for the row being bound.
     */
    private IconLoader iconLoader = null;
    private Drawable icon = null;
    /**
     * Picks the move button label: 1 uses the move-to-SD-card string and 2 the move-to-phone
     * string. Any other value sets no label.
     */
    private int mode;

    public MoveAppAdapter(Context context, int mode) {
        this.context = context;
        this.iconLoader = new IconLoader(this.context);
        this.mode = mode;
    }

    /**
     * 返回 Adapter 中条目的数量
     */
    public final int getCount() {
        return (apps != null) ? apps
                .size() : 0;
    }

    /**
     * 返回 Adapter 中的条目
     */
    public final Object getItem(final int i) {
        // Gives null instead of throwing when no list is set. With a list, an out-of-range index
        // still throws from ArrayList.get.
        return apps != null ? apps
                .get(i) : null;
    }

    /**
     * 返回 Adapter 中条目 Id
     */
    @Override
    public final long getItemId(final int i) {
        // Falls back to the position when no list is set, and otherwise uses the item's own id
        // field.
        return (apps != null) ? apps
                .get(i).id : i;
    }

    /**
     * 获取特定位置的条目
     */
    @Override
    public final View getView(final int i, final View view, final ViewGroup viewGroup) {
        View convertView = view;
        MoveAppViewHolder holder = null;
        // Inflates and finds children only for a new row. Recycled rows bring their holder back
        // through the tag.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(this.context);
            convertView = inflater.inflate(R.layout.list_item_move_app, null);

            holder = new MoveAppViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.app_icon);
            holder.name = (TextView) convertView.findViewById(R.id.app_name);
            holder.size = (TextView) convertView.findViewById(R.id.app_size);
            holder.version = (TextView) convertView.findViewById(R.id.app_version);
            holder.moveButton = (TextView) convertView.findViewById(R.id.btn_move);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox_app_selected);
            holder.time = (TextView) convertView.findViewById(R.id.app_time);
            holder.packageName = (TextView) convertView.findViewById(R.id.app_package);
            holder.path = (TextView) convertView.findViewById(R.id.app_path);

            convertView.setTag(holder);
        } else {
            holder = (MoveAppViewHolder) convertView.getTag();
        }

        AppItem app = apps.get(i);

        if (app.name != null) {
            holder.name.setText(app.name.trim());
        }

        // app icon
        this.icon = this.iconLoader.loadIcon(app);
        // A drawable is set on every bind, falling back to the default icon, so a recycled row
        // never keeps another app's icon.
        if (this.icon != null) {
            // 加载图标
            holder.icon.setImageDrawable(this.icon);
        }
        else {
            // 使用默认图标
            holder.icon.setImageDrawable(this.context.getResources().getDrawable(R.drawable.icon_default));
        }

        // app size
        holder.size.setText(AppUtils.formatSize(app.size));

        // version
        holder.version.setText(AppUtils.formatVersion(this.context, app.version));

        // Selection mode shows the checkbox, mirroring app.selected, and hides the button.
        // Otherwise the button is shown and is enabled only when getMoveState returns
        // STATE_MOVABLE.
        if (selectionMode) {
            holder.moveButton.setVisibility(View.GONE);
            holder.checkBox.setVisibility(View.VISIBLE);

            holder.checkBox.setChecked(app.selected);
        } else {
            holder.moveButton.setVisibility(View.VISIBLE);
            holder.moveButton.setEnabled((AppItem.STATE_MOVABLE == app.getMoveState(this.context)));

            holder.checkBox.setVisibility(View.GONE);

            switch (this.mode) {
                case 1: {
                    holder.moveButton.setText(R.string.move_app_btn_move_to_sdcard);
                }
                break;
                case 2: {
                    holder.moveButton.setText(R.string.move_app_btn_move_to_phone);
                }
                break;
                default:
                    break;
            }
        }

        // extra info
        int extraInfo = PrefsHelper.getInt(this.context, "move_app_extra_info", 0);
        // Preference bits: 0x02 shows the date, 0x04 the package name and 0x08 the source path.
        // For example, 6 (0x02|0x04) shows the date and package name and hides the path. Each view
        // is set to GONE when its bit is off, so recycled rows drop the previous row's details.
        boolean bDateVisible = ((extraInfo & 0x02) != 0) ? true : false;
        boolean bPackageNameVisible = ((extraInfo & 0x04) != 0) ? true : false;
        boolean bPathnameVisible = ((extraInfo & 0x08) != 0) ? true : false;
        if (bDateVisible) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            holder.time.setText(formatter.format(app.time));
            holder.time.setVisibility(View.VISIBLE);
        } else {
            holder.time.setVisibility(View.GONE);
        }

        if (bPackageNameVisible) {
            holder.packageName.setText(app.appInfo.packageName);
            holder.packageName.setVisibility(View.VISIBLE);
        } else {
            holder.packageName.setVisibility(View.GONE);
        }

        if (bPathnameVisible) {
            holder.path.setText(app.appInfo.sourceDir);
            holder.path.setVisibility(View.VISIBLE);
        } else {
            holder.path.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Does not notify observers, so the caller refreshes the list after setting it.
     */
    public final void setApps(final ArrayList<AppItem> apps) {
        this.apps = apps;

        // remove this app itself from the list
        for (AppItem itemApp : this.apps) {
            String packageName = itemApp.appInfo.packageName;
            if (packageName.equals(this.context.getPackageName())) {
                this.apps.remove(itemApp);
                break;
            }
        }
    }

    public final AppItem getApp(final int i) {
        return (apps == null) ? null : apps.get(i);
    }

    /**
     * 切换到选择模式
     */
    public final void setSelectionMode(final boolean mode) {
        // Only stores the flag. Rows change on their next bind.
        this.selectionMode = mode;
    }

    /**
     * 设置全部选中
     */
    public final void setAllSelected(final boolean bSelected) {
        if (apps != null) {
            for (AppItem app : apps) {
                app.selected = bSelected;
            }
        }
    }

    /**
     * 是否全部选中
     */
    public final boolean isAllSelected() {
        // True only for a non-empty list in which every item is selected, and false for null or
        // empty. For example, flags [true, false, true] stop at the second item and return false.
        boolean bAll = false;

        if (apps == null) {
            bAll = false;
        } else if (apps.size() == 0) {
            bAll = false;
        } else {
            bAll = true;
            for (AppItem app : apps) {
                bAll &= app.selected;
                if (!bAll) {
                    break;
                }
            }
        }

        return bAll;
    }

    /**
     * 返回所有选中的程序
     */
    public final ArrayList<AppItem> getSelectedApps() {
        // Builds a new list holding the same item objects in list order. It is empty, not null,
        // when nothing is selected or no list is set.
        ArrayList<AppItem> selApps = new ArrayList<AppItem>();

        if (apps != null) {
            for (AppItem app : apps) {
                if (app.selected) {
                    selApps.add(app);
                }
            }
        }

        return selApps;
    }

    /**
     * 获取选中的程序数量
     */
    public final int getSelectedCount() {
        int count = 0;
        if (apps != null) {
            for (AppItem app : apps) {
                if (app.selected) {
                    ++count;
                }
            }
        }
        return count;
    }

    /**
     * 获取选中程序占用存储空间大小之和
     */
    public final long getSelectedSize() {
        // Sums the sizes of the selected items in a long. For example, selected sizes 1000 and
        // 2500 give 3500, and no selection gives 0.
        long selectedSize = 0;

        if (apps != null) {
            for (AppItem app : apps) {
                if (app.selected) {
                    selectedSize += app.size;
                }
            }
        }

        return selectedSize;
    }

}
