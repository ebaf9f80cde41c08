/*
 * Reads a theme packaged as a zip file. open attaches a ZipFile, and after that loadMetadata
 * parses metadata.xml through MetadataHandler, loadPoster decodes a downsampled poster, and
 * extractTo unpacks every entry under a target directory. Metadata and poster are cached after the
 * first successful load. close releases the zip and clears the caches and the open flag, so the
 * same instance can open another file. Layout and wallpaper paths are picked from the screen size
 * when the object is built.
 */
package mobi.zalvabex.magiclocker.theme;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import mobi.zalvabex.magiclocker.DataCenter;
import mobi.zalvabex.magiclocker.f.MetadataHandler;
import mobi.zalvabex.magiclocker.f.a.ThemeFileException;
import mobi.zalvabex.magiclocker.h.StorageUtils;

import org.xml.sax.SAXException;

public final class ThemeArchive {
    private String assetDirectory;
    private InputStream entryStream;
    private String fileName;
    /**
     * While this is false, loadMetadata and loadPoster throw IllegalStateException. While it is
     * true, open ignores further calls.
     */
    private boolean opened;
    /**
     * One Options object serves every decode made by this archive. loadBitmap sets its sample
     * size.
     */
    private BitmapFactory.Options options;
    private Bitmap posterBitmap;
    private String posterPath;
    private ZipFile zipFile;
    private ThemeMetadata metadata;
    private String layoutPath;
    private Bitmap wallpaperBitmap;
    private String wallpaperPath;

    public ThemeArchive() {
        this.opened = false;
        this.options = new BitmapFactory.Options();
        // DataCenter.valueMap must hold Integers under screen_width and screen_height, or unboxing
        // fails here.
        int screenWidth = ((Integer) DataCenter.valueMap.get("screen_width")).intValue();
        int screenHeight = ((Integer) DataCenter.valueMap.get("screen_height")).intValue();
        // A 480x800 screen uses the "standard" folders. Any other size gets folders named by width
        // and height, so 720x1280 uses "resources/assets/720-1280/layout.xml".
        if (screenWidth == 480 && screenHeight == 800) {
            this.layoutPath = "resources/assets/standard/layout.xml";
            this.wallpaperPath = "resources/wallpaper/standard/wallpaper.jpg";
            this.assetDirectory = "resources/assets/standard/";
        } else {
            this.layoutPath = String.format("resources/assets/%d-%d/layout.xml", screenWidth, screenHeight);
            this.wallpaperPath = String.format("resources/wallpaper/%d-%d/wallpaper.jpg", screenWidth, screenHeight);
            this.assetDirectory = String.format("resources/assets/%d-%d/", screenWidth, screenHeight);
        }
        this.posterPath = "poster/poster.jpg";
    }

    /**
     * Calling open again while a file is open does nothing, so the caller must close first to
     * switch files. If ZipFile rejects the file, the IOException propagates and opened stays
     * false.
     */
    public final void open(File file) throws IOException {
        if (!this.opened) {
            // Clears leftover streams and cached results from an earlier file before the new zip
            // is attached.
            close();
            this.zipFile = new ZipFile(file);
            this.fileName = file.getName();
            this.opened = true;
        }
    }

    /**
     * Each release step checks for null and prints its own failure, so close can be called
     * repeatedly or on an archive that was never opened.
     */
    public final void close() {
        if (this.entryStream != null) {
            try {
                this.entryStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        this.entryStream = null;
        try {
            if (this.zipFile != null) {
                this.zipFile.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        this.zipFile = null;
        this.metadata = null;
        this.posterBitmap = null;
        this.wallpaperBitmap = null;
        this.fileName = null;
        this.opened = false;
    }

    /**
     * The first call parses metadata.xml and caches the result, and later calls return that cache.
     * When the file has no <metadata> element the result is null, nothing is cached, and the next
     * call parses again.
     */
    public final ThemeMetadata loadMetadata() throws ThemeFileException {
        if (this.metadata == null) {
            if (this.opened) {
                InputStream is = null;
                MetadataHandler metadataHandler = new MetadataHandler();
                try {
                    ZipEntry entry = this.zipFile.getEntry("metadata.xml");
                    if (entry == null) {
                        // This exception is not one of the caught types below, so it propagates
                        // directly. The finally block still runs.
                        throw new ThemeFileException(this.zipFile.getName(), "Missed metadata.xml file.");
                    }
                    SAXParserFactory factory = SAXParserFactory.newInstance();
                    // Without namespaces the JDK's parser hands the handler an empty localName.
                    factory.setNamespaceAware(true);
                    SAXParser parser = factory.newSAXParser();
                    is = this.zipFile.getInputStream(entry);
                    parser.parse(is, metadataHandler);
                } catch (SAXException e) {
                    e.printStackTrace();
                    throw new ThemeFileException(this.zipFile.getName(), e.getLocalizedMessage());
                } catch (IOException e) {
                    e.printStackTrace();
                    throw new ThemeFileException(this.zipFile.getName(), e.getLocalizedMessage());
                } catch (ParserConfigurationException e) {
                    e.printStackTrace();
                    throw new ThemeFileException(this.zipFile.getName(), e.getLocalizedMessage());
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Reached only after a parse without errors. Every error path above throws
                // instead.
                this.metadata = metadataHandler.getMetadata();
            } else {
                throw new IllegalStateException();
            }
        }
        return this.metadata;
    }

    /**
     * The result is cached like the metadata. Both the preferred and the fallback paths are
     * "poster/poster.jpg", so only one entry is ever tried.
     */
    public final Bitmap loadPoster() throws ThemeFileException {
        if (this.posterBitmap != null) {
            return this.posterBitmap;
        }
        if (this.opened) {
            this.posterBitmap = loadBitmap(this.posterPath, "poster/poster.jpg");
            return this.posterBitmap;
        }
        throw new IllegalStateException();
    }

    public final String getFileName() {
        return this.fileName;
    }

    /**
     * Needs an open archive, because zipFile is used without checking the open flag. Files go
     * under outputPath/fileName. mkdir creates only that last level, and its result is not
     * checked. Extraction stops at the first entry that fails, and files already written stay on
     * disk.
     */
    public final void extractTo(String outputPath) throws ThemeFileException {
        File outputDir = new File(outputPath, this.fileName);
        outputDir.mkdir();
        String outputDirPath;
        try {
            // The trailing separator keeps a sibling such as "theme.ml2" from passing the prefix
            // test for "theme.ml".
            outputDirPath = outputDir.getCanonicalPath() + File.separator;
        } catch (IOException e) {
            e.printStackTrace();
            throw new ThemeFileException(this.fileName, e.getLocalizedMessage());
        }
        Enumeration zipEntries = this.zipFile.entries();
        while (zipEntries.hasMoreElements()) {
            ZipEntry entry = (ZipEntry) zipEntries.nextElement();
            File destination = new File(outputDir, entry.getName());
            String destinationPath;
            try {
                destinationPath = destination.getCanonicalPath();
            } catch (IOException e) {
                e.printStackTrace();
                throw new ThemeFileException(entry.getName(), e.getLocalizedMessage());
            }
            // Canonical paths resolve ".." and links. An entry "../x.txt" resolves to
            // outputPath/x.txt, fails the prefix test and aborts extraction. The second test
            // admits an entry that resolves to the theme directory itself, such as "./".
            if (!destinationPath.startsWith(outputDirPath) && !(destinationPath + File.separator).equals(outputDirPath)) {
                throw new ThemeFileException(entry.getName(), "Entry is outside of the theme directory.");
            }
            if (entry.isDirectory()) {
                if (!destination.exists()) {
                    destination.mkdirs();
                }
            } else {
                // A zip may list a file before its directory entry, or have no directory entries
                // at all, so missing parents are created here.
                if (!destination.getParentFile().exists()) {
                    destination.getParentFile().mkdirs();
                }
                InputStream source = null;
                OutputStream target = null;
                try {
                    source = this.zipFile.getInputStream(entry);
                    target = new FileOutputStream(destination);
                    StorageUtils.copyStream(source, target);
                } catch (IOException e) {
                    e.printStackTrace();
                    throw new ThemeFileException(entry.getName(), "Failed to copy. " + e);
                } finally {
                    if (source != null) {
                        try {
                            source.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (target != null) {
                        try {
                            target.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Tries preferredPath, then fallbackPath. When neither entry exists, the error names the
     * fallback path. decodeStream's result is returned as it is, even when it is null.
     */
    private Bitmap loadBitmap(String preferredPath, String fallbackPath) throws ThemeFileException {
        InputStream is = null;
        try {
            ZipEntry entry = this.zipFile.getEntry(preferredPath);
            if (entry == null) {
                entry = this.zipFile.getEntry(fallbackPath);
            } else {
                fallbackPath = preferredPath;
            }
            if (entry == null) {
                throw new ThemeFileException(this.zipFile.getName(), "Missed " + fallbackPath + " file.");
            }
            is = this.zipFile.getInputStream(entry);
            // A sample size of 8 decodes at one eighth of the width and height, so an 800x480
            // image becomes 100x60.
            this.options.inSampleSize = 8;
            return BitmapFactory.decodeStream(is, null, this.options);
        } catch (IOException e) {
            e.printStackTrace();
            throw new ThemeFileException(this.zipFile.getName(), e.getLocalizedMessage());
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
