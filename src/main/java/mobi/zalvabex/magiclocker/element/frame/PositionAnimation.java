/*
 * Animates an x/y position from PositionFrame children. Both coordinates are interpolated linearly
 * and returned as an android.graphics.Point. The same Point instance is overwritten on every call,
 * and the same holds for the separate Point returned during the delay.
 */
package mobi.zalvabex.magiclocker.element.frame;

import android.graphics.Point;

import mobi.zalvabex.magiclocker.element.IntValue;
import mobi.zalvabex.magiclocker.f.a.IllegalAttributeException;
import mobi.zalvabex.magiclocker.f.a.ManifestFormatException;

import org.xml.sax.Attributes;

public class PositionAnimation extends FrameAnimation {
	private Point point = new Point();
	private IntValue  leftDelay, topDelay;
	private Point delayPoint = new Point();
	
	@Override
	protected final Object computeValue(Object cover, Object[] values) {
		// Slot 0 is x and slot 1 is y, as PositionFrame stores them.
		point.set((Integer)values[0], (Integer)values[1]);
		return point;
	}
	
	@Override
	protected final Object getDelayedValue() {
		// The delay position is used only when both delay_frame_left and delay_frame_top were
		// given. Otherwise interpolate returns the incoming cover during the delay.
		if(leftDelay != null && topDelay != null) {
			delayPoint.set(leftDelay.resolve().intValue(), topDelay.resolve().intValue());
			return delayPoint;
		} else {
			return null;
		}
	}
	
	public PositionAnimation() {
		super(true);
	}

	@Override
	protected final Class getFrameClass() {
		return PositionFrame.class;
	}
	
	@Override
	public final void parseAttributes(Attributes attrs) throws IllegalAttributeException{
		super.parseAttributes(attrs);
		
		String str;
		
		str = attrs.getValue("delay_frame_left");
		if(str != null){
			leftDelay = IntValue.parse(str);
		}
		str = attrs.getValue("delay_frame_top");
		if(str != null){
			topDelay = IntValue.parse(str);
		}
	}
	
	@Override
	public final void start() throws ManifestFormatException {
		super.start();
	}
	
	@Override
	protected final AnimationFrame createFrame() {
		// Default first frame at the origin (0, 0) and time 0. It is used when the first child
		// does not start at a constant 0.
		return new PositionFrame(PositionFrame.ZERO.x, PositionFrame.ZERO.y);
	}
	
	@Override
	public final void clear() {
		super.clear();
		point = null;
	}
}
