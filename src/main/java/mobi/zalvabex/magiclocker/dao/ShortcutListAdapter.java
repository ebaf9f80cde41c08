/*
 * Fills list rows with an AppShortcut's label text and icon, and reuses recycled rows through a
 * ShortcutViewHolder kept as the row's tag.
 */
package mobi.zalvabex.magiclocker.dao;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import mobi.zalvabex.magiclocker.R;
import mobi.zalvabex.magiclocker.action.AppShortcut;

public final class ShortcutListAdapter extends BaseAdapter
{
  private LayoutInflater inflater;
  private List items;

  public ShortcutListAdapter(Context context, List items)
  {
    this.inflater = LayoutInflater.from(context);
    // The caller's list is kept by reference, and getCount and getView read it each time.
    this.items = items;
  }

  @Override
  public final int getCount()
  {
    return this.items.size();
  }

  @Override
  public final Object getItem(int position)
  {
    return this.items.get(position);
  }

  @Override
  public final long getItemId(int position)
  {
    // The position doubles as the id, so ids follow positions when the list changes.
    return position;
  }

  @Override
  public final View getView(int position, View convertView, ViewGroup parent)
  {
    ShortcutViewHolder holder;
    if (convertView == null)
    {
      // With a null parent, the layout parameters of the row's root from XML are not applied.
      convertView = this.inflater.inflate(R.layout.shortcuts_list_item, null);
      holder = new ShortcutViewHolder();
      holder.label = (TextView)convertView.findViewById(R.id.shortcut_text);
      holder.icon = (ImageView)convertView.findViewById(R.id.shortcut_icon);
      convertView.setTag(holder);
    }
    else
    {
      holder = (ShortcutViewHolder)convertView.getTag();
    }
    // If the list has shrunk below position, the row is returned with whatever label and icon it
    // held before.
    if (position < this.items.size())
    {
      AppShortcut shortcut = (AppShortcut)this.items.get(position);
      holder.label.setText(shortcut.label.format());
      holder.icon.setImageDrawable(shortcut.icon);
    }
    return convertView;
  }
}
