/*
 * Drives the bundled theme's controls by calling the lock screen's touch listener gesture
 * callbacks directly. The events are built in theme coordinates, and each test then reads the
 * control values published to DataCenter. Before each test the bundled theme is applied afresh and
 * the recorded broadcasts are cleared, so only broadcasts sent by that test are inspected.
 */
package mobi.zalvabex.magiclocker.element;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mobi.zalvabex.magiclocker.MagicLockerApplication;
import mobi.zalvabex.magiclocker.dao.MainViewTouchListener;

/** The bundled theme's controls, driven through the lock screen's touch listener. */
@RunWith(RobolectricTestRunner.class)
public class ElementTouchTest {
	private MagicLockerApplication app;
	/**
	 * getInstance returns a shared listener, so every test drives the same instance.
	 */
	private final MainViewTouchListener touches = MainViewTouchListener.getInstance();

	@Before
	public void setUp() throws Exception {
		app = ElementSupport.applyBundledTheme();
		// Clears the broadcasts recorded during setup, so the last broadcast read later comes from
		// the test.
		shadowOf(app).clearBroadcastIntents();
	}

	@Test
	public void tapOnCheckboxFlipsItsControlValueWhichSurvivesAReload() throws Exception {
		assertEquals(1, ElementSupport.value("control.show_date"));
		// A confirmed single tap at 50,750 hits the checkbox and flips control.show_date from 1 to
		// 0.
		touches.onSingleTapConfirmed(ElementSupport.event(MotionEvent.ACTION_UP, 50, 750));
		assertEquals(0, ElementSupport.value("control.show_date"));
		// Lets work the tap posted to the main looper run before the theme is applied again.
		shadowOf(Looper.getMainLooper()).idle();

		ElementSupport.applyBundledTheme();
		// After a full re-apply the value is still 0, so the flipped state outlives the reload,
		// and the next tap sets it back to 1.
		assertEquals(0, ElementSupport.value("control.show_date"));
		touches.onSingleTapConfirmed(ElementSupport.event(MotionEvent.ACTION_UP, 50, 750));
		assertEquals(1, ElementSupport.value("control.show_date"));
	}

	@Test
	public void stepperButtonsAndEventsPublishControlValues() throws Exception {
		assertEquals(5, ElementSupport.value("control.level"));
		// Each tap at 190,750 lowers the level by one, so two taps take 5 to 3, and one tap at
		// 310,750 raises it to 4.
		touches.onSingleTapConfirmed(ElementSupport.event(MotionEvent.ACTION_UP, 190, 750));
		touches.onSingleTapConfirmed(ElementSupport.event(MotionEvent.ACTION_UP, 190, 750));
		assertEquals(3, ElementSupport.value("control.level"));
		touches.onSingleTapConfirmed(ElementSupport.event(MotionEvent.ACTION_UP, 310, 750));
		assertEquals(4, ElementSupport.value("control.level"));

		// a fling with positive velocityY moves the finger down
		MotionEvent start = ElementSupport.event(MotionEvent.ACTION_DOWN, 240, 710);
		// The same event is passed as both ends of the fling, so only the velocities decide the
		// direction: positive y is down and negative y is up.
		touches.onFling(start, start, 0, 800);
		assertEquals(1, ElementSupport.value("control.panel.down"));
		assertEquals(0, ElementSupport.value("control.panel.up"));
		touches.onFling(start, start, 0, -800);
		assertEquals(1, ElementSupport.value("control.panel.up"));
		// A negative x velocity counts as a fling to the left.
		touches.onFling(start, start, -800, 0);
		assertEquals(1, ElementSupport.value("control.panel.left"));

		// a tap on the camera button sends its action
		touches.onSingleTapConfirmed(ElementSupport.event(MotionEvent.ACTION_UP, 420, 750));
		shadowOf(Looper.getMainLooper()).idle();
		// Reads the newest broadcast, the one the camera tap sent once the main looper was idled.
		Intent last = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		assertEquals("mobi.zalvabex.magiclocker.control_action", last.getAction());
		assertEquals("camera.photo", last.getStringExtra("mobi.zalvabex.magiclocker.control_action.name"));
		// A double tap where no control reacts returns false; on the camera button it returns true
		// and publishes control.camera.double.
		assertFalse(touches.onDoubleTap(ElementSupport.event(MotionEvent.ACTION_DOWN, 240, 100)));
		assertTrue(touches.onDoubleTap(ElementSupport.event(MotionEvent.ACTION_DOWN, 420, 750)));
		assertEquals(1, ElementSupport.value("control.camera.double"));
	}
}
