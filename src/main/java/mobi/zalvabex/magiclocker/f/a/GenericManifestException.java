/*
 * Checked manifest exception that carries no message and no extra fields.
 */
package mobi.zalvabex.magiclocker.f.a;

public final class GenericManifestException extends Exception {
}
