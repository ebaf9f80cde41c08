/*
 * Checked exception for a bad attribute. toString gives the attribute name, a space, then the
 * message.
 */
package mobi.zalvabex.magiclocker.f.a;

public final class IllegalAttributeException extends Exception {
    private String attrName;

    public IllegalAttributeException(String name, String message) {
        super(message);
        this.attrName = name;
    }

    public final String toString() {
        return this.attrName + " " + getMessage();
    }
}
