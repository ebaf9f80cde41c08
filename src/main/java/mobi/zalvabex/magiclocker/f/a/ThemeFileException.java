/*
 * Checked exception about a theme file. toString gives the filename, " : ", then the message.
 */
package mobi.zalvabex.magiclocker.f.a;

public final class ThemeFileException extends Exception {
    private String filename;

    public ThemeFileException(String filename, String message) {
        super(message);
        this.filename = filename;
    }

    public final String toString() {
        return this.filename + " : " + getMessage();
    }
}
