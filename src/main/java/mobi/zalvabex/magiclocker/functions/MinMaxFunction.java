package mobi.zalvabex.magiclocker.functions;

import a.a.a.a.af;
import a.a.a.a.n;

import java.util.Stack;
import java.util.Vector;

public final class MinMaxFunction extends af {

	private boolean isMax;

	private n comparator;

	public MinMaxFunction(boolean max) {
		isMax = max;
		comparator = new n(max ? 0 : 1);
		c = -1;
	}

	@Override
	public final boolean a(int opCode) {
		return opCode > 0;
	}

	@Override
	public final void a(Stack args) throws a.a.a.n {
		b(args);
		if (d <= 0) {
			throwNoArguments();
		}
		Vector actuals = new Vector(d);
		if (d == 1 && args.peek() instanceof Vector) {
			actuals.addAll((Vector) args.pop());
		} else {
			for (int i = 0; i < d; ++i) {
				actuals.add(args.pop());
			}
		}
		if (actuals.size() == 0) {
			throwNoArguments();
		}
		args.push(pickExtreme(actuals));
	}

	private static void throwNoArguments() throws a.a.a.n {
		throw new a.a.a.n("At least one argument is required");
	}

	private Object pickExtreme(Vector actuals) throws a.a.a.n {
		Object curResult = actuals.elementAt(0);
		for (int i = 1; i < actuals.size(); ++i) {
			if (isMax == false) {
				if (comparator.a(actuals.elementAt(i), curResult)) {
					curResult = actuals.elementAt(i);
				}
			} else {
				if (comparator.b(actuals.elementAt(i), curResult)) {
					curResult = actuals.elementAt(i);
				}
			}
		}
		return curResult;
	}
}
