/*
 * Replaces ListPreference's dialog list with an ImageListAdapter over the entries and commits a
 * tapped row at once, with no OK button. The row's value is taken from getEntryValues at the same
 * index, goes to the change listener, and becomes the value when accepted. selectedIndex remembers
 * the row so that the next opening checks it.
 */
package mobi.zalvabex.magiclocker.library.customization.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.ListPreference;
import android.view.LayoutInflater;

import mobi.zalvabex.magiclocker.resources.R;

/**
 * List setting whose options are theme images: each row shows the image of its value, read from
 * the customization provider under the setting's image path.
 */
public class ImageListPreference extends ListPreference {

	LayoutInflater inflater;
	/** The theme's image_path: the folder of the option images, not the preference key. */
	String imagePath;
	/**
	 * Starts at 0, so the first row is checked on the first opening; it is not derived from the
	 * stored value.
	 */
	int selectedIndex;

	public ImageListPreference(Context context, String imagePath) {
		super(context, null);
		inflater = LayoutInflater.from(context);
		this.imagePath = imagePath;
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		ImageListAdapter adapter = new ImageListAdapter(this, getContext(), R.layout.image_list_item, getEntries());
		builder.setSingleChoiceItems(adapter, selectedIndex, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				selectedIndex = which;
				// Entries and entry values are matched by position, so both arrays must have the
				// same length and order.
				String value = getEntryValues()[which].toString();
				if (callChangeListener(value)) {
					setValue(value);
				}
				dialog.dismiss();
			}
		});
		builder.setPositiveButton(null, null);
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
	}
}
