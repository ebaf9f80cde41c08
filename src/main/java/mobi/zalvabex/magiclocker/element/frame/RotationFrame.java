/*
 * One-slot keyframe whose slot 0 holds the angle for RotationAnimation.
 */
package mobi.zalvabex.magiclocker.element.frame;

import mobi.zalvabex.magiclocker.element.IntValue;
import mobi.zalvabex.magiclocker.f.a.IllegalAttributeException;
import mobi.zalvabex.magiclocker.f.a.ManifestFormatException;

import org.xml.sax.Attributes;

public class RotationFrame extends AnimationFrame {
	public IntValue angle;
	public RotationFrame() {
		super(1);
		// Built-in frames sit at time 0 with angle 0.
		resetTime();
		try {
			values[0] = IntValue.parse(new Integer(0).toString());
		} catch (IllegalAttributeException iae) {
			iae.printStackTrace();
		}
	}

	@Override
	public final void parseAttributes(Attributes attrs) throws IllegalAttributeException{
		super.parseAttributes(attrs);
		
		String str;
		
		str = attrs.getValue("angle");
		// Unlike AlphaFrame, there is no inherited fallback here: a frame without an angle
		// attribute is rejected.
		if(str == null){
			throw new IllegalAttributeException("RotationAnimation.a(line " + getLineNumber() + "):", "no value");
		}
		angle = IntValue.parse(str);
		values[0] = angle;
	}
	
	@Override
	public final void start() throws ManifestFormatException {
		super.start();
	}
	
	@Override
	public final void clear(){
		super.clear();
		angle = null;
	}
	
	

}
