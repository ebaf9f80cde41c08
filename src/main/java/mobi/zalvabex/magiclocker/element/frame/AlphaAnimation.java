/*
 * Animates one integer per keyframe, taken from AlphaFrame children, and returns it as an Integer.
 * FrameAnimation handles the timing and linear interpolation. This class supplies the frame type,
 * a default first frame and an optional value that is returned while the start delay runs.
 */
package mobi.zalvabex.magiclocker.element.frame;

import mobi.zalvabex.magiclocker.element.IntValue;
import mobi.zalvabex.magiclocker.f.a.IllegalAttributeException;
import mobi.zalvabex.magiclocker.f.a.ManifestFormatException;

import org.xml.sax.Attributes;

public class AlphaAnimation extends FrameAnimation {
	/**
	 * Optional value read from delay_frame; while the start delay runs, interpolate returns its
	 * resolved result.
	 */
	private IntValue delayFrame;

	@Override
	protected final Object computeValue(Object cover, Object[] values) {
		// In elementwise mode, slot 0 already holds the interpolated integer that FrameAnimation
		// produced.
		Object v = values[0];
		return (Integer) v;
	}

	@Override
	protected final Object getDelayedValue() {
		if (delayFrame != null) {
			return delayFrame.resolve();
		} else {
			return null;
		}
	}

	public AlphaAnimation() {
		super(true);
	}

	@Override
	protected final Class getFrameClass() {
		return AlphaFrame.class;
	}

	@Override
	public final void parseAttributes(Attributes attrs)throws IllegalAttributeException {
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
		return new AlphaFrame();
	}

	@Override
	public final void clear() {
		super.clear();
	}
}
