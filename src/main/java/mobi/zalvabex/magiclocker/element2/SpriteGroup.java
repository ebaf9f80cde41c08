/*
 * Groups child sprites, draws them in order, and sets the frame rate during start. parseAttributes
 * reads version and the normal and touched frame rates. start passes those rates to DataCenter,
 * using 28 for each one that is missing.
 */
package mobi.zalvabex.magiclocker.element2;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.List;

import mobi.zalvabex.magiclocker.DataCenter;
import mobi.zalvabex.magiclocker.element.Element2;
import mobi.zalvabex.magiclocker.element.ElementRegistry;
import mobi.zalvabex.magiclocker.element.FormattedText;
import mobi.zalvabex.magiclocker.element.IntValue;
import mobi.zalvabex.magiclocker.f.a.IllegalAttributeException;
import mobi.zalvabex.magiclocker.f.a.ManifestFormatException;

import org.xml.sax.Attributes;

public class SpriteGroup extends Element2 {
	
	FormattedText version;
	IntValue fpsNormal;
	IntValue fpsTouched;
	
	@Override
	public final void draw(long currentTime, Canvas canvas, Paint paint) {
		// Children are registry ids; drawing in list order means later children paint over earlier
		// ones.
		List idList = children;
		for (int i = 0, N = idList.size(); i < N; i++) {
			Element2 child = ElementRegistry.get((Integer) idList.get(i));
			child.draw(currentTime, canvas, paint);
		}		
	}

	@Override
	public final void parseAttributes(Attributes attrs) throws IllegalAttributeException {
		String tmp = null;
		
		if ((tmp = attrs.getValue("version")) != null) {
			version = FormattedText.create(tmp, null);
		}
		
		if ((tmp = attrs.getValue("fps_normal")) != null) {
			fpsNormal = IntValue.parse(tmp);
		}
		
		if ((tmp = attrs.getValue("fps_touched")) != null) {
			fpsTouched = IntValue.parse(tmp);
		}
	}

	@Override
	public final void start() throws ManifestFormatException {
		super.start();
		// Arguments are (normal, touched). For example, fps_normal="30" alone gives
		// setFrameRate(30, 28).
		DataCenter.setFrameRate(
				(fpsNormal != null) ? fpsNormal.resolve().intValue() : 28,
						(fpsTouched != null) ? fpsTouched.resolve().intValue() : 28);
	}
	
	@Override
	public final void clear() {
		super.clear();
		// fpsTouched is not reset here.
		version = null;
		fpsNormal = null;
	}

}
