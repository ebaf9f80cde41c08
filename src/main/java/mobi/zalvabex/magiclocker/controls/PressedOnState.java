/*
 * Child container that Toggle draws while pressed and in the on state.
 */
package mobi.zalvabex.magiclocker.controls;

public class PressedOnState extends Container {
}
