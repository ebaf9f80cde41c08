/*
 * One reward row's state: its product position, its price (0 until fetched) and a fetch-pending
 * flag.
 */
package mobi.zalvabex.magiclocker.view;

final class PurchaseState {
	int index;
	long price;
	Boolean pending = false;
}
