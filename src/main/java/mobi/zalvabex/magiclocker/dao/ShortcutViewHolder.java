/*
 * Holds a row's label and icon views so that recycled rows skip findViewById.
 */
package mobi.zalvabex.magiclocker.dao;

import android.widget.ImageView;
import android.widget.TextView;

final class ShortcutViewHolder
{
  TextView label;
  ImageView icon;
}
