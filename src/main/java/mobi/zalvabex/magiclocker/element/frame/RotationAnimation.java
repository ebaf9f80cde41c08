/*
 * Animates a single angle from RotationFrame children and returns the interpolated Integer for the
 * current time. While the start delay runs, the optional delay_frame value is returned instead, or
 * the incoming cover if there is none.
 */
package mobi.zalvabex.magiclocker.element.frame;

import mobi.zalvabex.magiclocker.element.IntValue;
import mobi.zalvabex.magiclocker.f.a.IllegalAttributeException;
import mobi.zalvabex.magiclocker.f.a.ManifestFormatException;

import org.xml.sax.Attributes;

public class RotationAnimation extends FrameAnimation {
	private IntValue delayFrame;

	@Override
	protected final Object computeValue(Object cover, Object[] values) {
		Object c = cover;
		c = ((Integer) c).intValue();

		Object v = values[0];
		v = ((Integer) v).intValue();

		// The result is slot 0 alone, the angle that FrameAnimation interpolated.
		return v;
	}

	@Override
	protected final Object getDelayedValue() {
		if (delayFrame != null) {
			return delayFrame.resolve();
		} else
			return null;
	}

	public RotationAnimation() {
		super(true);
	}

	@Override
	protected final Class getFrameClass() {
		return RotationFrame.class;
	}
	
	@Override
	public final void parseAttributes(Attributes attrs) throws IllegalAttributeException{
		super.parseAttributes(attrs);
		
		String str;
		
		str = attrs.getValue("delay_frame");
		if (str != null) {
			delayFrame = IntValue.parse(str);
		}
	}
	
	@Override
	public final void start() throws ManifestFormatException {
		super.start();
	}
	
	@Override
	protected final AnimationFrame createFrame() {
		// Default first frame: angle 0 at time 0.
		return new RotationFrame();
	}

	@Override
	public final void clear() {
		super.clear();
	}

}
