/*
 * Pairs an expression's normalized text with the JEP node parsed from it.
 */
package mobi.zalvabex.magiclocker;

import org.nfunk.jep.Node;

// 用于暂存解析后可被执行的表达式
public final class ExpressionEntry{
	public String name;
	public Node expression;
}
