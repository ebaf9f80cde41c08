/*
 * Checked manifest exception that holds only a message.
 */
package mobi.zalvabex.magiclocker.f.a;

public final class ManifestException extends Exception {
    public ManifestException(String message) {
        super(message);
    }
}
