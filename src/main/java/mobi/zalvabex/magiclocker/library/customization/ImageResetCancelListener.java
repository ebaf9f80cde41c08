package mobi.zalvabex.magiclocker.library.customization;

import android.content.DialogInterface;

final class ImageResetCancelListener implements DialogInterface.OnClickListener {

    final ThemeImageCroppingActivity activity;

    ImageResetCancelListener(ThemeImageCroppingActivity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dlg, int what) {
        // The current image is kept and the cropping screen stays open.
        dlg.dismiss();
    }
}
