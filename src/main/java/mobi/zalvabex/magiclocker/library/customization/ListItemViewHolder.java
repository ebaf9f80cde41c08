package mobi.zalvabex.magiclocker.library.customization;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holder of the title and icon views of a list item.
 * 
 */
final class ListItemViewHolder {
    /**
     * Stored as the row view's tag by ShortcutListAdapter.
     */
    TextView title;
    ImageView icon;
}
