/*
 * Base for attribute values holding the raw expression; subclasses resolve it in getValue.
 */
package mobi.zalvabex.magiclocker.element;

public abstract class Value {
	protected String value = null;
	
	public Value(String value) {
		this.value = value;
	}
	
	public abstract Object getValue();
}
