/* Stand-in for JEP's org.nfunk.jep.ParseException. */
package a.a.a;

import org.nfunk.jep.ParseException;

public class n extends ParseException {

	public n(String message) {
		super(message);
	}
}
