/*
 * Sprite that draws a different child node for each touch state. start sorts the children by node
 * type into idle, touched, hover and focused slots and rejects any other type. setState records
 * the state and restarts the matching node once each time that state is entered. draw picks the
 * node for the current state and falls back to lower states when a slot is empty. getBounds
 * computes the hit rectangle that centerAt later reads.
 */
package mobi.zalvabex.magiclocker.element2;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import mobi.zalvabex.magiclocker.element.Element2;
import mobi.zalvabex.magiclocker.element.ElementRegistry;
import mobi.zalvabex.magiclocker.f.a.IllegalAttributeException;
import mobi.zalvabex.magiclocker.f.a.ManifestFormatException;

import org.xml.sax.Attributes;

public class TriggerSprite extends Element2 {
	
	private ChildrenNode idleSprite;
	private SequenceNode hoverSprite;
	private CollectionNode touchedSprite;
	private GroupElement focusedSprite;
	
	/**
	 * State 0 is idle, 1 touched, 2 hover and 3 focused; any other value makes draw paint nothing.
	 */
	private int state = 0;
    private Rect bounds = new Rect();
    private Point position = new Point();
    
    /**
     * After setState is called with 0 to 3, only the flag for that state is true. These flags make
     * release run only on entry to a state, not on repeated calls with the same state.
     */
    protected boolean hoverStarted = false;
    protected boolean touchedStarted = false;
    protected boolean idleStarted = false;
	protected boolean focusedStarted = false;

	
	@Override
	public final void draw(long currentTime, @SuppressWarnings("hiding") Canvas canvas, Paint paint) {
		// Each state falls back down the chain. For example, state 3 with no focused or hover node
		// draws the touched node, or the idle node if there is no touched node either.
		if (state == 0) {
			if (idleSprite != null) {
				idleSprite.draw(currentTime, canvas, paint);
			}
		} else if (state == 1) {
			if (touchedSprite != null) {
				touchedSprite.draw(currentTime, canvas, paint);
			} else {
				if (idleSprite != null) {
					idleSprite.draw(currentTime, canvas, paint);
				}
			}
		} else if (state == 2) { 
			if (hoverSprite != null) {
				hoverSprite.draw(currentTime, canvas, paint);
			} else {
				if (touchedSprite != null) {
					touchedSprite.draw(currentTime, canvas, paint);
				} else {
					if (idleSprite != null) {
						idleSprite.draw(currentTime, canvas, paint);
					}
				}
			}
		} else if (state == 3) {
			if (focusedSprite != null) {
				focusedSprite.draw(currentTime, canvas, paint);
			} else {
				if (hoverSprite != null) {
					hoverSprite.draw(currentTime, canvas, paint);
				} else {
					if (touchedSprite != null) {
						touchedSprite.draw(currentTime, canvas, paint);
					} else {
						if (idleSprite != null) {
							idleSprite.draw(currentTime, canvas, paint);
						}
					}
				}
			}
		}
	}

	@Override
	public final void parseAttributes(Attributes attrs)
			throws IllegalAttributeException {
		super.parseAttributes(attrs);
	}

	@Override
	public final void start() throws ManifestFormatException {
		super.start();

		// If two children have the same node type, the later one replaces the earlier one in its
		// slot; a child of any other type aborts start with the element's line number.
		for (int i = 0, N = this.children.size(); i < N; i++) {
			Element2 child = ElementRegistry.get((Integer) this.children.get(i));
            if (child instanceof ChildrenNode) {
            	this.idleSprite = (ChildrenNode) child;
            } else if (child instanceof CollectionNode) {
            	this.touchedSprite = (CollectionNode) child;
            } else if (child instanceof SequenceNode) {
            	this.hoverSprite = (SequenceNode) child;
            } else if (child instanceof GroupElement) {
            	this.focusedSprite = (GroupElement) child;
            } else {
                throw new ManifestFormatException("TriggerSprite(line:" + this.getLineNumber() + "):", "Unknown child element");
            }
		}
	}

	/**
	 * state is stored first, even for values outside 0 to 3, which change no flags and release
	 * nothing. The first setState(0) releases the idle node because every flag starts false.
	 */
	public final void setState(int newState) {
		state = newState;
		
        if (!idleStarted && newState == 0) {
        	if (idleSprite != null) {
				idleSprite.release();
			}
            idleStarted = true;
            hoverStarted = false;
            touchedStarted = false;
            focusedStarted = false;
        } else if (!touchedStarted && newState == 1) {
        	if (touchedSprite != null) {
        		touchedSprite.release();
			}
        	touchedStarted = true;
        	idleStarted = false;
        	hoverStarted = false;
        	focusedStarted = false;
        } else if (!hoverStarted && newState == 2) {
        	if (hoverSprite != null) {
				hoverSprite.release();
			}
        	hoverStarted = true;
        	touchedStarted = false;
        	idleStarted = false;
        	focusedStarted = false;
        } else if (!focusedStarted && newState == 3) {
        	if (focusedSprite != null) {
				focusedSprite.release();
			}
        	touchedStarted = false;
        	idleStarted = false;
        	hoverStarted = false;
        	focusedStarted = true;
        }
	}
	
    /**
     * Uses left, getTopPixels(), width and height, which throws NullPointerException if width or
     * height is unset. For example, left 10, top 20 and size 100x50 give (10, 20, 110, 70).
     */
    public final Rect getBounds() {
		this.bounds
				.set(left.resolve().intValue(),
						this.getTopPixels(),
						left.resolve().intValue()
								+ width.resolve()
										.intValue(),
						this.getTopPixels()
								+ height.resolve()
										.intValue());
        return this.bounds;
    }
    
    /**
     * Reads the size last stored by getBounds, so getBounds must be called first. Before that the
     * rectangle is empty and the result equals pt. With 100x50 bounds, pt (200, 300) gives (150,
     * 275).
     */
    public final Point centerAt(Point pt) {
        this.position.set(pt.x - bounds.width() / 2, pt.y - bounds.height() / 2);
        return this.position;
    }
    
    /**
     * bounds and position become null, so getBounds or centerAt after clear throws
     * NullPointerException. state and the started flags are not reset.
     */
    @Override
	public final void clear() {
		super.clear();
		this.idleSprite = null;
		this.hoverSprite = null;
		this.touchedSprite = null;
		this.focusedSprite = null;
		this.bounds = null;
		this.position = null;
	}	
}
