package mobi.zalvabex.magiclocker.manager;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;

import mobi.zalvabex.magiclocker.MagicLockerApplication;

public final class StringsLoader {
    /**
     * All state is static, so getString sees whatever the last getInstance call loaded.
     */
    private static HashMap strings = null;

    private static String basePath;

    private static StringsLoader instance = null;

    /**
     * @param basePath
     *            The path to the theme resources
     * @return Singleton instance of the strings loader
     */
    public static StringsLoader getInstance(String basePath) {
        // A null basePath, or the current one, returns the loaded instance without reading the
        // file again.
        if (instance != null
                && (basePath == null || StringsLoader.basePath.equals(basePath))) {
            return instance;
        }

        // Switching to another basePath discards the old strings before loading the new file.
        if (instance != null) {
            if (strings != null) {
                strings.clear();
            }
            strings = null;
            StringsLoader.basePath = null;
            instance = null;
        } else {
            // The first call must name a basePath, because there is nothing to reuse yet.
            if (basePath == null) {
                throw new IllegalArgumentException();
            }
        }

        instance = new StringsLoader();

        StringBuffer sb = new StringBuffer();
        sb.append(MagicLockerApplication.getInstance().getBaseContext()
                .getFilesDir().getPath()).append("/").append(basePath)
                .append("/").append("resources/strings/");

        Locale locale = Locale.getDefault();

        // Example: locale en_US gives "en-us", so the file read is
        // resources/strings/en-us.strings.
        String language = locale.getLanguage();

        if (locale.getCountry().length() != 0) {
            language += "-" + locale.getCountry();
        }

        language = language.toLowerCase();
        String filePath = sb.toString() + language + ".strings";

        // The result is ignored. If the file is missing, strings stays null and getString returns
        // every key unchanged.
        loadFile(filePath);

        // Set only after loading, so the equals check above compares against the path that was
        // actually loaded.
        StringsLoader.basePath = basePath;

        return instance;
    }

    /**
     * @param key
     *            The Key of the string to retrieve.
     * @return The String resource for the given key.
     */
    public static String getString(String key) {
        if (strings != null) {
            String s = (String) strings.get(key);

            if (s != null) {
                return s;
            }
        }
        // Falls back to the key itself, so callers always get a non-null string for a non-null
        // key.
        return key;
    }

    /**
     * @param filePath
     *            The path to the strings file to load
     */
    private static boolean loadFile(String filePath) {
        FileReader inputStream;
        BufferedReader reader;

        // try opening the requested file
        try {
            inputStream = new FileReader(filePath);
            reader = new BufferedReader(inputStream);
        } catch (FileNotFoundException e) {
            return false;
        }

        return parseStrings(reader);
    }

    /**
     * @param reader
     *            The BufferedReader that provides char access to the file
     * @return true if parsing was successful, false if it was not.
     */
    private static boolean parseStrings(BufferedReader reader) {
        // create the data structure for the strings
        strings = new HashMap();

        try {
            String line = reader.readLine();
            while (line != null) {

                // hard-coded algorithm to extract the key-value pair in the
                // strings file
                String keyValue[] = line.split("\"[ ]*=[ ]*\"");

                // Example: the line "title" = "Hello" splits into "title and Hello". Lines without
                // exactly one such separator are skipped, including values that contain one.
                if (keyValue.length == 2) {
                    // Drops the leading quote, so the trimmed line must start with a quote.
                    String key = keyValue[0].trim().substring(1);

                    // A key named "home", in any letter case, is never stored.
                    if (!key.equalsIgnoreCase("home")) {
                        String trimmedValue = keyValue[1].trim();
                        // Drops the closing quote of the value.
                        String value = trimmedValue.substring(0,
                                trimmedValue.length() - 1);
                        strings.put(key, value);
                    }
                }

                line = reader.readLine();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
