package mobi.zalvabex.magiclocker.functions;

import a.a.a.a.af;
import a.a.a.a.n;

import java.util.Stack;

public final class ComparisonFunction extends af {

	private int operator;

	private n comparator;

	public ComparisonFunction(int operator) {
		this.operator = operator;
		comparator = new n(0);
		c = -1;
	}

	@Override
	public final boolean a(int opCode) {
		return opCode > 0;
	}

	@Override
	public final void a(Stack args) throws a.a.a.n {
		b(args);
		if (d < 2) {
			throw new a.a.a.n("Two arguments are required");
		}
		if (d > 2){
			throw new a.a.a.n("Two argument is Max");
		}
		boolean result = false;
		Object arg2 = args.pop();
		Object arg1 = args.pop();

		switch (operator) {
		case 0:
			result = comparator.a(arg1, arg2);
			break;
		case 1:
			result = comparator.b(arg1, arg2);
			break;
		case 2:
			result = comparator.c(arg1, arg2);
			break;
		case 3:
			result = comparator.d(arg1, arg2);
			break;
		case 5:
			result = comparator.e(arg1, arg2);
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
