/*
 * A preference whose layout, R.layout.icon_preference, shows a drawable held by this object.
 */
package mobi.zalvabex.magiclocker.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.view.View;
import android.widget.ImageView;

import mobi.zalvabex.magiclocker.R;

/**
 * IconPreference class. </br>
 * A preference that shows an icon in its layout.
 */
public class IconPreference extends Preference {

	private Drawable icon;

	public IconPreference(Context context, Drawable drawable) {
		super(context, null, 0);
		setLayoutResource(R.layout.icon_preference);
		icon = drawable;
	}

	/**
	 * Only the field is updated, without calling super. The new icon appears at the next bind.
	 */
	@Override
	public void setIcon(Drawable newIcon) {
		icon = newIcon;
	}

	@Override
	public void onBindView(View view) {
		super.onBindView(view);
		ImageView image = (ImageView) view.findViewById(R.id.shortcuticon);
		// The icon is skipped if it is null or the layout has no shortcuticon view.
		if ((image != null) && (icon != null)) {
			image.setImageDrawable(icon);
		}
	}
}
