package mobi.zalvabex.magiclocker.dao;

import mobi.zalvabex.magiclocker.theme.ThemeMetadata;

/**
 * One installed theme (a row of ThemeDatabaseHelper), or one promoted theme of the theme list.
 */
public final class ThemeRecord {
    public String fileName;
    public String filePath;
    public String packageName;
    public Integer id;
    public ThemeMetadata metadata = new ThemeMetadata();
}
