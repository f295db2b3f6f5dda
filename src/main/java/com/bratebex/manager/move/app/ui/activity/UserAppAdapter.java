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

/**
 * Installed-app list with optional extra columns chosen in preferences. This app's own entry is
 * removed in setApps.
 */
public final class UserAppAdapter
  extends BaseAdapter
{
  private ArrayList<AppItem> apps = null;
  private Drawable icon = null;
  private Context context;
  private IconLoader iconLoader = null;
  
  public UserAppAdapter(Context paramContext)
  {
    this.context = paramContext;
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
  public final Object getItem(int paramInt)
  {
    return this.apps.get(paramInt);
  }
  
  @Override
  public final long getItemId(int paramInt)
  {
    return ((AppItem)this.apps.get(paramInt)).id;
  }
  
  @Override
  public final View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
  {
    ViewHolder localViewHolder;
    if (paramView == null)
    {
      paramView = LayoutInflater.from(this.context).inflate(R.layout.list_item_user_app, null);
      localViewHolder = new ViewHolder();
      localViewHolder.appIcon = ((ImageView)paramView.findViewById(R.id.app_icon));
      localViewHolder.appName = ((TextView)paramView.findViewById(R.id.app_name));
      localViewHolder.installState = ((TextView)paramView.findViewById(R.id.install_state));
      localViewHolder.appVersion = ((TextView)paramView.findViewById(R.id.app_version));
      localViewHolder.appSize = ((TextView)paramView.findViewById(R.id.app_size));
      localViewHolder.checkBox = ((CheckBox)paramView.findViewById(R.id.checkbox_app_selected));
      localViewHolder.appTime = ((TextView)paramView.findViewById(R.id.app_time));
      localViewHolder.appPackage = ((TextView)paramView.findViewById(R.id.app_package));
      localViewHolder.appPath = ((TextView)paramView.findViewById(R.id.app_path));
      paramView.setTag(localViewHolder);
    }
    else
    {
      localViewHolder = (ViewHolder)paramView.getTag();
    }
    localViewHolder.app = ((AppItem)this.apps.get(paramInt));
    localViewHolder.appName.setText(localViewHolder.app.name.trim());
    this.icon = this.iconLoader.loadIcon(localViewHolder.app);
    if (this.icon != null) {
      localViewHolder.appIcon.setImageDrawable(this.icon);
    } else {
      localViewHolder.appIcon.setImageDrawable(this.context.getResources().getDrawable(R.drawable.icon_default));
    }
    // A null version shows a fixed placeholder string instead.
    if (localViewHolder.app.version == null) {
      localViewHolder.appVersion.setText(R.string.user_app_version_default);
    } else {
      localViewHolder.appVersion.setText(AppUtils.formatVersion(this.context, localViewHolder.app.version));
    }
    localViewHolder.appSize.setText(AppUtils.formatSize(localViewHolder.app.size));
    localViewHolder.checkBox.setChecked(localViewHolder.app.selected);
    // Extra columns to show, as bit flags: 2 = time, 4 = package name, 8 = source path
    int i = PrefsHelper.getInt(this.context, "user_app_extra_info", 0);
    // Example: a stored 6 is 2|4, so time and package show and the path is hidden. The preference
    // is read for every row, so a change shows on the next redraw.
    if ((i & 0x2) != 0)
    {
      // Formatting a Long treats it as milliseconds since the epoch, using the default locale and
      // time zone.
      SimpleDateFormat localSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
      localViewHolder.appTime.setText(localSimpleDateFormat.format(Long.valueOf(localViewHolder.app.time)));
      // 0 is View.VISIBLE and 8 is View.GONE, so hidden columns take no space.
      localViewHolder.appTime.setVisibility(0);
    }
    else
    {
      localViewHolder.appTime.setVisibility(8);
    }
    if ((i & 0x4) != 0)
    {
      localViewHolder.appPackage.setText(localViewHolder.app.appInfo.packageName);
      localViewHolder.appPackage.setVisibility(0);
    }
    else
    {
      localViewHolder.appPackage.setVisibility(8);
    }
    if ((i & 0x8) != 0)
    {
      localViewHolder.appPath.setText(localViewHolder.app.appInfo.sourceDir);
      localViewHolder.appPath.setVisibility(0);
    }
    else
    {
      localViewHolder.appPath.setVisibility(8);
    }
    // Every branch sets visibility explicitly, so a recycled row never keeps the previous row's
    // label.
    if (localViewHolder.app.backedUp)
    {
      localViewHolder.installState.setVisibility(0);
      localViewHolder.installState.setText(R.string.user_app_state_backuped);
    }
    else
    {
      localViewHolder.installState.setVisibility(8);
    }
    return paramView;
  }
  
  public final void setApps(ArrayList<AppItem> paramArrayList)
  {
    // The caller's list is kept and changed in place, so it loses this app's entry too.
    this.apps = paramArrayList;
    // Hide this app itself from the list
    Iterator localIterator = this.apps.iterator();
    while (localIterator.hasNext())
    {
      AppItem localAppItem = (AppItem)localIterator.next();
      if (localAppItem.appInfo.packageName.equals(this.context.getPackageName()))
      {
        // Breaking right after the removal is required. Continuing with this iterator after
        // removing through the list would throw ConcurrentModificationException. Only the first
        // match is removed.
        this.apps.remove(localAppItem);
        break;
      }
    }
  }
  
  /**
   * Returns the first selected app in list order, or null if none is selected or no list is set.
   */
  public final AppItem getFirstSelectedApp()
  {
    if (this.apps != null)
    {
      Iterator localIterator = this.apps.iterator();
      while (localIterator.hasNext())
      {
        AppItem localAppItem = (AppItem)localIterator.next();
        if (localAppItem.selected) {
          return localAppItem;
        }
      }
    }
    return null;
  }
  
  public final void selectAll(boolean paramBoolean)
  {
    if (this.apps != null)
    {
      Iterator localIterator = this.apps.iterator();
      while (localIterator.hasNext())
      {
        AppItem localAppItem = (AppItem)localIterator.next();
        localAppItem.selected = paramBoolean;
      }
    }
  }
  
  public final AppItem getApp(int paramInt)
  {
    // No list, or an index past the end, gives null instead of throwing.
    if ((this.apps != null) && (paramInt < this.apps.size())) {
      return (AppItem)this.apps.get(paramInt);
    }
    return null;
  }
  
  public final ArrayList<AppItem> getSelectedApps()
  {
    ArrayList<AppItem> localArrayList = new ArrayList<AppItem>();
    if (this.apps != null)
    {
      Iterator localIterator = this.apps.iterator();
      while (localIterator.hasNext())
      {
        AppItem localAppItem = (AppItem)localIterator.next();
        if (localAppItem.selected) {
          localArrayList.add(localAppItem);
        }
      }
    }
    return localArrayList;
  }
  
  public final int getSelectedCount()
  {
    int i = 0;
    if (this.apps != null)
    {
      Iterator localIterator = this.apps.iterator();
      while (localIterator.hasNext())
      {
        if (((AppItem)localIterator.next()).selected) {
          i++;
        }
      }
    }
    return i;
  }
  
  /**
   * Unlike RecycleBinAdapter, a set but empty list counts as all selected. Only a missing list
   * gives false.
   */
  public final boolean isAllSelected()
  {
    if (this.apps != null)
    {
      Iterator localIterator = this.apps.iterator();
      while (localIterator.hasNext())
      {
        AppItem localAppItem = (AppItem)localIterator.next();
        if (!localAppItem.selected) {
          return false;
        }
      }
      return true;
    }
    return false;
  }
  
  /**
   * Static, so holders keep no reference to the adapter.
   */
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
