/*
 * Numeric attribute: literals matching numberPattern become IntConstant, while anything else is
 * registered once with DataCenter.addExpression, and its handle is looked up on each resolve.
 */
package mobi.zalvabex.magiclocker.element;

import mobi.zalvabex.magiclocker.DataCenter;
import mobi.zalvabex.magiclocker.f.a.IllegalAttributeException;

public class IntValue extends Value {
	/**
	 * Handle returned by addExpression; IntConstant never sets it and overrides resolve.
	 */
	private int reference;
	protected Integer constant;
	
	protected IntValue(String expr) {
		super(expr);
	}
	
	public final static IntValue parse(String expr) throws IllegalAttributeException {
		IntValue res;
		if (DataCenter.numberPattern.matcher(expr).matches()) {
			res = new IntConstant(expr);
		} else {
			res = new IntValue(expr);
			res.reference = DataCenter.addExpression(expr);
		}
		return res;
	}
	
	public Integer resolve() {
		return DataCenter.getResult(reference);
	}
	
	@Override
	public final Object getValue() {
		return resolve();
	}
}
