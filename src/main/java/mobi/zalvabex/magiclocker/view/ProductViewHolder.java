package mobi.zalvabex.magiclocker.view;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Caches a reward row's child views in the row's tag so they can be reused.
 */
final class ProductViewHolder {
	ImageView indicator;
	TextView priceView;
	TextView discountView;
	TextView nameView;
	TextView descView;
}
