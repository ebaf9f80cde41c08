/*
 * Stand-in for the obfuscated copy of the JEP expression parser: hands each call on to
 * org.nfunk.jep.JEP (org.scijava:jep:2.4.2). Only the members that DataCenter calls.
 */
package a.a.a;

import org.nfunk.jep.JEP;
import org.nfunk.jep.Node;
import org.nfunk.jep.ParseException;

import a.a.a.a.af;

public class h extends JEP {

	public void b() {
		addStandardFunctions();
	}

	public void a() {
		addStandardConstants();
	}

	public void a(String name, af function) {
		addFunction(name, function);
	}

	public Double a(String name, double value) {
		return addVariable(name, value);
	}

	public void a(String name, Object value) {
		addVariable(name, value);
	}

	public Object a(String name) {
		return removeVariable(name);
	}

	public k b(String expression) {
		Node node = parseExpression(expression);
		return node == null ? null : new k(node);
	}

	public k c(String expression) throws n {
		try {
			return new k(parse(expression));
		} catch (ParseException e) {
			throw new n(e.getMessage());
		}
	}

	public Object a(k expression) throws n {
		try {
			return evaluate(expression.node);
		} catch (ParseException e) {
			throw new n(e.getMessage());
		}
	}
}
