/*
 * Drives keyframe animation. start collects the child frames from ElementRegistry and makes sure a
 * frame sits at time 0. Each interpolate call then maps a clock time to a value, using
 * AnimationState for timing. Subclasses pick the frame type, build the returned object in
 * computeValue and may supply a value for the start delay. In elementwise mode the slot values are
 * unwrapped and interpolated linearly; otherwise the previous frame's Value objects pass through
 * unchanged, giving step changes.
 */
package mobi.zalvabex.magiclocker.element.frame;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

import mobi.zalvabex.magiclocker.element.Element2;
import mobi.zalvabex.magiclocker.element.ElementRegistry;
import mobi.zalvabex.magiclocker.element.IntValue;
import mobi.zalvabex.magiclocker.element.Value;
import mobi.zalvabex.magiclocker.f.a.IllegalAttributeException;
import mobi.zalvabex.magiclocker.f.a.ManifestFormatException;

import org.xml.sax.Attributes;

public abstract class FrameAnimation extends Element2 {
	AnimationState state = new AnimationState(this);
	protected IntValue delay;

	protected abstract Class getFrameClass();
	protected abstract Object computeValue(Object cover, Object[] values);
	protected abstract Object getDelayedValue();
	protected abstract AnimationFrame createFrame();
	
	/**
	 * Keyframes in child order, with an optional default frame inserted at index 0.
	 */
	List frames = new ArrayList();
	final private boolean elementwise;
	/**
	 * Scratch array reused by every interpolate call; six slots cover Rotate3DFrame, the widest
	 * frame. Its contents are overwritten on each call.
	 */
	Object[] values = new Object[6];

	public FrameAnimation(boolean elementwise) {
		this.elementwise = elementwise;
	}

	@Override
	public void start() throws ManifestFormatException {
		super.start();
		List l = children;
		Object o;
		for (int i = 0, size = l.size(); i < size; i++) {
			// Children are stored as registry ids. Any child that is not the subclass's frame type
			// aborts start.
			o = ElementRegistry.get(((Integer) l.get(i)).intValue());
			if (getFrameClass().isInstance(o)) {
				frames.add((AnimationFrame)o);
			} else {
				throw new ManifestFormatException(getFrameClass().toString() + "(line " + getLineNumber() + "):", "unkown child element");
			}
		}
		if (frames.size() == 0) {
			throw new ManifestFormatException(getFrameClass().toString() + "(line " + getLineNumber() + "):", "Doesn't include any related element.");
		} 

		// make sure the animation starts with a frame at time 0
		if(!((AnimationFrame)frames.get(0)).isTimeZero()){
			// Every child was added above, so children is non-empty here. That means createFrame
			// is only called when children exist.
			frames.add(0, createFrame());
		}
	}

	@Override
	public final void draw(long time, Canvas canvas, Paint paint) {
	}

	public final Object interpolate(long time, Object cover) {
		// Once the final frame has been reached, the cached result is returned for every later
		// time until release.
		if (state.running == false) {
			cover = state.result;
		} else {
			if (delay != null) {
				// The first call inside the delay records when the delay began.
				if (state.delayStart == 0l) {
					state.delayStart = time;
				}
				// While the delay runs, the subclass's delayed value is returned, or the incoming
				// cover if it has none. The keyframe clock starts only after the delay has passed.
				if (((time - state.delayStart) < delay.resolve()
						.intValue())) {
					Object result;
					if (null != (result = getDelayedValue())) {
						return result;
					} else {
						return (cover);
					}
				}
			}
			// First call after the delay: this time becomes the cycle origin, and frame 0's values
			// are returned directly.
			if (state.startTime == 0l) {
				state.startTime = time;
				Value[] elems = ((AnimationFrame) frames.get(0)).getValues();
				if (elementwise) {
					for (int j = 0, length = elems.length; j < length; j++) {
						values[j] = elems[j].getValue();
					}
				} else {
					for (int j = 0, length = elems.length; j < length; j++) {
						values[j] = elems[j];
					}
				}
				cover = computeValue(cover, values);
				return cover;
			}
			AnimationFrame prevFrame, nextFrame;
			// From here, time is the time elapsed since the cycle origin. Frame durations are
			// absolute points on that axis, not gaps between frames.
			time = time - state.startTime;
			long tprev, tnext;
			for (int i = 1; i < frames.size(); i++) {
				prevFrame = (AnimationFrame) frames.get(i - 1);
				nextFrame = (AnimationFrame) frames.get(i);
				tprev = prevFrame.getDuration();
				tnext = nextFrame.getDuration();
				// The first frame whose time point is at or after the elapsed time brackets it
				// together with its predecessor.
				if (time <= tnext) {
					if (elementwise) {
						// linear interpolation between the previous and the next frame
						Value[] prevValues = prevFrame.getValues();
						Value[] nextValues = nextFrame.getValues();
						for (int j = 0, length = prevValues.length; j < length; j++) {
							// Equals next + (prev − next)(t − tnext)/(tprev − tnext), computed in
							// long and truncated. Example: prev 0 at 0, next 255 at 1000, t 250
							// gives 191250 / −1000 = −191, and adding 255 gives 64.
							values[j] = (int) (  ((Integer)prevValues[j].getValue() * (time - tnext) - (Integer)nextValues[j].getValue() * (time - tnext)) / (tprev - tnext)
									+ (Integer)nextValues[j].getValue());
						}
						cover = computeValue(cover, values);
						break;
					} else {
						// Non-elementwise values stay on the previous frame until the next frame's
						// time point is passed.
						cover = computeValue(cover, prevFrame.getValues());
						break;
					}
				} else {
					// a duration of -1 marks the final frame: stop and keep its value
					if (tnext == -1) {
						// Marking the state as stopped makes every later call return state.result
						// without interpolating.
						state.running = false;
						Value[] elems = nextFrame.getValues();
						if (elementwise) {
							for (int j = 0, length = elems.length; j < length; j++) {
								values[j] = elems[j].getValue();
							}
						} else {
							for (int j = 0, length = elems.length; j < length; j++) {
								values[j] = elems[j];
							}
						}
						state.result = computeValue(cover, values);
						cover = state.result;
						break;
					} else {
						// past the last frame: restart from the beginning
						if (i == (frames.size() - 1)) {
							// Example: with frames at 0, 500 and 1000 and t 1200, startTime
							// advances by 1000 and t becomes 200. The next pass then finds t
							// between 0 and 500.
							state.startTime += tnext;
							// i becomes 1 after the loop increment, and the overshoot past the
							// last frame carries into the new cycle and its start time.
							i = 0;
							time = time - tnext;
						}
					}
				}
			}
		}
		return cover;
	}

	@Override
	public void clear() {
		super.clear();
		// After clear, state and values are null, so interpolate and release must not be called
		// again.
		state = null;
		frames.clear();
		values = null;
	}
	
	@Override
	public void parseAttributes(Attributes attrs) throws IllegalAttributeException{
		super.parseAttributes(attrs);
		
		String str;
		
		str = attrs.getValue("delay");
		if (str != null) {
			delay = IntValue.parse(str);
		}
	}

	@Override
	public final void release(){
		super.release();
		// Resets playback to its not-started state, so the delay and the first cycle run again on
		// the next interpolate.
		state.result = null;
		state.running = true;
		state.startTime = 0l;
		state.delayStart = 0l;
	}
}
