/*
 * Describes a straight path between two points given as position frames relative to the node's own
 * left and top; it draws nothing. Points come from the four-value constructor or from exactly two
 * PositionFrame children collected in start, the first child being the start and the second the
 * end. getStartPoint and getEndPoint resolve the values on every call, and isClosed compares the
 * two.
 */
package mobi.zalvabex.magiclocker.element2;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import java.util.List;

import mobi.zalvabex.magiclocker.element.Element2;
import mobi.zalvabex.magiclocker.element.ElementRegistry;
import mobi.zalvabex.magiclocker.element.IntValue;
import mobi.zalvabex.magiclocker.element.frame.PositionFrame;
import mobi.zalvabex.magiclocker.f.a.IllegalAttributeException;
import mobi.zalvabex.magiclocker.f.a.ManifestFormatException;

import org.xml.sax.Attributes;

public class PathNode extends Element2 {
	private IntValue tolerance;
	private PositionFrame startPosition;
	private PositionFrame endPosition;

	public PathNode() {
	}

	public PathNode(IntValue startX, IntValue startY, IntValue endX,
			IntValue endY) {
		startPosition = new PositionFrame();
		startPosition.setLeft(startX);
		startPosition.setTop(startY);

		endPosition = new PositionFrame();
		endPosition.setLeft(endX);
		endPosition.setTop(endY);
	}

    @Override
	public final void draw(long elapsedMillis, Canvas canvas, Paint paint) {
        // noops
    }

    @Override
	public final void parseAttributes(Attributes attributes)
			throws IllegalAttributeException {
		super.parseAttributes(attributes);

		String temp = attributes.getValue("tolerance");
		if (temp != null) {
			tolerance = IntValue.parse(temp);
		}
	}

	@Override
	public final void start() throws ManifestFormatException {
		super.start();
		List children = this.children;
		int size = children.size();
		for (int i = 0; i < size; i++) {
			Element2 element = ElementRegistry.get(((Integer) children.get(i)).intValue());
			// Start fails with ManifestFormatException on any child that is not a PositionFrame,
			// on a third frame, or when fewer than two frames are found.
			if (!(element instanceof PositionFrame)) {
				throw new ManifestFormatException("endpoint",
						"Unknown child element");
			}

			if (startPosition == null) {
				startPosition = (PositionFrame) element;
			} else if (endPosition == null) {
				endPosition = (PositionFrame) element;
			} else {
				throw new ManifestFormatException(
						"endpoint",
						"The PATH element just allows two POSITION elements.");
			}
		}
		if (startPosition == null || endPosition == null) {
			throw new ManifestFormatException("endpoint",
					"The PATH element must has two POSITION elements.");
		}
	}

	/**
	 * Compares exact resolved coordinates, so ends one pixel apart count as open.
	 */
	public final boolean isClosed() {
		return getStartPoint().x == getEndPoint().x
				&& getStartPoint().y == getEndPoint().y;
	}

	/**
	 * Adds the frame's offsets to the node origin; e.g. node left 100 and frame left 20 give x
	 * 120. A new Point is returned on each call.
	 */
	public final Point getStartPoint() {
		Point point = new Point();
		point.x = getOriginX() + startPosition.getLeft().resolve();
		point.y = getTopPixels() + startPosition.getTop().resolve();
		return point;
	}

	public final Point getEndPoint() {
		Point point = new Point();
		point.x = getOriginX() + endPosition.getLeft().resolve();
		point.y = getTopPixels() + endPosition.getTop().resolve();
		return point;
	}

	/**
	 * Node left is optional; without it points are measured from x 0.
	 */
	private int getOriginX() {
		return left != null ? left.resolve() : 0;
	}

	@Override
	public final void clear() {
		super.clear();
		tolerance = null;
		startPosition = null;
		endPosition = null;
	}
}
