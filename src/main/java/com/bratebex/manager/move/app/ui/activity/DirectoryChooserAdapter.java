package com.bratebex.manager.move.app.ui.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bratebex.manager.move.app.R;
import com.bratebex.manager.move.app.model.DirectoryItem;

import java.util.ArrayList;

/**
 * List of folders, each row with a select button that reports its row position to the listener.
 */
public final class DirectoryChooserAdapter
  extends BaseAdapter
  implements View.OnClickListener
{
  private ArrayList<DirectoryItem> folders = null;
  private Context context;
  private OnFolderSelectListener listener;
  
  public final void setListener(OnFolderSelectListener paramOnFolderSelectListener)
  {
    this.listener = paramOnFolderSelectListener;
  }
  
  public DirectoryChooserAdapter(Context paramContext)
  {
    this.context = paramContext;
  }
  
  @Override
  public final int getCount()
  {
    // Before setFolders is called, the list shows no rows.
    if (this.folders != null) {
      return this.folders.size();
    }
    return 0;
  }
  
  @Override
  public final Object getItem(int paramInt)
  {
    return this.folders.get(paramInt);
  }
  
  @Override
  public final long getItemId(int paramInt)
  {
    return ((DirectoryItem)this.folders.get(paramInt)).id;
  }
  
  @Override
  public final View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
  {
    ViewHolder localViewHolder;
    if (paramView == null)
    {
      paramView = LayoutInflater.from(this.context).inflate(R.layout.list_item_directory_chooser, null);
      localViewHolder = new ViewHolder();
      localViewHolder.folderName = ((TextView)paramView.findViewById(R.id.folder_name));
      localViewHolder.selectButton = ((TextView)paramView.findViewById(R.id.btn_select));
      // One listener, this adapter, serves every row's button. Which row was clicked comes from
      // the button's tag.
      localViewHolder.selectButton.setOnClickListener(this);
      paramView.setTag(localViewHolder);
    }
    else
    {
      localViewHolder = (ViewHolder)paramView.getTag();
    }
    // Rebinding on every call is needed because a recycled view still holds the previous row's
    // folder.
    localViewHolder.folder = ((DirectoryItem)this.folders.get(paramInt));
    localViewHolder.folderName.setText(localViewHolder.folder.name);
    // The position is read back in onClick
    localViewHolder.selectButton.setTag(Integer.valueOf(paramInt));
    return paramView;
  }
  
  /**
   * Keeps the given list itself, not a copy, so later changes to it appear on the next redraw.
   */
  public final void setFolders(ArrayList<DirectoryItem> paramArrayList)
  {
    this.folders = paramArrayList;
  }
  
  public final DirectoryItem getFolder(int paramInt)
  {
    return (DirectoryItem)this.folders.get(paramInt);
  }
  
  @Override
  public final void onClick(View paramView)
  {
    // Clicks on views without a position tag are ignored.
    if ((paramView == null) || (paramView.getTag() == null)) {
      return;
    }
    int position = (Integer)paramView.getTag();
    // With no listener set, selections are dropped.
    if (this.listener != null) {
      this.listener.onFolderSelected(position);
    }
  }
  
  public static abstract interface OnFolderSelectListener
  {
    public abstract void onFolderSelected(int paramInt);
  }
  
  final class ViewHolder
  {
    DirectoryItem folder;
    TextView folderName;
    TextView selectButton;
    
    ViewHolder() {}
  }
}
