/*
 * Draws one full-screen bitmap at the origin. It prefers the shared wallpaper bitmap held by
 * ThemeSettingsManager, and falls back to the theme slot named by src when no wallpaper is in use.
 * parseAttributes reads and checks the type, start passes that type and whether src is set to
 * ThemeSettingsManager, and update picks the bitmap that draw later paints.
 */
package mobi.zalvabex.magiclocker.element2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import mobi.zalvabex.magiclocker.MagicLockerApplication;
import mobi.zalvabex.magiclocker.element.Element2;
import mobi.zalvabex.magiclocker.manager.ThemeSettingsManager;
import mobi.zalvabex.magiclocker.f.a.IllegalAttributeException;
import mobi.zalvabex.magiclocker.f.a.ManifestFormatException;

import org.xml.sax.Attributes;

public class BackgroundElement extends Element2 {

    private Bitmap bitmap = null;

    private int backgroundType = 0;

    @Override
    public final void start() throws ManifestFormatException {
        frameDelay = 25;
        super.start();
        ThemeSettingsManager.setWallpaperMode(backgroundType, src != null);
    }

    @Override
    public final void draw(long time, Canvas canvas, Paint paint) {
        // Drawing a recycled bitmap throws on Android, so a bitmap recycled since the last update
        // is simply skipped for that frame.
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, 0, 0, paint);
        }
    }

    @Override
    public final void parseAttributes(Attributes attrs) throws IllegalAttributeException {
        super.parseAttributes(attrs);
        // Only 0, 1 and 2 pass; a missing or non-numeric value fails inside parseInt with
        // NumberFormatException before the range check.
        backgroundType = Integer.parseInt(attrs.getValue("type"));
        if (backgroundType == 2 || backgroundType == 0 || backgroundType == 1) return;
        throw new IllegalAttributeException("Background.type(line:" + getLineNumber() + "):", "Illegal value.");
    }

    @Override
    public final void clear() {
        super.clear();
    }

    @Override
    public final void update() {
        super.update();
        bitmap = ThemeSettingsManager.wallpaperBitmap;
        // When the shared wallpaper was recycled, ask for a refresh and read the field again.
        if (bitmap != null && bitmap.isRecycled()) {
            ThemeSettingsManager.refreshWallpaper(null);
            bitmap = ThemeSettingsManager.wallpaperBitmap;
        }
        // The slot image is loaded only when wallpaper is off and nothing came from the shared
        // field.
        if (!ThemeSettingsManager.usesWallpaper() && bitmap == null && src != null) {
            bitmap = MagicLockerApplication.getInstance().getThemeManager().loadSlotBitmap(src.format(), index);
        }
    }
}
