/*
 * Adapts a list of ListItem objects for display. A row layout is inflated only when no recycled
 * view is given, and each row's title and icon are filled from the item at that position.
 */
package mobi.zalvabex.magiclocker.library.customization;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import mobi.zalvabex.magiclocker.resources.R;

/**
 * List adapter that shows a title and an icon for each list item.
 * 
 */
public final class ShortcutListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * The list is kept by reference, so changes the loader makes to it appear on the next getView
     * call.
     */
    private List items;

    public ShortcutListAdapter(Context context, List list) {
        inflater = LayoutInflater.from(context);
        items = list;
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // Row ids are just positions, so they do not stay stable when the list changes.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ListItemViewHolder viewHolder = null;

        // A recycled row already carries its ListItemViewHolder in its tag, which saves the
        // findViewById lookups; only a fresh inflate builds a new holder.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.shortcut_list_item, null);
            viewHolder = new ListItemViewHolder();
            viewHolder.title = (TextView) convertView.findViewById(R.id.item_title);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.item_icon);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ListItemViewHolder) convertView.getTag();
        }

        // A position past the end skips the update, so the row keeps whatever text and icon it
        // showed before.
        if (position < items.size()) {
            ListItem item = (ListItem) items.get(position);
            viewHolder.title.setText(item.title);
            viewHolder.icon.setImageDrawable(item.icon);
        }

        return convertView;
    }

}
