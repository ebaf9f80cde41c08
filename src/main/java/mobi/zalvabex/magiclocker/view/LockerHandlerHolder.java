/*
 * Maps the chosen row of the more-themes dialog to an action on LocalLocker; indexes outside 0 to
 * 3 only dismiss the dialog.
 */
package mobi.zalvabex.magiclocker.view;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import mobi.zalvabex.magiclocker.R;

/**
 * The items of the "More themes" chooser: 0 the mini website (the new-themes page), 1 Android
 * Market, 2 Amazon Market, 3 reinstall the themes of installed theme packages that are not
 * registered.
 */
final class LockerHandlerHolder implements DialogInterface.OnClickListener {
    final LocalLocker locker;

    LockerHandlerHolder(LocalLocker owner) {
        locker = owner;
    }

    public final void onClick(DialogInterface dialog, int which) {
        // Dismissed first for every index, so no branch needs to close it.
        dialog.dismiss();
        if (which == 0) {
            locker.startActivity(new Intent(locker, RemNewTheme.class));
        } else if (which == 1) {
            open("market://search?q=mobi.zalvabex.magiclocker.theme");
        } else if (which == 2) {
            open("amzn://apps/android?s=mobi.zalvabex.magiclocker.theme");
        } else if (which == 3) {
            // The returned count is formatted into the success text, e.g. 2 reinstalled themes
            // gives that message with 2, then the grid is refreshed so they show.
            int count = LocalLocker.installThemePackages(locker);
            Toast.makeText(locker, String.format(
                    locker.getString(R.string.msg_theme_install_succeed), count),
                    Toast.LENGTH_SHORT).show();
            locker.refreshThemes();
        }
    }

    private void open(String uri) {
        try {
            // With no app for the URI's scheme the start throws, and a long toast is shown
            // instead.
            locker.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(locker, R.string.error_market_app_not_available,
                    Toast.LENGTH_LONG).show();
        }
    }
}
