/*
 * Two-slot keyframe for ScaleAnimation: slot 0 is width and slot 1 is height.
 */
package mobi.zalvabex.magiclocker.element.frame;

import mobi.zalvabex.magiclocker.element.IntValue;
import mobi.zalvabex.magiclocker.f.a.IllegalAttributeException;
import mobi.zalvabex.magiclocker.f.a.ManifestFormatException;

import org.xml.sax.Attributes;

public class ScaleFrame extends AnimationFrame {
	public ScaleFrame() {
		super(2);
		// Built-in frames sit at time 0 with both sizes 0.
		resetTime();
		try{
			values[0] = IntValue.parse(new Integer(0).toString());
			values[1] = IntValue.parse(new Integer(0).toString());
		} catch(IllegalAttributeException iae){
			iae.printStackTrace();
		}
	}
	
	@Override
	public final void parseAttributes(Attributes attrs) throws IllegalAttributeException{
		super.parseAttributes(attrs);
		// The size comes from the inherited width and height accessors, read after the superclass
		// parse has run.
		values[0] = getWidth();
		values[1] = getHeight();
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
