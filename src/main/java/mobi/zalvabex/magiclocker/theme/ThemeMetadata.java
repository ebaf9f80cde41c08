/*
 * A plain holder of public String fields with no logic; ThemeGridAdapter uses title directly as a
 * grid cell's label, so the empty default is what shows when nothing was appended.
 */
package mobi.zalvabex.magiclocker.theme;

/**
 * The text of a theme's metadata.xml. MetadataHandler appends to the fields, so they start empty.
 * schemaVersion is the magiclockerVersionCode value, the app version the theme was made for.
 */
public final class ThemeMetadata {
    public String title = "";
    public String author = "";
    public String version = "";
    public String versionCode = "";
    public String description = "";
    public String schemaVersion = "";
    public String packageName = "";
    public String id = "";
    public String name = "";
}
