/*
 * Feeds a list of AppInfo records to a list view, one row per app with its icon, trimmed label,
 * formatted size and a checkbox. The checkbox only mirrors each record's selected flag. selectAll,
 * isAllSelected, getSelectedApps and getSelectedCount all read or write those same flags, so
 * selection lives in the records rather than in the views. selectAll changes the flags without
 * refreshing any row, so the new state appears when a row is next bound.
 */
package com.bratebex.manager.move.app.ui.activity;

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
import com.bratebex.manager.move.app.model.AppInfo;
import com.bratebex.manager.move.app.util.AppUtils;
import com.bratebex.manager.move.app.util.IconLoader;

import java.util.ArrayList;
import java.util.Iterator;

public final class RecycleBinAdapter
  extends BaseAdapter
{
  private ArrayList<AppInfo> apps = null;
  /**
   * Scratch slot for the icon just loaded in getView; it carries no meaning between calls.
   */
  private Drawable icon = null;
  private Context context;
  private IconLoader iconLoader = null;
  
  public RecycleBinAdapter(Context context)
  {
    this.context = context;
    // One loader per adapter, reused for every row.
    this.iconLoader = new IconLoader(this.context);
  }
  
  @Override
  public final int getCount()
  {
    if (this.apps != null) {
      return this.apps.size();
    }
    return 0;
  }
  
  @Override
  public final Object getItem(int position)
  {
    return this.apps.get(position);
  }
  
  @Override
  public final long getItemId(int position)
  {
    return this.apps.get(position).id;
  }
  
  @Override
  public final View getView(int position, View convertView, ViewGroup parent)
  {
    ViewHolder holder;
    if (convertView == null)
    {
      // Inflated only when no recycled row is offered; the holder kept in the tag saves the view
      // lookups on later binds.
      convertView = LayoutInflater.from(this.context).inflate(R.layout.list_item_recycle_bin, null);
      holder = new ViewHolder();
      holder.appIcon = (ImageView) convertView.findViewById(R.id.app_icon);
      holder.appName = (TextView) convertView.findViewById(R.id.app_name);
      holder.appSize = (TextView) convertView.findViewById(R.id.app_size);
      holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox_app_selected);
      convertView.setTag(holder);
    }
    else
    {
      holder = (ViewHolder)convertView.getTag();
    }
    holder.app = this.apps.get(position);
    holder.appName.setText(holder.app.label.trim());
    // A null result from the loader falls back to the bundled default icon.
    this.icon = this.iconLoader.loadIcon(holder.app);
    if (this.icon != null) {
      holder.appIcon.setImageDrawable(this.icon);
    } else {
      holder.appIcon.setImageDrawable(this.context.getResources().getDrawable(R.drawable.icon_default));
    }
    holder.appSize.setText(AppUtils.formatSize(holder.app.size));
    // Set on every bind so a recycled row does not keep the tick of the app it showed before.
    holder.checkBox.setChecked(holder.app.selected);
    return convertView;
  }
  
  public final void setApps(ArrayList<AppInfo> apps)
  {
    this.apps = apps;
  }
  
  public final AppInfo getApp(int position)
  {
    return this.apps.get(position);
  }
  
  public final void selectAll(boolean selected)
  {
    // Needs setApps first; the list is walked with no null check.
    Iterator<AppInfo> iterator = this.apps.iterator();
    while (iterator.hasNext())
    {
      AppInfo app = iterator.next();
      app.selected = selected;
    }
  }
  
  public final boolean isAllSelected()
  {
    // A missing or empty list is never all selected, so zero apps gives false.
    if ((this.apps == null) || (this.apps.size() == 0)) {
      return false;
    }
    Iterator<AppInfo> iterator = this.apps.iterator();
    while (iterator.hasNext())
    {
      AppInfo app = iterator.next();
      // Stops at the first unselected app.
      if (!app.selected) {
        return false;
      }
    }
    return true;
  }
  
  public final ArrayList<AppInfo> getSelectedApps()
  {
    ArrayList<AppInfo> selectedApps = new ArrayList<AppInfo>();
    // The result is a new list that keeps list order; setApps must have run first.
    Iterator<AppInfo> iterator = this.apps.iterator();
    while (iterator.hasNext())
    {
      AppInfo app = iterator.next();
      if (app.selected) {
        selectedApps.add(app);
      }
    }
    return selectedApps;
  }
  
  public final int getSelectedCount()
  {
    int count = 0;
    // A missing list counts as zero selected.
    if (this.apps != null)
    {
      Iterator<AppInfo> iterator = this.apps.iterator();
      while (iterator.hasNext())
      {
        if (iterator.next().selected) {
          count++;
        }
      }
    }
    return count;
  }
  
  final class ViewHolder
  {
    AppInfo app;
    TextView appName;
    ImageView appIcon;
    TextView appSize;
    CheckBox checkBox;
  }
}
