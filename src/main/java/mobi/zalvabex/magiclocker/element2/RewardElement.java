/*
 * Reads a reward's args and price from theme markup and passes the element to
 * PurchaseManager.savePrice; it draws nothing.
 */
package mobi.zalvabex.magiclocker.element2;

import android.graphics.Canvas;
import android.graphics.Paint;

import mobi.zalvabex.magiclocker.element.Element2;
import mobi.zalvabex.magiclocker.manager.PurchaseManager;
import mobi.zalvabex.magiclocker.f.a.IllegalAttributeException;

import org.xml.sax.Attributes;

public class RewardElement extends Element2 {

	public String args;
	public int price;
	
	@Override
	public final void parseAttributes(Attributes attrs) throws IllegalAttributeException {
		super.parseAttributes(attrs);
		String value = attrs.getValue("args");
		// price is required only when args is present; without args nothing is saved and no error
		// is raised.
		if (value != null) {
			args = value;
			if ((value = attrs.getValue("price")) != null) {
				// Integer.valueOf throws NumberFormatException on non-numeric text. Prices below
				// 20 are raised to 20, so price="5" is saved as 20.
				price = Integer.valueOf(value);
				if (price < 20) {
					price = 20;
				}
				PurchaseManager.savePrice(this);
			} else {
				throw new IllegalAttributeException("Reward price : ", "no indicated 'price' attribute");
			}
		}
	}
	
	public final String getArgs() {
		return args;
	}
	
	public final int getPrice() {
		return price;
	}
	
	@Override
	public final void draw(long currentTime, Canvas x, Paint p) {
		// null impl.
	}

}
