/*
 * Binds a list of AppItem records to rows showing icon, name, version, size, a selection checkbox
 * and a backed-up label, plus up to three extra columns picked by a bit mask stored in
 * preferences. The mask is read again on every bind, so a changed preference shows as rows are
 * redrawn. setApps removes this app's own package from the list it is given. Selection lives in
 * each record's selected flag, and the selection helpers treat a missing list as empty, returning
 * null, zero, false or an empty list.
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
import com.bratebex.manager.move.app.model.AppItem;
import com.bratebex.manager.move.app.prefs.PrefsHelper;
import com.bratebex.manager.move.app.util.AppUtils;
import com.bratebex.manager.move.app.util.IconLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;

public final class UserAppAdapter
  extends BaseAdapter
{
  private ArrayList<AppItem> apps = null;
  /**
   * Scratch slot for the icon just loaded in getView.
   */
  private Drawable icon = null;
  private Context context;
  private IconLoader iconLoader = null;
  
  public UserAppAdapter(Context context)
  {
    this.context = context;
    // One loader per adapter, shared by all rows.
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
    // Needs setApps first and a valid position; getApp is the checked variant.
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
      // Inflated only when no recycled row is offered; each view is looked up once and kept in the
      // holder.
      convertView = LayoutInflater.from(this.context).inflate(R.layout.list_item_user_app, null);
      holder = new ViewHolder();
      holder.appIcon = (ImageView) convertView.findViewById(R.id.app_icon);
      holder.appName = (TextView) convertView.findViewById(R.id.app_name);
      holder.installState = (TextView) convertView.findViewById(R.id.install_state);
      holder.appVersion = (TextView) convertView.findViewById(R.id.app_version);
      holder.appSize = (TextView) convertView.findViewById(R.id.app_size);
      holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox_app_selected);
      holder.appTime = (TextView) convertView.findViewById(R.id.app_time);
      holder.appPackage = (TextView) convertView.findViewById(R.id.app_package);
      holder.appPath = (TextView) convertView.findViewById(R.id.app_path);
      convertView.setTag(holder);
    }
    else
    {
      holder = (ViewHolder)convertView.getTag();
    }
    holder.app = this.apps.get(position);
    holder.appName.setText(holder.app.name.trim());
    // A null icon falls back to the bundled default.
    this.icon = this.iconLoader.loadIcon(holder.app);
    if (this.icon != null) {
      holder.appIcon.setImageDrawable(this.icon);
    } else {
      holder.appIcon.setImageDrawable(this.context.getResources().getDrawable(R.drawable.icon_default));
    }
    // A missing version shows a fixed default string instead.
    if (holder.app.version == null) {
      holder.appVersion.setText(R.string.user_app_version_default);
    } else {
      holder.appVersion.setText(AppUtils.formatVersion(this.context, holder.app.version));
    }
    holder.appSize.setText(AppUtils.formatSize(holder.app.size));
    holder.checkBox.setChecked(holder.app.selected);
    // Extra columns to show, as bit flags: 2 = time, 4 = package name, 8 = source path
    int extraInfo = PrefsHelper.getInt(this.context, "user_app_extra_info", 0);
    // For example, a mask of 6 has bits 2 and 4 set, so time and package show, and the path column
    // is hidden because 6 & 8 is 0.
    if ((extraInfo & 0x2) != 0)
    {
      // Minute precision; a new formatter is made on each bind.
      SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
      holder.appTime.setText(dateFormat.format(holder.app.time));
      // Hidden columns are GONE, so they take no space.
      holder.appTime.setVisibility(View.VISIBLE);
    }
    else
    {
      // Hidden explicitly because a recycled row may have shown this column.
      holder.appTime.setVisibility(View.GONE);
    }
    if ((extraInfo & 0x4) != 0)
    {
      holder.appPackage.setText(holder.app.appInfo.packageName);
      holder.appPackage.setVisibility(View.VISIBLE);
    }
    else
    {
      holder.appPackage.setVisibility(View.GONE);
    }
    if ((extraInfo & 0x8) != 0)
    {
      holder.appPath.setText(holder.app.appInfo.sourceDir);
      holder.appPath.setVisibility(View.VISIBLE);
    }
    else
    {
      holder.appPath.setVisibility(View.GONE);
    }
    // Both branches set visibility, so a recycled row never keeps a stale backed-up label.
    if (holder.app.backedUp)
    {
      holder.installState.setVisibility(View.VISIBLE);
      holder.installState.setText(R.string.user_app_state_backuped);
    }
    else
    {
      holder.installState.setVisibility(View.GONE);
    }
    return convertView;
  }
  
  public final void setApps(ArrayList<AppItem> apps)
  {
    // The caller's list itself is kept and changed, so it must not be null.
    this.apps = apps;
    // Hide this app itself from the list
    Iterator<AppItem> iterator = this.apps.iterator();
    while (iterator.hasNext())
    {
      AppItem app = iterator.next();
      if (app.appInfo.packageName.equals(this.context.getPackageName()))
      {
        // Only the first match is removed, and the break ends the loop before the next call to
        // next(), which would throw ConcurrentModificationException on the changed list.
        this.apps.remove(app);
        break;
      }
    }
  }
  
  /**
   * Returns the first selected app in list order, or null when none is selected or no list is set.
   */
  public final AppItem getFirstSelectedApp()
  {
    if (this.apps != null)
    {
      Iterator<AppItem> iterator = this.apps.iterator();
      while (iterator.hasNext())
      {
        AppItem app = iterator.next();
        if (app.selected) {
          return app;
        }
      }
    }
    return null;
  }
  
  public final void selectAll(boolean selected)
  {
    if (this.apps != null)
    {
      Iterator<AppItem> iterator = this.apps.iterator();
      while (iterator.hasNext())
      {
        AppItem app = iterator.next();
        app.selected = selected;
      }
    }
  }
  
  public final AppItem getApp(int position)
  {
    // A position at or past the end gives null instead of an exception.
    if ((this.apps != null) && (position < this.apps.size())) {
      return this.apps.get(position);
    }
    return null;
  }
  
  public final ArrayList<AppItem> getSelectedApps()
  {
    // A fresh list in the original order.
    ArrayList<AppItem> selectedApps = new ArrayList<AppItem>();
    if (this.apps != null)
    {
      Iterator<AppItem> iterator = this.apps.iterator();
      while (iterator.hasNext())
      {
        AppItem app = iterator.next();
        if (app.selected) {
          selectedApps.add(app);
        }
      }
    }
    return selectedApps;
  }
  
  public final int getSelectedCount()
  {
    int count = 0;
    if (this.apps != null)
    {
      Iterator<AppItem> iterator = this.apps.iterator();
      while (iterator.hasNext())
      {
        if (iterator.next().selected) {
          count++;
        }
      }
    }
    return count;
  }
  
  public final boolean isAllSelected()
  {
    // A list that is set but empty returns true, since no unselected app is found; a missing list
    // returns false.
    if (this.apps != null)
    {
      Iterator<AppItem> iterator = this.apps.iterator();
      while (iterator.hasNext())
      {
        AppItem app = iterator.next();
        if (!app.selected) {
          return false;
        }
      }
      return true;
    }
    return false;
  }
  
  static final class ViewHolder
  {
    AppItem app;
    TextView appName;
    TextView installState;
    ImageView appIcon;
    TextView appSize;
    TextView appVersion;
    CheckBox checkBox;
    TextView appTime;
    TextView appPackage;
    TextView appPath;
  }
}
