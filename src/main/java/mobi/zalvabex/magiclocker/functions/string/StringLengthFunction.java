/*
 * Pushes the length of its single argument as a double, e.g. "abc" gives 3.0; a null or non-string
 * argument gives 0.0.
 */
package mobi.zalvabex.magiclocker.functions.string;

import org.nfunk.jep.ParseException;
import org.nfunk.jep.function.PostfixMathCommand;

import java.util.Stack;

public final class StringLengthFunction extends PostfixMathCommand {

	public StringLengthFunction() {
		numberOfParameters = -1;
	}

	@Override
	public final boolean checkNumberOfParameters(final int count) {
		return count > 0;
	}

	@Override
	public final void run(final Stack args) throws ParseException {
		checkStack(args);
		final Object arg = args.pop();
		if (arg == null ){
			args.push(0.0d);
			return ;
		}
		if(!(arg instanceof String)){
			args.push(0.0d);
			return ;
		}else{
			final String str= (String)arg;
			args.push((double)str.length());
			return ;
		}
	}
}
