/*
 * Holds a mask bitmap and its placement, rotation and blend mode for the image node that lists it
 * among its children; the layer draws nothing itself. parseAttributes stores the raw attribute
 * values, start formats align and mode into alignName and modeName and finds a position animation
 * among the children, and update loads the mask bitmap from the theme. The image node reads these
 * public fields and calls computeOffset each frame to place the mask, so start and update must
 * have run before that call.
 */
package mobi.zalvabex.magiclocker.element2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import java.util.List;

import mobi.zalvabex.magiclocker.MagicLockerApplication;
import mobi.zalvabex.magiclocker.element.Element2;
import mobi.zalvabex.magiclocker.element.ElementRegistry;
import mobi.zalvabex.magiclocker.element.FormattedText;
import mobi.zalvabex.magiclocker.element.IntValue;
import mobi.zalvabex.magiclocker.element.frame.PositionAnimation;
import mobi.zalvabex.magiclocker.f.a.IllegalAttributeException;
import mobi.zalvabex.magiclocker.f.a.ManifestFormatException;

import org.xml.sax.Attributes;

public class BlendLayer extends Element2 {
	public Bitmap bitmap;
	protected IntValue centerX;
	protected IntValue centerY;
	protected FormattedText maskAlign;
	public IntValue angle;
	public String alignName;
	protected FormattedText mode;
	public String modeName;
	/**
	 * Last PositionAnimation child found by start; when null, computeOffset uses only left and
	 * top.
	 */
	private PositionAnimation childAnimator;
	/**
	 * Scratch point reset to (0,0) and handed to the animation on every computeOffset call instead
	 * of allocating a new one.
	 */
	private Point offsetPoint = new Point();
	private Integer offsetX = 0;
	private Integer offsetY = 0;

	/**
	 * Draws nothing: the image node that owns this layer draws the mask bitmap using the fields
	 * here.
	 */
	@Override
	public final void draw(long elapsedMillis, Canvas canvas, Paint paint) {
	}

	public final IntValue getCenterX() {
		return centerX;
	}

	public final IntValue getCenterY() {
		return centerY;
	}

	/**
	 * Writes the mask offset for the given time into the caller's point: resolved left and top,
	 * plus the animated offset when a position animation exists. For example left 10, top 20 and
	 * an animated offset of (5, -3) give (15, 17).
	 */
	public final void computeOffset(long elapsedMillis, Point point) {
		offsetX = getLeft().resolve();
		offsetY = getTop().resolve();
		if (childAnimator != null) {
			offsetPoint.set(0, 0);
			Point offset = (Point) childAnimator.interpolate(elapsedMillis,
					offsetPoint);
			offsetX += offset.x;
			offsetY += offset.y;
		}
		point.x = offsetX;
		point.y = offsetY;
	}

	@Override
	public final void parseAttributes(Attributes attributes)
			throws IllegalAttributeException {
		super.parseAttributes(attributes);
		String temp = attributes.getValue("centerX");
		if (temp != null) {
			centerX = IntValue.parse(temp);
		}

		temp = attributes.getValue("centerY");
		if (temp != null) {
			centerY = IntValue.parse(temp);
		}

		// The "align" value is kept as maskAlign, and start() formats it and mode once. Later changes
		// to their values are not seen while drawing.
		temp = attributes.getValue("align");
		if (temp != null) {
			maskAlign = FormattedText.create(temp, null);
		}

		temp = attributes.getValue("angle");
		if (temp != null) {
			angle = IntValue.parse(temp);
		}

		temp = attributes.getValue("mode");
		if (temp != null) {
			mode = FormattedText.create(temp, null);
		}
	}

	@Override
	public final void start() throws ManifestFormatException {
		super.start();
		if (maskAlign != null) {
			alignName = maskAlign.format();
		}
		if (mode != null) {
			modeName = mode.format();
		}

		// pick up the position animation that moves the layer
		List children = this.children;
		int size = children.size();
		// If several position animations are children, the last one in child order wins.
		for (int i = 0; i < size; i++) {
			Element2 element = ElementRegistry.get(((Integer) children.get(i)).intValue());
			if (element instanceof PositionAnimation) {
				childAnimator = (PositionAnimation) element;
			}
		}
	}

	@Override
	public final void clear() {
		// Once the bitmap is dropped, the image node skips masking until update loads a new one.
		super.clear();
		bitmap = null;
		centerX = null;
		centerY = null;
		maskAlign = null;
		alignName = null;
		angle = null;

		modeName = null;
		mode = null;
		childAnimator = null;

	}

	@Override
	public final void update() {
		super.update();

		// Reloads the mask from the theme slot for the formatted src and this element's index on
		// every update; without src the previous bitmap is kept.
		if (src != null) {
			bitmap = MagicLockerApplication.getInstance().getThemeManager()
					.loadSlotBitmap(src.format(), index);
		}
	}
}
