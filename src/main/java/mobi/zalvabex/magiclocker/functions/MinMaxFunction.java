/*
 * Returns the smallest or largest of its JEP arguments, given either as separate arguments or as
 * one Vector. run gathers the values into a list and pickExtreme scans them in one linear pass
 * using the Comparative lt and gt methods.
 */
package mobi.zalvabex.magiclocker.functions;

import org.nfunk.jep.ParseException;
import org.nfunk.jep.function.Comparative;
import org.nfunk.jep.function.PostfixMathCommand;

import java.util.Stack;
import java.util.Vector;

public final class MinMaxFunction extends PostfixMathCommand {

	private boolean isMax;

	private Comparative comparator;

	public MinMaxFunction(boolean max) {
		isMax = max;
		comparator = new Comparative(max ? Comparative.LT : Comparative.GT);
		numberOfParameters = -1;
	}

	@Override
	public final boolean checkNumberOfParameters(int count) {
		return count > 0;
	}

	@Override
	public final void run(Stack args) throws ParseException {
		checkStack(args);
		if (curNumberOfParameters <= 0) {
			throwNoArguments();
		}
		Vector actuals = new Vector(curNumberOfParameters);
		// A single Vector argument is unpacked, so max of a vector holding 2, 7 and 4 returns 7.
		if (curNumberOfParameters == 1 && args.peek() instanceof Vector) {
			actuals.addAll((Vector) args.pop());
		} else {
			for (int i = 0; i < curNumberOfParameters; ++i) {
				// Values are popped from the top, so the list holds the arguments in reverse
				// order. For max(3, 9, 5) the list is [5, 9, 3].
				actuals.add(args.pop());
			}
		}
		// Catches an empty Vector passed as the only argument.
		if (actuals.size() == 0) {
			throwNoArguments();
		}
		args.push(pickExtreme(actuals));
	}

	private static void throwNoArguments() throws ParseException {
		throw new ParseException("At least one argument is required");
	}

	private Object pickExtreme(Vector actuals) throws ParseException {
		Object curResult = actuals.elementAt(0);
		// Replaces the current pick only on a strict win, so among equal values the first one in
		// list order is kept, which is the last one written.
		for (int i = 1; i < actuals.size(); ++i) {
			if (isMax == false) {
				if (comparator.lt(actuals.elementAt(i), curResult)) {
					curResult = actuals.elementAt(i);
				}
			} else {
				if (comparator.gt(actuals.elementAt(i), curResult)) {
					curResult = actuals.elementAt(i);
				}
			}
		}
		return curResult;
	}
}
