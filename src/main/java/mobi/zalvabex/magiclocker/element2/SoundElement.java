/*
 * Plays a theme sound the first time it is drawn and plays it again only after release resets the
 * flag. parseAttributes gives userpref, loop and nonstop a value of 0 when the attribute is
 * absent, so draw can resolve them without a null check. start switches sound on in the
 * application's settings cache.
 */
package mobi.zalvabex.magiclocker.element2;

import android.graphics.Canvas;
import android.graphics.Paint;

import mobi.zalvabex.magiclocker.MagicLockerApplication;
import mobi.zalvabex.magiclocker.element.Element2;
import mobi.zalvabex.magiclocker.element.FormattedText;
import mobi.zalvabex.magiclocker.element.IntValue;
import mobi.zalvabex.magiclocker.f.a.IllegalAttributeException;
import mobi.zalvabex.magiclocker.f.a.ManifestFormatException;

import org.xml.sax.Attributes;

public class SoundElement extends Element2 {

	private FormattedText name;
	private IntValue userPref;
	private IntValue loop;
	private IntValue nonstop;
	/**
	 * Set by the first draw and reset by release, so a sound plays at most once between releases.
	 */
	private boolean played = false;

	@Override
	public final void draw(long currentTime, Canvas canvas, Paint paint) {
		// plays the sound once until released
		if (!played) {
			MagicLockerApplication magicLockerApp = MagicLockerApplication
					.getInstance();
			// src is the inherited source field; loop and nonstop are never null after a parse
			// because absent values default to "0".
			magicLockerApp.soundManager.playSound(src.format(), loop.resolve()
					.intValue(), nonstop.resolve().intValue());
			played = true;
		}
	}

	@Override
	public final void start() throws ManifestFormatException {
		super.start();
		// Runs after the base start and turns sound on in settingsCache for any theme that
		// contains a sound element.
		MagicLockerApplication.getInstance().settingsCache.enableSound();
	}

	@Override
	public final void parseAttributes(Attributes attrs)
			throws IllegalAttributeException {
		super.parseAttributes(attrs);

		String value = null;

		if ((value = attrs.getValue("name")) != null) {
			name = FormattedText.create(value, null);
		}

		if ((value = attrs.getValue("userpref")) != null) {
			userPref = IntValue.parse(value);
		} else {
			userPref = IntValue.parse("0");
		}

		if ((value = attrs.getValue("loop")) != null) {
			loop = IntValue.parse(value);
		} else {
			loop = IntValue.parse("0");
		}
		
		if ((value = attrs.getValue("nonstop")) != null) {
			nonstop = IntValue.parse(value);
		} else {
			nonstop = IntValue.parse("0");
		}
	}
	
	@Override
	public final void release() {
		// Clearing played lets the next draw start the sound again.
		super.release();
		
		played = false;
	}

	@Override
	public final void clear() {
		super.clear();

		// nonstop is left as is and is set again on the next parse.
		name = null;
		userPref = null;
		loop = null;
	}

}
