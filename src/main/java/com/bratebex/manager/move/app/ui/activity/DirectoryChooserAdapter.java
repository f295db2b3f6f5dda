/*
 * Supplies list rows for a set of folders, each row showing a folder name and a select button.
 * setFolders hands in the list, getView builds or reuses a row and stamps its position on the
 * button, and onClick reads that position back and passes it to the registered
 * OnFolderSelectListener. No rows exist until setFolders runs, since a missing list counts as zero
 * rows.
 */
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

public final class DirectoryChooserAdapter
  extends BaseAdapter
  implements View.OnClickListener
{
  /**
   * Null until setFolders stores the caller's list.
   */
  private ArrayList<DirectoryItem> folders = null;
  private Context context;
  /**
   * May stay null, in which case clicks are dropped.
   */
  private OnFolderSelectListener listener;
  
  public final void setListener(OnFolderSelectListener listener)
  {
    this.listener = listener;
  }
  
  public DirectoryChooserAdapter(Context context)
  {
    this.context = context;
  }
  
  @Override
  public final int getCount()
  {
    if (this.folders != null) {
      return this.folders.size();
    }
    return 0;
  }
  
  @Override
  public final Object getItem(int position)
  {
    // Needs setFolders first and a position inside the list, or the call throws.
    return this.folders.get(position);
  }
  
  @Override
  public final long getItemId(int position)
  {
    return this.folders.get(position).id;
  }
  
  @Override
  public final View getView(int position, View convertView, ViewGroup parent)
  {
    ViewHolder holder;
    if (convertView == null)
    {
      // Inflated only when no recycled row is offered; the holder saved in the row tag spares
      // later findViewById calls, and this adapter is attached once per row view as the button's
      // click listener.
      convertView = LayoutInflater.from(this.context).inflate(R.layout.list_item_directory_chooser, null);
      holder = new ViewHolder();
      holder.folderName = (TextView) convertView.findViewById(R.id.folder_name);
      holder.selectButton = (TextView) convertView.findViewById(R.id.btn_select);
      holder.selectButton.setOnClickListener(this);
      convertView.setTag(holder);
    }
    else
    {
      holder = (ViewHolder)convertView.getTag();
    }
    // Rebound on every call, because a recycled row may still show another folder.
    holder.folder = this.folders.get(position);
    holder.folderName.setText(holder.folder.name);
    // The position is read back in onClick
    holder.selectButton.setTag(position);
    return convertView;
  }
  
  public final void setFolders(ArrayList<DirectoryItem> folders)
  {
    this.folders = folders;
  }
  
  public final DirectoryItem getFolder(int position)
  {
    return this.folders.get(position);
  }
  
  @Override
  public final void onClick(View view)
  {
    if ((view == null) || (view.getTag() == null)) {
      return;
    }
    // The tag is the Integer boxed from position in getView.
    int position = (Integer)view.getTag();
    if (this.listener != null) {
      this.listener.onFolderSelected(position);
    }
  }
  
  public interface OnFolderSelectListener
  {
    void onFolderSelected(int position);
  }
  
  final class ViewHolder
  {
    DirectoryItem folder;
    TextView folderName;
    TextView selectButton;
  }
}
