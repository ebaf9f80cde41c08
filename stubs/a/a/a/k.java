/* Stand-in for JEP's parsed expression (org.nfunk.jep.Node), as the h stand-in hands it out. */
package a.a.a;

import org.nfunk.jep.Node;

public final class k {

	final Node node;

	k(Node node) {
		this.node = node;
	}
}
