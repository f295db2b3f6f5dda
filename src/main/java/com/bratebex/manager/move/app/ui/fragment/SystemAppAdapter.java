/*
 * Feeds a ListView with SystemAppInfo rows, each with a selection checkbox and a colored label
 * chosen by the item's type code. setApps stores the list as given, and getView binds each row
 * through a cached holder. The extra-detail bit mask is read from preferences on every bind. The
 * selection helpers read the selected flag on the same item objects, and there is no mode switch:
 * the checkbox state is set on every bind.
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
import com.bratebex.manager.move.app.model.SystemAppInfo;
import com.bratebex.manager.move.app.prefs.PrefsHelper;
import com.bratebex.manager.move.app.util.AppUtils;
import com.bratebex.manager.move.app.util.IconLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public final class SystemAppAdapter extends BaseAdapter {

    /**
     * Null until setApps is called. getCount, getApp, getSelectedCount and getSelectedSize treat
     * null as empty.
     */
    private ArrayList<SystemAppInfo> apps = null; // 系统程序信息
    private Context context;

    /**
     * 系统程序视图模型
     */
    final class SystemAppViewHolder {
        /**
         * Child views are cached per inflated row in its tag. appInfo is rewritten on every
         * getView, so it names the item the row currently shows.
         */
        ImageView icon;
        TextView name;
        TextView type; // 备注一些程序特殊之处
        TextView size;
        CheckBox checkBox; // 用户选择 Checkbox
        TextView time;
        TextView packageName;
        TextView path;

        SystemAppInfo appInfo;
    }

    /**
     * Created in the constructor. The icon field only holds the drawable for the row being bound.
     */
    private IconLoader iconLoader = null;
    private Drawable icon = null;

    public SystemAppAdapter(Context context) {
        this.context = context;
        this.iconLoader = new IconLoader(this.context);
    }

    /**
     * 返回Adpter 中条目的数量
     */
    @Override
    public final int getCount() {
        return (apps != null) ? apps.size() : 0;
    }

    /**
     * 返回 Adapter中的条目
     */
    public final Object getItem(int i) {
        // Reads the list directly, so setApps must have been called first.
        return apps.get(i);
    }

    /**
     * 返回 Adapter 中条目的 Id
     */
    public final long getItemId(int i) {
        // Uses the item's own id field rather than the position.
        return apps.get(i).id;
    }

    /**
     * 获取特定位置的条目
     */
    public final View getView(int i, View view, ViewGroup viewgroup) {
        View convertView = view;
        SystemAppViewHolder holder = null;
        // Inflates and finds children only for new rows. Recycled rows reuse the holder from the
        // tag.
        if (null == convertView) {
            LayoutInflater inflater = LayoutInflater.from(this.context);
            convertView = inflater.inflate(R.layout.list_item_system_app,
                    null);

            holder = new SystemAppViewHolder();
            holder.icon = (ImageView) convertView
                    .findViewById(R.id.app_icon);
            holder.name = (TextView) convertView
                    .findViewById(R.id.app_name);
            holder.type = (TextView) convertView
                    .findViewById(R.id.app_type);
            holder.size = (TextView) convertView
                    .findViewById(R.id.app_size);
            holder.checkBox = (CheckBox) convertView
                    .findViewById(R.id.checkbox_app_selected);
            holder.time = (TextView) convertView
                    .findViewById(R.id.app_time);
            holder.packageName = (TextView) convertView
                    .findViewById(R.id.app_package);
            holder.path = (TextView) convertView
                    .findViewById(R.id.app_path);

            convertView.setTag(holder);
        } else {
            holder = (SystemAppViewHolder) convertView
                    .getTag();
        }

        // The item is also stored on the holder, so anything holding the row view can reach the
        // bound SystemAppInfo through the tag.
        SystemAppInfo app = apps.get(i);
        // save
        holder.appInfo = app;

        // text name
        holder.name.setText(app.name.trim());

        // app icon
        icon = iconLoader.loadIcon(app);
        // Falls back to the default drawable so a recycled row never keeps another app's icon.
        if (icon != null) {
            // 加载图标
            holder.icon.setImageDrawable(icon);
        } else {
            // 使用默认图标
            holder.icon.setImageDrawable(context.getResources()
                    .getDrawable(R.drawable.icon_default));
        }

        // check box
        holder.checkBox.setTag(i);
        // The checkbox tag carries the row position and is rewritten each bind because recycled
        // rows move between positions.
        holder.checkBox.setChecked(app.selected);

        // app size
        holder.size.setText(AppUtils.formatSize(app.size));

        // type
        switch (app.type) {
            // Type codes pick a label and color: 50, 60 and 40 are red, 30 orange, 10 green and 0
            // blue, while 20 hides the label. Any other code sets nothing, leaving the label as
            // the row last had it.
            case 50:
                // 系统核心应用
                holder.type.setVisibility(View.VISIBLE);
                holder.type.setText(R.string.system_app_type_core_app);
                holder.type.setTextColor(context.getResources().getColor(
                        R.color.red));
                break;
            case 60:
                // 从不删除
                holder.type.setVisibility(View.VISIBLE);
                holder.type.setText(R.string.system_app_type_never_delete);
                holder.type.setTextColor(context.getResources().getColor(
                        R.color.red));
                break;
            case 40:
                // 重要签名
                holder.type.setVisibility(View.VISIBLE);
                holder.type.setText(R.string.system_app_type_key_signature);
                holder.type.setTextColor(context.getResources().getColor(
                        R.color.red));
                break;
            case 30:
                // 建议保留
                holder.type.setVisibility(View.VISIBLE);
                holder.type.setText(R.string.system_app_type_should_keep);
                holder.type.setTextColor(context.getResources().getColor(
                        R.color.orange));
                break;
            case 10:
                // 可以删除
                holder.type.setVisibility(View.VISIBLE);
                holder.type.setText(R.string.system_app_type_could_delete);
                holder.type.setTextColor(context.getResources().getColor(
                        R.color.green));
                break;
            case 0:
                // 程序刚刚恢复
                holder.type.setVisibility(View.VISIBLE);
                holder.type.setText(R.string.system_app_type_just_restored);
                holder.type.setTextColor(context.getResources().getColor(
                        R.color.blue));
                break;
            case 20:
                holder.type.setVisibility(View.GONE);
                break;
            default:
                break;
        }

        // extra info
        int extraInfo = PrefsHelper.getInt(this.context, "system_app_extra_info", 0);
        // Same bit layout as the user-app list, but under its own preference key: 0x02 is the
        // date, 0x04 the package name and 0x08 the source path. For example, 8 shows only the path
        // and 0 hides all three.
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
     * 关联数据
     */
    public final void setApps(final ArrayList<SystemAppInfo> apps) {
        // Stores the list object as given, with no filtering. Callers refresh the view after
        // setting it.
        this.apps = apps;
    }

    public final SystemAppInfo getApp(final int i) {
        // Gives null for a missing list or an index at or past the end instead of throwing.
        return (apps != null && i < apps.size()) ? apps.get(i) : null;
    }

    public final ArrayList<SystemAppInfo> getSelectedApps() {

        // Builds a new list of the same item objects in order. Expects setApps to have run first.
        ArrayList<SystemAppInfo> selApps = new ArrayList<SystemAppInfo>();

        for (SystemAppInfo app : apps) {
            if (app.selected) {
                selApps.add(app);
            }
        }

        return selApps;
    }

    /**
     * 获取选择的程序个数
     */
    public final int getSelectedCount() {
        int count = 0;

        if (apps != null) {
            for (SystemAppInfo app : apps) {
                if (app.selected) {
                    ++count;
                }
            }
        }

        return count;
    }

    /**
     * 获取所有选中的系统程序占用的空间大小
     */
    public final long getSelectedSize() {
        // Sums the sizes of the selected items in a long. For example, selected sizes 300 and 700
        // give 1000, and no selection gives 0.
        long selectedSize = 0;

        if (apps != null) {
            for (SystemAppInfo app : apps) {
                if (app.selected) {
                    selectedSize += app.size;
                }
            }
        }
        return selectedSize;

    }

}
