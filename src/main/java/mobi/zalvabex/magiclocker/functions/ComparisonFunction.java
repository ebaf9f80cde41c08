/*
 * Compares two JEP arguments with the operator code fixed at construction (Comparative LT, GT, LE,
 * GE or EQ), and pushes 1.0 for true or 0.0 for false. Any positive count passes the parse-time
 * check, but run accepts exactly two arguments. An unrecognised operator code always yields 0.0.
 */
package mobi.zalvabex.magiclocker.functions;

import org.nfunk.jep.ParseException;
import org.nfunk.jep.function.Comparative;
import org.nfunk.jep.function.PostfixMathCommand;

import java.util.Stack;

public final class ComparisonFunction extends PostfixMathCommand {

	private int operator;

	private Comparative comparator;

	public ComparisonFunction(int operator) {
		this.operator = operator;
		// The comparator's own operator is not used; the switch in run calls the matching method
		// directly.
		comparator = new Comparative(Comparative.LT);
		numberOfParameters = -1;
	}

	@Override
	public final boolean checkNumberOfParameters(int count) {
		return count > 0;
	}

	@Override
	public final void run(Stack args) throws ParseException {
		checkStack(args);
		if (curNumberOfParameters < 2) {
			throw new ParseException("Two arguments are required");
		}
		if (curNumberOfParameters > 2){
			throw new ParseException("Two argument is Max");
		}
		boolean result = false;
		// The second argument is on top of the stack. For 3 < 5 the stack holds [3, 5], so arg2 is
		// 5, arg1 is 3, and 1.0 is pushed.
		Object arg2 = args.pop();
		Object arg1 = args.pop();

		switch (operator) {
		case Comparative.LT:
			result = comparator.lt(arg1, arg2);
			break;
		case Comparative.GT:
			result = comparator.gt(arg1, arg2);
			break;
		case Comparative.LE:
			result = comparator.le(arg1, arg2);
			break;
		case Comparative.GE:
			result = comparator.ge(arg1, arg2);
			break;
		case Comparative.EQ:
			result = comparator.eq(arg1, arg2);
			break;

		default:
			break;
		}
		if (result == true) {
			args.push(new Double(1));
		} else {
			args.push(new Double(0));
		}
	}
}
