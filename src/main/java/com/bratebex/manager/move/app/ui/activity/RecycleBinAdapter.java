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

/**
 * Recycle bin list. Selection lives on each AppInfo's selected flag, not in the row views.
 */
public final class RecycleBinAdapter
  extends BaseAdapter
{
  private ArrayList<AppInfo> apps = null;
  private Drawable icon = null;
  private Context context;
  private IconLoader iconLoader = null;
  
  public RecycleBinAdapter(Context paramContext)
  {
    this.context = paramContext;
    this.iconLoader = new IconLoader(this.context);
  }
  
  @Override
  public final int getCount()
  {
    // Without a list, the adapter reports zero rows.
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
    return ((AppInfo)this.apps.get(paramInt)).id;
  }
  
  @Override
  public final View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
  {
    ViewHolder localViewHolder;
    if (paramView == null)
    {
      paramView = LayoutInflater.from(this.context).inflate(R.layout.list_item_recycle_bin, null);
      localViewHolder = new ViewHolder();
      localViewHolder.appIcon = ((ImageView)paramView.findViewById(R.id.app_icon));
      localViewHolder.appName = ((TextView)paramView.findViewById(R.id.app_name));
      localViewHolder.appSize = ((TextView)paramView.findViewById(R.id.app_size));
      localViewHolder.checkBox = ((CheckBox)paramView.findViewById(R.id.checkbox_app_selected));
      paramView.setTag(localViewHolder);
    }
    else
    {
      localViewHolder = (ViewHolder)paramView.getTag();
    }
    localViewHolder.app = ((AppInfo)this.apps.get(paramInt));
    localViewHolder.appName.setText(localViewHolder.app.label.trim());
    // The icon field is overwritten for every row. Only its value within this call matters.
    this.icon = this.iconLoader.loadIcon(localViewHolder.app);
    if (this.icon != null) {
      localViewHolder.appIcon.setImageDrawable(this.icon);
    } else {
      // Fallback image when the loader returns no icon.
      localViewHolder.appIcon.setImageDrawable(this.context.getResources().getDrawable(R.drawable.icon_default));
    }
    localViewHolder.appSize.setText(AppUtils.formatSize(localViewHolder.app.size));
    // The checkbox only mirrors app.selected and writes nothing back, so selection must be changed
    // on the model.
    localViewHolder.checkBox.setChecked(localViewHolder.app.selected);
    return paramView;
  }
  
  public final void setApps(ArrayList<AppInfo> paramArrayList)
  {
    this.apps = paramArrayList;
  }
  
  public final AppInfo getApp(int paramInt)
  {
    return (AppInfo)this.apps.get(paramInt);
  }
  
  /**
   * Requires setApps to have been called first, because apps is iterated without a null check.
   */
  public final void selectAll(boolean paramBoolean)
  {
    Iterator localIterator = this.apps.iterator();
    while (localIterator.hasNext())
    {
      AppInfo localAppInfo = (AppInfo)localIterator.next();
      localAppInfo.selected = paramBoolean;
    }
  }
  
  public final boolean isAllSelected()
  {
    // An empty or missing list never counts as all selected.
    if ((this.apps == null) || (this.apps.size() == 0)) {
      return false;
    }
    Iterator localIterator = this.apps.iterator();
    while (localIterator.hasNext())
    {
      AppInfo localAppInfo = (AppInfo)localIterator.next();
      if (!localAppInfo.selected) {
        return false;
      }
    }
    return true;
  }
  
  /**
   * Requires setApps to have been called first. Returns a new list holding the same AppInfo
   * objects.
   */
  public final ArrayList<AppInfo> getSelectedApps()
  {
    ArrayList<AppInfo> localArrayList = new ArrayList<AppInfo>();
    Iterator localIterator = this.apps.iterator();
    while (localIterator.hasNext())
    {
      AppInfo localAppInfo = (AppInfo)localIterator.next();
      if (localAppInfo.selected) {
        localArrayList.add(localAppInfo);
      }
    }
    return localArrayList;
  }
  
  public final int getSelectedCount()
  {
    // Returns 0 when no list is set.
    int i = 0;
    if (this.apps != null)
    {
      Iterator localIterator = this.apps.iterator();
      while (localIterator.hasNext())
      {
        if (((AppInfo)localIterator.next()).selected) {
          i++;
        }
      }
    }
    return i;
  }
  
  final class ViewHolder
  {
    AppInfo app;
    TextView appName;
    ImageView appIcon;
    TextView appSize;
    CheckBox checkBox;
    
    ViewHolder() {}
  }
}
