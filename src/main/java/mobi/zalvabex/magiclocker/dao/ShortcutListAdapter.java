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

/**
 * Shows each AppShortcut's label and icon in a list row; every item in the list must be an
 * AppShortcut.
 */
public final class ShortcutListAdapter extends BaseAdapter
{
  private LayoutInflater inflater;
  private List items;

  public ShortcutListAdapter(Context paramContext, List paramList)
  {
    this.inflater = LayoutInflater.from(paramContext);
    // The caller's list is kept as given, so later changes to it show up on the next redraw.
    this.items = paramList;
  }

  @Override
  public final int getCount()
  {
    return this.items.size();
  }

  @Override
  public final Object getItem(int paramInt)
  {
    return this.items.get(paramInt);
  }

  @Override
  public final long getItemId(int paramInt)
  {
    // The position doubles as the id, so ids change whenever items move.
    return paramInt;
  }

  @Override
  public final View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
  {
    ShortcutViewHolder localShortcutViewHolder;
    // Only new rows inflate the layout and look up their views; recycled rows reuse the holder
    // stored in their tag.
    if (paramView == null)
    {
      paramView = this.inflater.inflate(R.layout.shortcuts_list_item, null);
      localShortcutViewHolder = new ShortcutViewHolder();
      localShortcutViewHolder.label = ((TextView)paramView.findViewById(R.id.shortcut_text));
      localShortcutViewHolder.icon = ((ImageView)paramView.findViewById(R.id.shortcut_icon));
      paramView.setTag(localShortcutViewHolder);
    }
    else
    {
      localShortcutViewHolder = (ShortcutViewHolder)paramView.getTag();
    }
    // A position past the end leaves the row showing whatever the recycled view held.
    if (paramInt < this.items.size())
    {
      AppShortcut localAppShortcut = (AppShortcut)this.items.get(paramInt);
      localShortcutViewHolder.label.setText(localAppShortcut.label.format());
      localShortcutViewHolder.icon.setImageDrawable(localAppShortcut.icon);
    }
    return paramView;
  }
}
