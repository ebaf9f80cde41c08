/*
 * Six-slot keyframe for Rotate3DAnimation, holding rotation degrees and depths per axis. Frames
 * from the manifest read all six from attributes. The Transform3D constructor instead copies a
 * transform's fields into values at time 0, for use as the default first frame.
 */
package mobi.zalvabex.magiclocker.element.frame;

import mobi.zalvabex.magiclocker.element.IntValue;
import mobi.zalvabex.magiclocker.element.Transform3D;
import mobi.zalvabex.magiclocker.f.a.IllegalAttributeException;
import mobi.zalvabex.magiclocker.f.a.ManifestFormatException;

import org.xml.sax.Attributes;

public class Rotate3DFrame extends AnimationFrame{
	private IntValue xDepth;
	private IntValue yDepth;
	private IntValue zDepth;
	private IntValue xDegree;
	private IntValue yDegree;
	private IntValue zDegree;
	
	/**
	 * Source of the default first frame. Its fields are read each time a default frame is built,
	 * so changing it changes later defaults.
	 */
	public static final Transform3D DEFAULT_VALUES = new Transform3D();
	
	public Rotate3DFrame(){
		super(6);
	}
	
	public Rotate3DFrame(Transform3D transform){
		super(6);
		resetTime();
		try{
			// Each field is converted through its decimal string. Slots 0–2 hold the x, y and z
			// degrees, and slots 3–5 the x, y and z depths.
			values[0] = IntValue.parse(new Integer(transform.xDegree).toString());
			values[1] = IntValue.parse(new Integer(transform.yDegree).toString());
			values[2] = IntValue.parse(new Integer(transform.zDegree).toString());
			values[3] = IntValue.parse(new Integer(transform.xDepth).toString());
			values[4] = IntValue.parse(new Integer(transform.yDepth).toString());
			values[5] = IntValue.parse(new Integer(transform.zDepth).toString());
		} catch(IllegalAttributeException iae){
			iae.printStackTrace();
		}
	}
	
	@Override
	public final void parseAttributes(Attributes attrs) throws IllegalAttributeException{
		super.parseAttributes(attrs);
		
		String str;
		
		// Attributes are looked up by name, but they are stored below in the fixed slot order that
		// Rotate3DAnimation expects.
		str = attrs.getValue("zDegree");
		if (str != null) {
			zDegree = IntValue.parse(str);
		}
		str = attrs.getValue("xDegree");
		if (str != null) {
			xDegree = IntValue.parse(str);
		}
		str = attrs.getValue("yDegree");
		if (str != null) {
			yDegree = IntValue.parse(str);
		}
		str = attrs.getValue("xDepth");
		if (str != null) {
			xDepth = IntValue.parse(str);
		}
		str = attrs.getValue("yDepth");
		if (str != null) {
			yDepth = IntValue.parse(str);
		}
		str = attrs.getValue("zDepth");
		if (str != null) {
			zDepth = IntValue.parse(str);
		}
		
		// All six attributes are required. A frame missing any one of them throws, and its slots
		// are not filled.
		if(zDegree != null && xDegree != null && yDegree != null && xDepth != null && yDepth != null && zDepth != null){
			values[0] = xDegree;
			values[1] = yDegree;
			values[2] = zDegree;
			values[3] = xDepth;
			values[4] = yDepth;
			values[5] = zDepth;
		} else {
			throw new IllegalAttributeException("Roate3DAnimation.Roate3D", "missed value x or y or z");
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
