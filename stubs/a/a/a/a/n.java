/* Stand-in for JEP's org.nfunk.jep.function.Comparative: a/b/c/d/e = lt/gt/le/ge/eq. */
package a.a.a.a;

import org.nfunk.jep.ParseException;
import org.nfunk.jep.function.Comparative;

public class n extends Comparative {

	public n(int id) {
		super(id);
	}

	public boolean a(Object first, Object second) throws a.a.a.n {
		try {
			return lt(first, second);
		} catch (ParseException e) {
			throw new a.a.a.n(e.getMessage());
		}
	}

	public boolean b(Object first, Object second) throws a.a.a.n {
		try {
			return gt(first, second);
		} catch (ParseException e) {
			throw new a.a.a.n(e.getMessage());
		}
	}

	public boolean c(Object first, Object second) throws a.a.a.n {
		try {
			return le(first, second);
		} catch (ParseException e) {
			throw new a.a.a.n(e.getMessage());
		}
	}

	public boolean d(Object first, Object second) throws a.a.a.n {
		try {
			return ge(first, second);
		} catch (ParseException e) {
			throw new a.a.a.n(e.getMessage());
		}
	}

	public boolean e(Object first, Object second) throws a.a.a.n {
		try {
			return eq(first, second);
		} catch (ParseException e) {
			throw new a.a.a.n(e.getMessage());
		}
	}
}
