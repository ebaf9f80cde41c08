/*
 * Two-slot keyframe for ValueAnimation: slot 0 is the source text and slot 1 the index that
 * computeValue passes to the image loader.
 */
package mobi.zalvabex.magiclocker.element.frame;

import mobi.zalvabex.magiclocker.element.FormattedText;
import mobi.zalvabex.magiclocker.element.IntValue;
import mobi.zalvabex.magiclocker.f.a.IllegalAttributeException;
import mobi.zalvabex.magiclocker.f.a.ManifestFormatException;

import org.xml.sax.Attributes;

public class ValueFrame extends AnimationFrame {

	public ValueFrame(){
		super(2);
	}
	
	/**
	 * Builds the default first frame: time 0, the given text without args, and a fixed index.
	 */
	public ValueFrame(String text, int index) {
		super(2);
		resetTime();
		values[0] = FormattedText.create(text, null);
		try{
			values[1] = IntValue.parse(String.valueOf(index));
		} catch(IllegalAttributeException iae){
			iae.printStackTrace();
		}
	}
	@Override
	public final void parseAttributes(Attributes attrs) throws IllegalAttributeException{
		super.parseAttributes(attrs);
		// Slot 0 is set only when the frame declared a source.
		if(src!= null){
			values[0] = src;
		}
	}
	
	@Override
	public final void start() throws ManifestFormatException {
		super.start();
		try{
			// At start, slot 1 is rebuilt from the element's index, replacing any earlier value.
			values[1] = IntValue.parse(String.valueOf(getIndex()));
		} catch(IllegalAttributeException iae){
			iae.printStackTrace();
		}
	}
	
	@Override
	public final void clear(){
		super.clear();
	}

}
