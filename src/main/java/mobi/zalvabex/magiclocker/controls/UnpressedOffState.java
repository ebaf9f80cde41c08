/*
 * Child container that Toggle draws while released and in the off state.
 */
package mobi.zalvabex.magiclocker.controls;

public class UnpressedOffState extends Container {
}
