/*
 * Child container that Toggle draws while released and in the on state.
 */
package mobi.zalvabex.magiclocker.controls;

public class UnpressedOnState extends Container {
}
