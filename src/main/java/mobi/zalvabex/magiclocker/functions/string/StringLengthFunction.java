package mobi.zalvabex.magiclocker.functions.string;

import a.a.a.a.af;
import a.a.a.n;

import java.util.Stack;

public final class StringLengthFunction extends af {

	public StringLengthFunction() {
		c = -1;
	}

	@Override
	public final boolean a(final int opCode) {
		return opCode > 0;
	}

	@Override
	public final void a(final Stack args) throws n {
		b(args);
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
