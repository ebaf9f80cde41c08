package mobi.zalvabex.magiclocker.library.customization;

import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;

/**
 * A util class contains all utils functions used for theme customization.
 * 
 */
public final class ThemeCustomizationUtil {

    /**
     * Every path built below is appended to this authority, so the provider must resolve these
     * exact segment names.
     */
    public final static Uri contentUri = Uri
            .parse("content://mobi.zalvabex.magiclocker.ThemeCustomization");

    public final static String[] settingColumns = new String[] {
            "sound_support",
            "sound_effect_enabled", "dataformat_support", "dateformat_opt_idx",
            "wallpaper_support_type", "wallpaper_opt_idx",
            "wallpaper_is_separate_exist"
    };

    public final static String[] appColumns = new String[] {
            "name", "is_app", "label",
            "default_label", "default_imagename", "app_pakcagename", "app_classname"
    };

    public final static String[] listSettingColumns = new String[] {
            "name", "type", "title", "summary", "group",
            "current_value", "option_type", "extra1", "extra2", "extra3", "extra4"
    };

    public final static String[] listOptionColumns = new String[] {
            "list_setting_option_title", "list_setting_option_value"
    };

    public final static String[] themeColumns = new String[] {
            "theme_name", "theme_author",
            "theme_version", "theme_description"
    };

    public static String fontDirectory = "/MagicLocker/Fonts";
    public static String systemFontDirectory = "/system/fonts/";

    public static String defaultFontName = "DEFAULT";
    public static String sansSerifFontName = "SANS_SERIF";
    public static String monospaceFontName = "MONOSPACE";
    public static String serifFontName = "SERIF";
    public static String clockopiaFontName = "Clockopia";

    /**
     * Get default image setting path defined in shortcut settings.
     * @return Default apps image path prefix
     */
    public static String defaultImagePathPrefix() {
        // Always returns "shortcut/default_image/", with a trailing slash so an image name can be
        // appended directly.
        StringBuffer buffer = new StringBuffer();
        buffer.append("shortcut").append("/");
        buffer.append("default_image").append("/");
        return buffer.toString();
    }

    /**
     * Create image setting path according to given image setting name.
     * 
     * @param settingName Customized image setting name
     * @return Image setting path
     */
    public static String buildSettingImagePath(String settingName) {
        // Produces "image_setting/<name>/image_setting_default/". parseSettingName depends on this
        // exact layout.
        StringBuffer buffer = new StringBuffer();
        buffer.append("image_setting").append("/");
        buffer.append(settingName).append("/");
        buffer.append("image_setting_default").append("/");
        return buffer.toString();
    }

    /**
     * Parse image setting name according to given image setting path.
     * 
     * @param imagePath Image setting path
     * @return Image setting name
     */
    public static String parseSettingName(String imagePath) {
        // Takes the text between "image_setting/" and "/image_setting_default". For
        // "image_setting/clock/image_setting_default/", start is 0 and end is 20, giving
        // substring(14, 19) = "clock". Both markers must be present, or the indices go negative
        // and substring throws.
        int start = imagePath.indexOf("image_setting");
        int end = imagePath.indexOf("image_setting_default");
        String settingName = imagePath.substring(start
                + "image_setting".length() + 1, end - 1);
        return settingName;
    }

    /**
     * Get cropping mask uri according to given file name.
     * @param fileName File name of the cropping mask
     * @return Cropping mask uri
     */
    public static String buildCroppingMaskUri(String fileName) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("image_setting").append("/");
        buffer.append("cropping_mask_file").append("/");
        buffer.append(fileName);
        // The result is the full content uri string, for example the authority followed by
        // "/image_setting/cropping_mask_file/mask.png".
        Uri uri = Uri.withAppendedPath(contentUri, buffer.toString());
        return uri.toString();
    }

    /**
     * Get mask file name according given cropping mask uri.
     * @param uri Cropping mask uri
     * @return File name of cropping mask
     */
    public static String parseCroppingMaskName(String uri) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("image_setting").append("/");
        buffer.append("cropping_mask_file").append("/");
        return uri.substring(buffer.length() + 1, uri.length());
    }

    /**
     * Get list image uri according to given image name.
     * 
     * @param settingName Theme image setting name
     * @param imageName Relative image name
     * @return List image uri
     */
    public static Uri buildListImageUri(String settingName, String imageName) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("list_setting").append("/");
        buffer.append("list_image_path").append("/");
        buffer.append(settingName).append("/");
        buffer.append(imageName);
        Uri uri = Uri.withAppendedPath(contentUri, buffer.toString());
        return uri;
    }

    /**
     * Get relative image name according to given list image uri.
     * 
     * @param imagePath List image string format uri
     * @return Relative image name
     */
    public static String parseListImageName(String imagePath) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("list_setting").append("/");
        buffer.append("list_image_path").append("/");
        String imageName = imagePath.substring(buffer.length() + 1,
                imagePath.length());
        return imageName;
    }

    public static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        return state.equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Check if current build identifies a Motorola device.
     * @return True when current build identify a Motorola device, otherwise False.
     */
    public static boolean isMotorolaDevice() {
        // The manufacturer is checked first. The brand is consulted only when the manufacturer
        // does not match.
        boolean isMotorolaDevice = Build.MANUFACTURER.equalsIgnoreCase("motorola");
        if (!isMotorolaDevice) {
            isMotorolaDevice = Build.BRAND.equalsIgnoreCase("MOTO");
        }
        return isMotorolaDevice;
    }

    private static String getFontDirectory() {
        StringBuffer buf = new StringBuffer();
        // The result ends with "/" so that loadTypeface can append a bare file name.
        buf.append(Environment.getExternalStorageDirectory().getPath() + "/")
                .append(fontDirectory).append("/");
        return buf.toString();
    }

    /**
     * Build font spec string
     */
    public static String buildFontSpec(String fontName, int fontSize, boolean isBold,
            boolean isItalic) {
        StringBuffer buf = new StringBuffer();

        // The name is omitted when null. ("Clockopia", 24, true, false) gives
        // "name:Clockopia;size:24;isBold:1;isItalic:0".
        if (fontName != null) {
            buf.append("name:").append(fontName).append(";");
        }
        
        buf.append("size:").append(fontSize).append(";");
        buf.append("isBold:").append(isBold ? 1 : 0).append(";");
        buf.append("isItalic:").append(isItalic ? 1 : 0);
        
        return buf.toString();
    }
    
    /**
     * Parse font spec string
     */
    public static void parseFontSpec(String fontSpecString, FontSpec spec) {
        // split drops trailing empty strings, so an empty array only comes from a string made
        // entirely of ";".
        String[] tokens = fontSpecString.split(";");
        if (tokens.length <= 0) {
            spec.fontName = fontSpecString;
            spec.fontSize = -1;
            spec.isBold = Typeface.DEFAULT.isBold();
            spec.isItalic = Typeface.DEFAULT.isItalic();
            return;
        }

        // Keys absent from the string leave the matching field of spec unchanged. A token that
        // does not split into exactly two parts is skipped, so a name containing ":" is lost.
        for (String token : tokens) {
            String[] parsedToken = token.split(":");
            if (parsedToken.length == 2) {
                String key = parsedToken[0];
                String value = parsedToken[1];

                if (key.equalsIgnoreCase("name")) {
                    spec.fontName = value;
                } else if (key.equalsIgnoreCase("size")) {
                    // A non-numeric size throws NumberFormatException to the caller.
                    spec.fontSize = Integer.valueOf(value);
                } else if (key.equalsIgnoreCase("isBold")) {
                    spec.isBold = value.endsWith("1");
                } else if (key.equalsIgnoreCase("isItalic")) {
                    spec.isItalic = value.endsWith("1");
                }
            }
        }
    }

    /**
     * Get file names of loadable fonts in the Fonts directory and the system
     * fonts directory
     */
    public static ArrayList listAvailableFonts() {
        // The user font folder is created on first use, so the listing below finds an empty folder
        // instead of none.
        File fontFolder = new File(getFontDirectory());
        if (!fontFolder.exists()) {
            fontFolder.mkdirs();
        }

        FontFileFilter filter = new FontFileFilter();
        ArrayList result = new ArrayList();
        try {
            String[] files = fontFolder.list(filter);
            for (String file : files) {
                // Only files that load as a Typeface are listed. Every font is opened once here,
                // and this can be slow for large folders.
                Typeface tf = loadTypeface(file, false);
                if (tf != null) {
                    result.add(file);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        File systemFontFolder = new File("/system/fonts/");
        try {
            String[] files = systemFontFolder.list(filter);
            for (String file : files) {
                Typeface tf = loadTypeface(file, true);
                if (tf != null) {
                    // User fonts are added first, so a system font with the same name in any case
                    // is left out and the user file wins.
                    boolean fileExists = false;
                    for (Object r : result) {
                        if (((String) r).equalsIgnoreCase(file)) {
                            fileExists = true;
                            break;
                        }
                    }

                    if (!fileExists) {
                        result.add(file);
                    }
                }
            }
            return result;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    /**
     * Returns null on any load failure, so callers must treat null as "not usable".
     */
    public static Typeface loadTypeface(String fontName, Boolean isSystemFont) {

        Typeface tf = null;
        try {
            if (isSystemFont) {
                tf = Typeface.createFromFile(systemFontDirectory + fontName);
            } else {
                tf = Typeface.createFromFile(getFontDirectory() + fontName);
            }
        } catch (Exception ex) {
        }

        return tf;
    }
}
