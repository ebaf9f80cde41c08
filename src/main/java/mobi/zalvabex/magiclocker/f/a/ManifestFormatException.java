/*
 * Checked format exception. toString puts the source string, a space, then the message.
 */
package mobi.zalvabex.magiclocker.f.a;

public final class ManifestFormatException extends Exception {
    private String source;

    public ManifestFormatException(String source, String message) {
        super(message);
        this.source = source;
    }

    public final String toString() {
        return this.source + " " + getMessage();
    }
}
