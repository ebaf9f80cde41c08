package mobi.zalvabex.magiclocker.library.customization;

import java.io.File;
import java.io.FilenameFilter;

/**
 * A filename filter used to filter out ttf file in current font folder
 * 
 */
final class FontFileFilter implements FilenameFilter {

    @Override
    public boolean accept(File dir, String name) {
        // The match is case-sensitive, so ".TTF" files are not listed.
        return name.endsWith(".ttf");
    }

}
