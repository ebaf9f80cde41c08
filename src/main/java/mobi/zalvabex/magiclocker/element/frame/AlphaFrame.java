/*
 * One-slot keyframe whose slot 0 is the alpha value that AlphaAnimation interpolates.
 */
package mobi.zalvabex.magiclocker.element.frame;

import mobi.zalvabex.magiclocker.element.IntValue;
import mobi.zalvabex.magiclocker.f.a.IllegalAttributeException;
import mobi.zalvabex.magiclocker.f.a.ManifestFormatException;

import org.xml.sax.Attributes;

public class AlphaFrame extends AnimationFrame {
	public AlphaFrame() {
		// Frames built in code, such as the default first frame, sit at time 0 with full alpha
		// 255.
		super(1);
		resetTime();
		try{
			values[0] = IntValue.parse(new Integer(0xFF).toString());
		} catch(IllegalAttributeException iae){
			iae.printStackTrace();
		}
	}
	
	@Override
	public final void parseAttributes(Attributes attrs) throws IllegalAttributeException{
		super.parseAttributes(attrs);
		
		String str;
		
		str = attrs.getValue("a");
		if(str != null){
			alpha = IntValue.parse(str);
		}
		// If the a attribute is absent, the inherited alpha field is used when it is non-null.
		// With neither, parsing fails for this frame.
		if(alpha != null){
			values[0] = alpha;
		} else {
			throw new IllegalAttributeException("AlphaAnimation.a(line " + getLineNumber() + "):", "no value");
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
