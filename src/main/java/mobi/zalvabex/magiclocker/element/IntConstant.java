/*
 * Holds an integer parsed at construction, so resolve never consults DataCenter.
 */
package mobi.zalvabex.magiclocker.element;

public final class IntConstant extends IntValue {
	protected IntConstant(String expr) {
		super(null);
		constant = Integer.valueOf(expr);
	}
	
	@Override
	public final Integer resolve() {
		return constant;
	}
}
