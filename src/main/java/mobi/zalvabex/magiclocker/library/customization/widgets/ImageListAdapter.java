/*
 * Adapts an image list preference's entries to rows that each show an entry's text and an image.
 * The image is read through the content resolver from a URI built from the preference's image path
 * and the entry value at the same position. The constructor stores the current value's index on
 * the preference, and getView compares each row's position against it to set the checkmark.
 */
package mobi.zalvabex.magiclocker.library.customization.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

import mobi.zalvabex.magiclocker.library.customization.ThemeCustomizationUtil;
import mobi.zalvabex.magiclocker.resources.R;

public final class ImageListAdapter extends ArrayAdapter {
    final ImageListPreference preference;

    public ImageListAdapter(ImageListPreference preference, Context context, int textViewResourceId, CharSequence[] objects) {
        super(context, textViewResourceId, objects);
        this.preference = preference;
        // Stored on the preference before any row is drawn, since getView reads selectedIndex for
        // every row.
        preference.selectedIndex = preference.findIndexOfValue(preference.getValue());
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row view is reused; only a null convertView is inflated.
        if (convertView == null) {
            convertView = this.preference.inflater.inflate(R.layout.image_list_item, parent, false);
        }
        ImageView imageView = (ImageView) convertView.findViewById(R.id.image);
        // The image is keyed by the entry value at this position, while the row text comes from
        // getItem, the entry at the same position.
        Uri imageUri = ThemeCustomizationUtil.buildListImageUri(this.preference.imagePath, (String) this.preference.getEntryValues()[position]);
        Bitmap bitmap = null;
        try {
            // A missing image is only logged; the image view is then cleared, so a recycled
            // convertView does not show another row's image.
            InputStream stream = getContext().getContentResolver().openInputStream(imageUri);
            bitmap = BitmapFactory.decodeStream(stream);
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageDrawable(null);
        }
        CheckedTextView textView = (CheckedTextView) convertView.findViewById(R.id.text);
        textView.setText((CharSequence) getItem(position));
        // Both branches set the checked state, because a recycled row may still carry the previous
        // row's checkmark.
        if (position == this.preference.selectedIndex) {
            textView.setChecked(true);
        } else {
            textView.setChecked(false);
        }
        return convertView;
    }
}
