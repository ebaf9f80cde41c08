package mobi.zalvabex.magiclocker.library.customization;

/**
 * The class wraps the font settings: name, size and style.
 * 
 */
public final class FontSpec {

    public String fontName = null;
    /**
     * -1 means no size was given, the same value parseFontSpec uses when nothing parses.
     */
    public int fontSize = -1;

    public boolean isBold = false;    
    public boolean isItalic = false;
}
