/*
 * Base keyframe that holds a fixed number of Value slots and a time expression. On each update it
 * resolves that expression into duration, which FrameAnimation compares with elapsed time.
 * Subclasses fill the slots while parsing, or in constructors that place the frame at time 0. It
 * never draws anything itself.
 */
package mobi.zalvabex.magiclocker.element.frame;

import android.graphics.Canvas;
import android.graphics.Paint;

import mobi.zalvabex.magiclocker.element.Element2;
import mobi.zalvabex.magiclocker.element.IntConstant;
import mobi.zalvabex.magiclocker.element.IntValue;
import mobi.zalvabex.magiclocker.element.Value;
import mobi.zalvabex.magiclocker.f.a.IllegalAttributeException;
import mobi.zalvabex.magiclocker.f.a.ManifestFormatException;

import org.xml.sax.Attributes;

public class AnimationFrame extends Element2 {
	/**
	 * Time point of this frame on the animation's elapsed-time axis, refreshed by update.
	 * FrameAnimation treats -1 as the final frame.
	 */
	private int duration = 0;
	protected IntValue time = null;
	protected Value[] values;
	private final int frameCount;
	protected AnimationFrame(int frameCount){
		this.frameCount = frameCount;
		// One slot per animated component. Every slot must be filled before FrameAnimation reads
		// them, or unwrapping them fails.
		values = new Value[frameCount];
	}
	
	@Override
	public void start() throws ManifestFormatException {
		super.start();
	}
	
	@Override
	public final void draw(long time, Canvas canvas, Paint paint) {
	}

	@Override
	public void parseAttributes(Attributes attrs) throws IllegalAttributeException{
		super.parseAttributes(attrs);
		
		String str;
		
		str = attrs.getValue("time");
		if (str != null) {
			this.time = IntValue.parse(str);
		}
	}
	
	@Override
	public void clear(){
		super.clear();
	}
	
	@Override
	public final void update() {
		super.update();
		if(time != null) {
			// Resolved on every update rather than once, so duration follows the current value of
			// the time expression. A frame without time counts as time 0.
			duration = time.resolve().intValue();
		} else {
			duration = 0;
		}
	}
	final public void resetTime(){
		try{
			time = IntValue.parse(String.valueOf(0));
		} catch(IllegalAttributeException iae){
			iae.printStackTrace();
		}
	}
	final public int getDuration() {
		return duration;
	}
	final public Value[] getValues(){
		return values;
	}
	final public int getFrameCount(){
		return frameCount;
	}
	final public boolean isTimeZero(){
		// Only a constant 0 counts. A non-constant expression returns false even if it evaluates
		// to 0, which makes FrameAnimation prepend a default frame.
		if(time instanceof IntConstant){
			return ((IntConstant)time).resolve().intValue() == 0;
		} else {
			return false;
		}
	}
}
