/*
 * Animates width and height from ScaleFrame children and returns them as the x and y of a reused
 * android.graphics.Point. During the start delay it returns a second reused Point, built from
 * delay_frame_width and delay_frame_height when both are given. Otherwise the incoming cover is
 * returned.
 */
package mobi.zalvabex.magiclocker.element.frame;

import android.graphics.Matrix;
import android.graphics.Point;

import mobi.zalvabex.magiclocker.element.IntValue;
import mobi.zalvabex.magiclocker.f.a.IllegalAttributeException;
import mobi.zalvabex.magiclocker.f.a.ManifestFormatException;

import org.xml.sax.Attributes;

public class ScaleAnimation extends FrameAnimation {
	Matrix matrix = new Matrix();
	private IntValue widthDelay, heightDelay;
	private Point delayScale = new Point();
	Point scale = new Point();

	@Override
	protected final Object computeValue(Object cover, Object[] values) {
		// Slot 0 is width and slot 1 is height, as ScaleFrame stores them. The returned Point is
		// overwritten on the next call.
		int w = ((Integer)values[0]).intValue();
		int h = ((Integer)values[1]).intValue();
		scale.x = w;
		scale.y = h;
		return scale;
	}

	@Override
	protected final Object getDelayedValue() {
		// Both delay sizes are needed; with only one set, the delay falls back to the cover.
		if (widthDelay != null && heightDelay != null) {
			delayScale.set(widthDelay.resolve().intValue(), heightDelay
					.resolve().intValue());
			return delayScale;
		} else {
			return null;
		}
	}

	public ScaleAnimation() {
		super(true);
	}

	@Override
	protected final Class getFrameClass() {
		return ScaleFrame.class;
	}
	
	@Override
	public final void parseAttributes(Attributes attrs) throws IllegalAttributeException{
		super.parseAttributes(attrs);
		
		String str;
		
		str = attrs.getValue("delay_frame_width");
		if(str != null){
			widthDelay = IntValue.parse(str);
		}
		str = attrs.getValue("delay_frame_height");
		if(str != null){
			heightDelay = IntValue.parse(str);
		}
	}
	
	@Override
	public final void start() throws ManifestFormatException {
		super.start();
	}
	
	@Override
	protected final AnimationFrame createFrame() {
		// Default first frame: width and height 0 at time 0.
		return new ScaleFrame();
	}

	@Override
	public final void clear() {
		super.clear();
		matrix = null;
		scale = null;
	}
}
