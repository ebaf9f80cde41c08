package mobi.zalvabex.magiclocker.manager;

import android.graphics.Typeface;

/**
 * wrapper class for cached typeface entries
 *
 */
public final class TypefaceEntry {
    /**
     * These defaults remain until TypefaceCache fills them from a parsed spec.
     */
    public Typeface typeface = Typeface.DEFAULT;

    public int fontSize = -1;
}
