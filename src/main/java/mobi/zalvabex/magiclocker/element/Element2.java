/*
 * Base of every scene element built from the layout markup: parseAttributes turns XML attributes
 * into values that are resolved later, and the tree is kept as registry indexes in children rather
 * than as object references. start, update, release and clear each act on the element and then
 * recurse through ElementRegistry into every child, so children must be registered before these
 * calls reach them.
 */
package mobi.zalvabex.magiclocker.element;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;

import mobi.zalvabex.magiclocker.DataCenter;
import mobi.zalvabex.magiclocker.f.a.IllegalAttributeException;
import mobi.zalvabex.magiclocker.f.a.ManifestFormatException;

import org.xml.sax.Attributes;

public abstract class Element2 {
	protected IntValue left;
	protected IntValue top;
	protected IntValue alpha;
	protected IntValue width;
	protected IntValue height;
	/**
	 * Stays -1 until setParentIndex gives it another element's registry index.
	 */
	protected int parentIndex = -1;
	protected FormattedText src;
	/**
	 * Holds Integer registry indexes of child elements, resolved through ElementRegistry.get on
	 * every traversal.
	 */
	protected ArrayList children = new ArrayList();
	protected Integer category;
	protected FormattedText align;
	/**
	 * Milliseconds between frames; stays 35 unless an fps attribute is present, in which case
	 * start replaces it with 1000 / fps.
	 */
	protected long frameDelay = 35;
	protected IntValue size;
	private IntValue fps;
	private long lineNumber;
	protected int index;
	private long lastTime = 0;
	
	public abstract void draw(long now, Canvas canvas, Paint paint);
	
	public final IntValue getLeft() {
		return left;
	}
	public final void setLeft(IntValue leftEx) {
		left = leftEx;
	}
	public final IntValue getTop() {
		return top;
	}
	public final void setTop(IntValue topEx) {
		top = topEx;
	}	
	/**
	 * A missing top counts as 0; e.g. top 100 with a status bar of 25 gives 75, and no top gives
	 * -25.
	 */
	public final int getTopPixels() {
		return (top == null ? 0 : top.resolve()) - DataCenter.statusBarHeight;
	}
	public final FormattedText getSrc() {
		return src;
	}
	public final IntValue getWidth() {
		return width;
	}
	public final IntValue getHeight() {
		return height;
	}
	public final int getIndex() {
		return index;
	}
	public final void setIndex(int index) {
		this.index = index;
	}
	public final void setParentIndex(int index) {
		parentIndex = index;
	}
	public final void addChild(int index) {
		children.add(index);
	}
	
	/**
	 * Only attributes that are present overwrite fields, so earlier values survive when an
	 * attribute is absent.
	 */
	public void parseAttributes(Attributes attrs) throws IllegalAttributeException {
		String expr;		
		expr = attrs.getValue("left");
		if (expr != null) {
			left = IntValue.parse(expr);
		}
		expr = attrs.getValue("top");
		if (expr != null) {
			top = IntValue.parse(expr);
		}
		expr = attrs.getValue("width");
		if (expr != null) {
			width = IntValue.parse(expr);
		}
		expr = attrs.getValue("height");
		if (expr != null) {
			height = IntValue.parse(expr);
		}
		expr = attrs.getValue("alpha");
		if (expr != null) {
			alpha = IntValue.parse(expr);
		}
		expr = attrs.getValue("size");
		if (expr != null) {
			size = IntValue.parse(expr);
		}
		expr = attrs.getValue("src");
		if (expr != null) {
			src = FormattedText.create(expr, attrs.getValue("args"));
		}
		expr = attrs.getValue("align");
		if (expr != null) {
			align = FormattedText.create(expr , null);
		}
		// Unknown category names map to 0, which isVisible compares with battery_state like any
		// other value.
		expr = attrs.getValue("category");
		if (expr != null) {
			if (expr.equalsIgnoreCase("charging")) {
				category = 1;
			} else if (expr.equalsIgnoreCase("batterylow")) {
				category = 2;
			} else if (expr.equalsIgnoreCase("batteryfull")) {
				category = 3;
			} else {
				category = 0;
			}
		}
		expr = attrs.getValue("fps");
		if (expr != null) {
			fps = IntValue.parse(expr);
		}
	}
	
	/**
	 * Elements without a category always show; otherwise the current battery_state must equal the
	 * category, and a missing state hides the element.
	 */
	public final boolean isVisible() {
		if (category == null) return true;
		Integer stateO = (Integer)DataCenter.valueMap.get("battery_state");
		return stateO != null && stateO.equals(category);
	}	
	
	public void start() throws ManifestFormatException {
		if (fps != null) {
			// Integer division: fps 20 gives 50 ms and fps 30 gives 33 ms; fps above 1000 gives 0,
			// and fps 0 throws ArithmeticException.
			frameDelay = 1000 / fps.resolve().intValue();
		}
		
		lastTime = System.currentTimeMillis();

		final ArrayList frames = children;		
		for (int i = 0, n = frames.size(); i < n; i++) {
			Integer index = (Integer)frames.get(i);
			Element2 e = ElementRegistry.get(index.intValue());
			e.start();
		}
	}
	
	/**
	 * Children are cleared depth-first before the list is emptied, because their indexes are gone
	 * afterwards; category, fps and frameDelay are kept.
	 */
	public void clear() {
		final ArrayList frames = children;
		int N = frames.size();
		for (int i = 0; i < N; i++) {
			Integer index = (Integer)frames.get(i);
			ElementRegistry.get(index.intValue()).clear();
		}
		frames.clear();
		
		left = null;
		top = null;
		src = null;
		alpha = null;
		size = null;
		width = null;
		height = null;
		align = null;
	}
	
	public void update() {
		if (children.size() > 0) {
			final ArrayList frames = children;
			int N = frames.size();
			for (int i = 0; i < N; i++) {
				Integer index = (Integer)frames.get(i);
				ElementRegistry.get(index.intValue()).update();
			}
		}
	}
	
	public void release() {
		if (children.size() > 0) {
			for (Object o : children) {
				Integer index = (Integer)o;
				ElementRegistry.get(index.intValue()).release();
			}
		}
	}
	
	public final void setLineNumber(long lineNumber) {
		this.lineNumber = lineNumber;
	}
	public final long getLineNumber() {
		return lineNumber;
	}
}
