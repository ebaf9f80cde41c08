/*
 * The kinds of deferred work that ActionDispatcher runs once the screen is unlocked.
 */
package mobi.zalvabex.magiclocker.view;

enum PendingAction {
	MENU_HANDLE,
	DO_ACTION
}
