/*
 * Feeds the reward list with one row per product, showing its name, its description and either a
 * check mark when unlocked or a coin with its price. Prices live in purchaseStates, one
 * PurchaseState per product that starts at 0 and that ThemePriceHandler later fills in before
 * asking the adapter to redraw. The last row also shows its discount against the first two prices.
 */
package mobi.zalvabex.magiclocker.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.getjar.sdk.Product;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import mobi.zalvabex.magiclocker.R;
import mobi.zalvabex.magiclocker.manager.PurchaseManager;

public final class ProductAdapter extends BaseAdapter {
	private long total = 0;
	/**
	 * The "0%" pattern multiplies by 100 and shows no decimals, so -0.2 appears as -20%.
	 */
	private DecimalFormat percentFormat = (DecimalFormat) NumberFormat
			.getPercentInstance();
	private Boolean enabled = false;
	public List purchaseStates = new ArrayList();
	private Context context;
	private List products;

	public ProductAdapter(Context context, List products) {
		this.context = context;
		this.products = products;
		percentFormat.applyPattern("0%");
		// One state is made per product position present now, and getView and the click listener
		// look each one up by that same index.
		for (int i = 0; i < products.size(); i++) {
			PurchaseState st = new PurchaseState();
			st.index = i;
			st.price = 0;

			purchaseStates.add(st);
		}
	}

	@Override
	public int getCount() {
		return products.size();
	}

	@Override
	public Object getItem(int position) {
		return products.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Product product = (Product) products.get(position);
		PurchaseState st = (PurchaseState) purchaseStates.get(position);

		ProductViewHolder holder = null;
		// A row is inflated once and then reused, and the holder spares the findViewById lookups
		// on reuse.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.reward_item, null);
			holder = new ProductViewHolder();

			holder.nameView = (TextView) convertView
					.findViewById(R.id.product_name);
			holder.indicator = (ImageView) convertView
					.findViewById(R.id.purchase_indicator);
			holder.priceView = (TextView) convertView
					.findViewById(R.id.purchase_price);
			holder.discountView = (TextView) convertView
					.findViewById(R.id.product_discount);
			holder.descView = (TextView) convertView
					.findViewById(R.id.product_desc);

			convertView.setTag(holder);
		} else {
			holder = (ProductViewHolder) convertView.getTag();
		}

		holder.descView.setText(product.getProductDescription());
		holder.nameView.setText(product.getProductName());
		Boolean unlocked = PurchaseManager.isUnlocked(product.getProductId());
		// The discount is hidden first because a reused row may have shown it for the last
		// position.
		holder.discountView.setVisibility(View.GONE);
		if (unlocked) {
			holder.priceView.setText("");
			holder.indicator.setImageResource(R.drawable.check);
		} else {
			holder.indicator.setImageResource(R.drawable.gold_coin);
			holder.priceView.setText(st.price + " ");
			// the last product shows its discount against the first two
			if (position == products.size() - 1) {
				// This reads states 0 and 1, so the last row relies on there being at least two
				// products; with exactly two, its own price is part of the total.
				total = ((PurchaseState) purchaseStates.get(0)).price
						+ ((PurchaseState) purchaseStates.get(1)).price;
				// Worked example: prices of 100 and 150 with a last price of 200 give a total of
				// 250, a discount of 50 and -50/250 = -0.2, shown as -20%. The division is done in
				// double, so a total of 0 while prices are still unknown does not throw.
				double discount = total - st.price;
				holder.discountView
						.setText(percentFormat.format(-discount / total));
				holder.discountView.setVisibility(View.VISIBLE);
			}
		}

		return convertView;
	}
}
