/*
 * Animates six integers from Rotate3DFrame children, interpolating each one linearly. The results
 * go into one reused Transform3D, in the frame's slot order: three degrees, then three depths. The
 * same instance is overwritten on the next call.
 */
package mobi.zalvabex.magiclocker.element.frame;

import mobi.zalvabex.magiclocker.element.FormattedText;
import mobi.zalvabex.magiclocker.element.Transform3D;
import mobi.zalvabex.magiclocker.f.a.IllegalAttributeException;
import mobi.zalvabex.magiclocker.f.a.ManifestFormatException;

import org.xml.sax.Attributes;

public class Rotate3DAnimation extends FrameAnimation {
	private FormattedText delayValue;
	private Transform3D currentValue = new Transform3D();
	private Transform3D delayResult = new Transform3D();

	@Override
	protected final Object computeValue(Object cover, Object[] values) {
		// Slots are passed in the order the frames store them: x, y and z degree, then x, y and z
		// depth.
		currentValue.set((Integer)values[0], (Integer)values[1], (Integer)values[2], (Integer)values[3], (Integer)values[4], (Integer)values[5]);
		return currentValue;
	}

	@Override
	protected final Object getDelayedValue() {
		
		// While the delay runs, a transform with all six components set to 0 is returned whenever
		// delay_frame was given.
		if (delayValue != null) { 
			delayResult.set(0, 0, 0, 0, 0, 0);
			return delayResult;
		} else {
			return null;
		}
	}

	public Rotate3DAnimation() {
		super(true);
	}

	@Override
	protected final Class getFrameClass() {
		return Rotate3DFrame.class;
	}
	
	@Override
	public final void parseAttributes(Attributes attrs) throws IllegalAttributeException{
		super.parseAttributes(attrs);

		String str;
		
		str = attrs.getValue("delay_frame");
		if(str != null){
			// The delay text is built together with the optional args attribute.
			delayValue = FormattedText.create(str, attrs
					.getValue("args"));
		}
	}
	
	@Override
	public final void start() throws ManifestFormatException {
		super.start();
	}

	@Override
	protected final AnimationFrame createFrame() {
		// The default frame copies DEFAULT_VALUES at time 0. The null branch covers an element
		// without children, which start already rejects before calling this.
		if(children.size() != 0){
			return new Rotate3DFrame(Rotate3DFrame.DEFAULT_VALUES);
		} else return null;
	}

	@Override
	public final void clear() {
		super.clear();
	}
}
