/*
 * Declares an empty final class with no fields or methods.
 */
package mobi.zalvabex.magiclocker;

public final class Placeholder {
}
