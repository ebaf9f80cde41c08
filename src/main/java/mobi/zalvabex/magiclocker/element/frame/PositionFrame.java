/*
 * Two-slot keyframe for PositionAnimation: slot 0 is x and slot 1 is y.
 */
package mobi.zalvabex.magiclocker.element.frame;

import android.graphics.Point;

import mobi.zalvabex.magiclocker.element.IntValue;
import mobi.zalvabex.magiclocker.f.a.IllegalAttributeException;
import mobi.zalvabex.magiclocker.f.a.ManifestFormatException;

import org.xml.sax.Attributes;

public class PositionFrame extends AnimationFrame {
	public static final Point ZERO = new Point(0, 0);
	
	/**
	 * The slots stay empty until parseAttributes fills them from left and top.
	 */
	public PositionFrame(){
		super(2);
	}
	
	public PositionFrame(int x, int y) {
		super(2);
		// Frames built from coordinates are placed at time 0, so they can serve as the default
		// first frame.
		resetTime();
		try{
			values[0] = IntValue.parse(new Integer(x).toString());
			values[1] = IntValue.parse(new Integer(y).toString());
		} catch(IllegalAttributeException iae){
			iae.printStackTrace();
		}
	}
	
	@Override
	public final void parseAttributes(Attributes attrs) throws IllegalAttributeException{
		super.parseAttributes(attrs);
		
		// left and top are inherited fields filled by the superclass parse. Both are required, and
		// a frame missing either one aborts parsing.
		if(left != null && top != null){
			values[0] = left;
			values[1] = top;
		} else {
			throw new IllegalAttributeException("PositionAnimation.Position", "missed value x or y");
		}
	}
	
	@Override
	public final void start() throws ManifestFormatException {
		super.start();
	}
	
	@Override
	public final void clear(){
		super.clear();
	}
}
