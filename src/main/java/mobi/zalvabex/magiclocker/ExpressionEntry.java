package mobi.zalvabex.magiclocker;

import a.a.a.k;

// 用于暂存解析后可被执行的表达式
public final class ExpressionEntry{
	/**
	 * The normalized expression text, without any "$", which also serves as its key in
	 * keyIndexMap.
	 */
	public String name;
	public k expression;
}
