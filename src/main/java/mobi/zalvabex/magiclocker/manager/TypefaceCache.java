package mobi.zalvabex.magiclocker.manager;

import android.graphics.Typeface;
import android.util.SparseArray;

import java.util.HashMap;

import mobi.zalvabex.magiclocker.library.customization.FontSpec;
import mobi.zalvabex.magiclocker.library.customization.ThemeCustomizationUtil;

/**
 * wrapper class for cached typefaces
 *
 */
public final class TypefaceCache {
    /**
     * Maps each font spec string to one shared entry, so slots that use the same spec get the same
     * Typeface.
     */
    private HashMap typefaces;

    /**
     * Number of slots currently pointing at each spec. A spec is present here exactly as long as
     * it is present in typefaces.
     */
    private HashMap refCounts;

    /**
     * Slot index to the spec string that slot currently uses.
     */
    private SparseArray fontSlots;

    /**
     * Must run before useTypeface, which dereferences all three maps without null checks.
     */
    public void initialize() {
        typefaces = new HashMap();
        refCounts = new HashMap();
        fontSlots = new SparseArray();
    }

    /**
     * After this, useTypeface throws until initialize is called again.
     */
    public void release() {
        if (typefaces != null) {
            typefaces.clear();
            typefaces = null;
        }
        if (refCounts != null) {
            refCounts.clear();
            refCounts = null;
        }
        if (fontSlots != null) {
            fontSlots.clear();
            fontSlots = null;
        }
    }

    /**
     * @param fontSpec
     *            The font specification string
     * @param fontIndex
     *            The slot the font is used in
     * @return Typeface cache entry for the font
     */
    public TypefaceEntry useTypeface(String fontSpec, int fontIndex) {
        TypefaceEntry entry = (TypefaceEntry) typefaces.get(fontSpec);

        if (entry == null) {
            entry = new TypefaceEntry();
            FontSpec fs = new FontSpec();
            ThemeCustomizationUtil.parseFontSpec(fontSpec, fs);
            String fontName = fs.fontName;
            boolean isBold = fs.isBold;
            boolean isItalic = fs.isItalic;
            entry.fontSize = fs.fontSize;

            Typeface font = null;

            if (fontName != null) {
                // try loading the font in both lookup modes, then fall back to
                // the default font.

                font = ThemeCustomizationUtil.loadTypeface(fontName, true);

                if (font == null) {
                    font = ThemeCustomizationUtil.loadTypeface(fontName, false);
                }

                if (font == null) {
                    font = Typeface.DEFAULT;
                }

                // Always true here, since a failed load falls back to Typeface.DEFAULT.
                if (font != null) {
                    // Style flags are OR-ed, e.g. bold and italic give BOLD (1) | ITALIC (2) =
                    // BOLD_ITALIC (3).
                    entry.typeface = Typeface.create(font,
                            (isBold ? Typeface.BOLD : Typeface.NORMAL)
                                    | (isItalic ? Typeface.ITALIC
                                            : Typeface.NORMAL));
                }
            } else {
                // no font name specified. Use the default.
                font = Typeface.DEFAULT;
                entry.typeface = font;
            }

            typefaces.put(fontSpec, entry);
        }

        // link the font to the slot and increment the new Typeface reference
        // count
        if (entry != null) {
            // A slot reassigned to the spec it already holds skips the decrement below.
            String oldfs = (String) fontSlots.get(fontIndex);
            // if another font entry pointed to this slot, decrement its ref
            // count by 1. Entries whose ref count drops to zero are removed.
            if (oldfs != null && !oldfs.equals(fontSpec)) {
                Integer rc = (Integer) refCounts.get(oldfs);

                // Example: a spec used by slots 1 and 2 has count 2. Moving slot 1 to another spec
                // leaves 1. Moving slot 2 as well drops it from both maps, so the next use parses
                // and loads it again.
                rc = rc - 1;
                if (rc <= 0) {
                    refCounts.remove(oldfs);
                    typefaces.remove(oldfs);
                } else {
                    refCounts.put(oldfs, rc);
                }
            }

            // point slot to the new entry and increment its ref count by 1
            fontSlots.put(fontIndex, fontSpec);

            Integer rc;

            // A spec's first use starts from 0.
            rc = (Integer) refCounts.get(fontSpec);

            if (rc == null) {
                rc = 0;
            }

            // a slot that keeps its spec is already counted
            if (!fontSpec.equals(oldfs)) {
                rc = rc + 1;
            }
            refCounts.put(fontSpec, rc);
        }

        return entry;
    }
}
