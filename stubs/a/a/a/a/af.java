/*
 * Stand-in for JEP's org.nfunk.jep.function.PostfixMathCommand under its obfuscated names:
 * c = numberOfParameters, d = curNumberOfParameters, b = checkStack, a(int) = checkNumberOfParameters,
 * a(Stack) = run.
 */
package a.a.a.a;

import java.util.Stack;

import org.nfunk.jep.ParseException;
import org.nfunk.jep.function.PostfixMathCommand;

public abstract class af extends PostfixMathCommand {

	protected int c;

	protected int d;

	public af() {
		c = numberOfParameters;
	}

	public abstract boolean a(int count);

	public abstract void a(Stack stack) throws a.a.a.n;

	protected void b(Stack stack) throws a.a.a.n {
		try {
			checkStack(stack);
		} catch (ParseException e) {
			throw new a.a.a.n(e.getMessage());
		}
	}

	@Override
	public int getNumberOfParameters() {
		return c;
	}

	@Override
	public void setCurNumberOfParameters(int count) {
		super.setCurNumberOfParameters(count);
		d = count;
	}

	@Override
	public boolean checkNumberOfParameters(int count) {
		return a(count);
	}

	@Override
	public void run(Stack stack) throws ParseException {
		d = curNumberOfParameters;
		a(stack);
	}
}
