/*
 * A preference that stores no value and shows a background drawable in an image view when it is
 * bound.
 */
package mobi.zalvabex.magiclocker.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import mobi.zalvabex.magiclocker.R;

public class ImageOptionPreference extends Preference {

	private ImageView currentImage;
	/**
	 * Loaded from grid_bg02 on the first bind, then reused for every later bind.
	 */
	private Drawable background;
	private PreferenceActivity hostActivity;
	private int defaultImageRes = R.drawable.grid_bg02;

	public ImageOptionPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImageOptionPreference(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Returning false keeps this preference from being saved to shared preferences.
	 */
	@Override
	public boolean isPersistent() {
		return false;
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		if (background == null) {
			// hostActivity is never assigned, so use the preference's own context
			background = getContext().getResources().getDrawable(
					R.drawable.grid_bg02);
		}
		// The bound layout must contain pref_current_img, or the next call throws.
		currentImage = (ImageView) view.findViewById(R.id.pref_current_img);
		currentImage.setBackgroundDrawable(background);
	}

	@Override
	protected void onClick() {
		super.onClick();

	}
}
