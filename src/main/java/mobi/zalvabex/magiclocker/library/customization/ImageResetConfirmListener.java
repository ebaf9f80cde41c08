/*
 * Handles the OK button of the image-reset confirmation dialog. It closes the dialog and ends the
 * cropping activity with result code 2, returning the setting name and the previous image path
 * read from that activity's fields.
 */
package mobi.zalvabex.magiclocker.library.customization;

import android.content.DialogInterface;
import android.content.Intent;

final class ImageResetConfirmListener implements DialogInterface.OnClickListener {
    
    final ThemeImageCroppingActivity activity;
    
    ImageResetConfirmListener(ThemeImageCroppingActivity activity) {
        this.activity = activity;
    }
    
    public void onClick(DialogInterface dlg, int what) {
        dlg.dismiss();
        Intent intent = new Intent();
        intent.putExtra("key_theme_image_setting_name", activity.settingName);
        intent.putExtra("key_theme_image_old", activity.oldImagePath);
        // Result code 2 tells the caller to reset to the default image.
        activity.setResult(2,
                intent);
        activity.finish();
    }
}
