/*
 * Child container that Toggle draws while pressed and in the off state.
 */
package mobi.zalvabex.magiclocker.controls;

public class PressedOffState extends Container {
}
