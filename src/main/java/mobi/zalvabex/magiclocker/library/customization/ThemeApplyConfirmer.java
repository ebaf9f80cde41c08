package mobi.zalvabex.magiclocker.library.customization;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import mobi.zalvabex.magiclocker.resources.R;

/**
 * Asks the user to confirm applying a theme. The theme list starts it for a result, by component
 * (a theme package may ship its own copy), with the extras magiclocker.cc.extra_themefilename and,
 * for this app's copy, magiclocker.cc.extra_themepackagename. Apply answers RESULT_OK, anything
 * else RESULT_CANCELED.
 */
public class ThemeApplyConfirmer extends Activity implements View.OnClickListener
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.theme_apply_confirmer);
		setResult(RESULT_CANCELED);
		findViewById(R.id.confirm_apply).setOnClickListener(this);
		findViewById(R.id.confirm_cancel).setOnClickListener(this);
	}

	public void onClick(View view)
	{
		if (view.getId() == R.id.confirm_apply)
		{
			setResult(RESULT_OK);
		}
		finish();
	}
}
