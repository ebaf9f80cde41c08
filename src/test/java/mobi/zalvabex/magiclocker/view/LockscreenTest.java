/*
 * Drives the lock screen end to end under Robolectric, with the main looper run by hand. A boot
 * broadcast makes the app start its service, and a screen-off broadcast makes it start the locker
 * activity. The test builds both from the recorded intents. Tests then touch the theme, type on
 * the security panel, press keys or send broadcasts. They check the theme's shared values in
 * DataCenter, the activities and broadcasts the app produced, and whether the locker finishes. The
 * fields app, service and locker hold one test's objects. The tasks helper feeds the task list the
 * code under test reads. lockScreen or screenOff must run before any step that uses locker.
 */
package mobi.zalvabex.magiclocker.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.ColorDrawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import mobi.zalvabex.magiclocker.DataCenter;
import mobi.zalvabex.magiclocker.MagicLockerApplication;
import mobi.zalvabex.magiclocker.R;
import mobi.zalvabex.magiclocker.action.ActionContext;
import mobi.zalvabex.magiclocker.action.ActionRegistry;
import mobi.zalvabex.magiclocker.element.FormattedText;
import mobi.zalvabex.magiclocker.dao.ThemeRecord;
import mobi.zalvabex.magiclocker.element.Element2;
import mobi.zalvabex.magiclocker.element.ElementRegistry;
import mobi.zalvabex.magiclocker.element2.TextElement;
import mobi.zalvabex.magiclocker.library.customization.ThemeCustomizationUtil;
import mobi.zalvabex.magiclocker.security.LockSettings;
import mobi.zalvabex.magiclocker.security.PasswordPanel;
import mobi.zalvabex.magiclocker.security.PatternView;
import mobi.zalvabex.magiclocker.service.MagicLockerService;
import mobi.zalvabex.magiclocker.service.MusicController;
import mobi.zalvabex.magiclocker.service.SoundManager;
import mobi.zalvabex.magiclocker.theme.ThemeLoader;
import mobi.zalvabex.magiclocker.theme.ThemeManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

/** The lock screen from the app's start: service, screen off, drawing, unlock, security check. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class LockscreenTest {
	/**
	 * Action of the broadcast that userPresentSent looks for; tests treat it as the sign that an
	 * unlock went all the way through.
	 */
	private static final String USER_PRESENT = "mobi.zalvabex.magiclocker.action.USER_PRESENT";

	private MagicLockerApplication app;
	/**
	 * Kept so stopService can destroy it after the test; it stays null in tests that never call
	 * screenOff.
	 */
	private ServiceController<MagicLockerService> service;
	/**
	 * Tests call pause().resume() on this controller to stand for the lock screen showing again,
	 * which makes the activity reread its state.
	 */
	private ActivityController<MagicLockerActivity> locker;

	/**
	 * LockSettings and the security manager are reached through static calls, so each test first
	 * resets them: no stored lock, launch not limited to home, and a successful attempt reported.
	 */
	@Before
	public void noLock() {
		// The cast holds because Robolectric creates the application class the manifest names.
		app = (MagicLockerApplication) RuntimeEnvironment.getApplication();
		// Code that checks the external storage state before using it sees it mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		LockSettings.clearLock();
		LockSettings.setOnlyHomeLaunch(false);
		MagicLockerApplication.securityManager.reportSuccessfulAttempt();
		// The element table is static: drop an earlier test's theme.
		ElementRegistry.reset();
	}

	/**
	 * Destroys the service a test created, so its receivers and state do not carry into the next
	 * test.
	 */
	@After
	public void stopService() {
		if (service != null) {
			service.destroy();
		}
	}

	/**
	 * Runs every task already due on the main looper without moving its clock. Broadcasts and
	 * posted runnables reach their receivers only then, so tests call this after each send.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The host's part: which tasks are on top, most recent first. */
	private void tasks(String... classNames) {
		// Index 0 is the top task, so list the names most recent first.
		List<ActivityManager.RunningTaskInfo> list = new ArrayList<ActivityManager.RunningTaskInfo>();
		for (String name : classNames) {
			ActivityManager.RunningTaskInfo info = new ActivityManager.RunningTaskInfo();
			info.topActivity = new ComponentName("some.app", name);
			list.add(info);
		}
		// From here on, the activity manager's getRunningTasks returns exactly this list until the
		// next call replaces it.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(list);
	}

	/**
	 * The bundled theme installed and applied (as the theme tab does), then boot starts the
	 * service, the host creates it, and the screen goes off over the launcher.
	 */
	private MagicLockerActivity lockScreen() throws Exception {
		// Copies the app's bundled themes into the installed list, the same step the theme tab
		// takes.
		ThemeLoader.installAllThemes(app);
		ThemeRecord theme = (ThemeRecord) app.getThemeManager().getInstalledThemes().get(0);
		// Applies the first installed theme. The test requires a null result from execute before
		// it goes on.
		assertNull(app.getThemeManager().execute(theme.fileName, true));
		return screenOff();
	}

	private MagicLockerActivity screenOff() throws Exception {
		// Clears the first-run flag before the boot broadcast, so the app does not take its
		// first-run path.
		app.preferences.putBoolean("firstRunPref", false);

		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		// Robolectric only records a startService call, so the test checks the recorded intent. It
		// then creates the service itself and runs onStartCommand with flags 0 and start id 1.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(MagicLockerService.class.getName(), started.getComponent().getClassName());
		service = Robolectric.buildService(MagicLockerService.class, started).create().startCommand(0, 1);

		// The launcher is on top when the screen goes off, as on a phone at rest.
		tasks("some.app.Launcher");
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idle();
		// The screen-off receiver's startActivity is only recorded. setup() then runs create,
		// start, postCreate, resume and visible on the locker built from that intent.
		Intent locker = shadowOf(app).getNextStartedActivity();
		assertEquals(MagicLockerActivity.class.getName(), locker.getComponent().getClassName());
		this.locker = Robolectric.buildActivity(MagicLockerActivity.class, locker).setup();
		MagicLockerActivity activity = this.locker.get();
		// Unlocking finds the task below the locker.
		tasks(MagicLockerActivity.class.getName(), "some.app.Launcher");
		return activity;
	}

	private boolean userPresentSent() {
		// getBroadcastIntents holds every broadcast sent since the test began, until
		// clearBroadcastIntents empties it, so this finds the action even after later sends.
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if (USER_PRESENT.equals(i.getAction())) {
				return true;
			}
		}
		return false;
	}

	private static View securityView(MagicLockerActivity activity) {
		// Null when no security panel has been added under the top layout; tests use that to show
		// an action ran without the gate.
		return activity.findViewById(R.id.lockscreen_top_layout).findViewWithTag("TAG_SECURITY_VIEW");
	}

	/** A surface holder on a bitmap that lets the draw thread post one frame. */
	private static final class BitmapHolder implements SurfaceHolder {
		/**
		 * Every frame the draw thread locks is drawn onto this one bitmap, so later frames paint
		 * over earlier ones.
		 */
		final Bitmap bitmap;
		final MagicLockerView view;
		/**
		 * Released once, by the first posted frame; the test waits on it before reading pixels.
		 */
		final CountDownLatch posted = new CountDownLatch(1);

		BitmapHolder(MagicLockerView view) {
			this.view = view;
			// Needs the view already laid out: createBitmap throws for a zero width or height, so
			// this holder can only be built after setup().
			bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		}

		/**
		 * Both lockCanvas forms ignore the dirty rectangle and hand out a fresh canvas on the same
		 * bitmap.
		 */
		public Canvas lockCanvas() { return new Canvas(bitmap); }
		public Canvas lockCanvas(Rect dirty) { return new Canvas(bitmap); }
		/**
		 * Tells the view its surface is gone before releasing the latch. The draw loop is thus
		 * asked to end after this first frame rather than keep drawing while the test reads the
		 * bitmap.
		 */
		public void unlockCanvasAndPost(Canvas canvas) {
			view.surfaceDestroyed(this);
			posted.countDown();
		}
		public void addCallback(Callback callback) {}
		public void removeCallback(Callback callback) {}
		public boolean isCreating() { return false; }
		public void setType(int type) {}
		public void setFixedSize(int width, int height) {}
		public void setSizeFromLayout() {}
		public void setFormat(int format) {}
		public void setKeepScreenOn(boolean screenOn) {}
		/**
		 * Reports the bitmap's size as the surface frame, so the view sizes its drawing to the
		 * bitmap.
		 */
		public Rect getSurfaceFrame() { return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()); }
		/**
		 * No real surface exists here; drawing must go through lockCanvas.
		 */
		public Surface getSurface() { return null; }
	}

	/**
	 * Screen off shows the lock screen with the bundled theme, and its surface draws the theme.
	 * Also the README's start command: it saves the frame as target/lockscreen.png and prints
	 * the theme's texts.
	 */
	@Test
	public void screenOffShowsLockScreenWithBundledTheme() throws Exception {
		MagicLockerActivity activity = lockScreen();
		assertFalse(activity.isFinishing());
		// The pending flag is true while the lock screen is up; the unlock test checks it goes
		// back to false.
		assertTrue(MagicLockerService.isSystemDialogPending());
		assertEquals(2, app.getThemeManager().getLoadState());

		MagicLockerView view = (MagicLockerView) activity.findViewById(R.id.lockscreen);
		BitmapHolder holder = new BitmapHolder(view);
		// surfaceCreated starts drawing off the main thread. The wait gives it up to ten seconds,
		// and await returns false on timeout, which fails the assert.
		view.surfaceCreated(holder);
		assertTrue(holder.posted.await(10, TimeUnit.SECONDS));
		// Samples every fourth pixel in both directions; a 480 × 800 bitmap gives 120 × 200 =
		// 24,000 samples, of which more than 100 must have non-zero alpha.
		int drawn = 0;
		for (int x = 0; x < holder.bitmap.getWidth(); x += 4) {
			for (int y = 0; y < holder.bitmap.getHeight(); y += 4) {
				if (Color.alpha(holder.bitmap.getPixel(x, y)) != 0) drawn++;
			}
		}
		assertTrue("the theme draws on the surface", drawn > 100);
		// An exact pixel check: this point must show the wallpaper's colour, not some other drawn
		// element.
		assertEquals("the theme's wallpaper", Color.rgb(26, 35, 126), holder.bitmap.getPixel(20, 500));

		// The path is relative to the working directory the tests run in.
		File png = new File("target/lockscreen.png");
		png.getParentFile().mkdirs();
		// The transparent surface over the window's black background, as the screen shows it.
		Bitmap screen = Bitmap.createBitmap(holder.bitmap.getWidth(), holder.bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(screen);
		canvas.drawColor(Color.BLACK);
		canvas.drawBitmap(holder.bitmap, 0, 0, null);
		FileOutputStream out = new FileOutputStream(png);
		// PNG is lossless, so the quality argument has no effect on the saved frame.
		screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Lock screen (" + app.getThemeManager().getTheme().title + ") saved to " + png.getAbsolutePath());
		// Walks the registry from index 0 until get returns null, so it lists elements only up to
		// the first gap.
		for (int i = 0; ElementRegistry.get(i) != null; i++) {
			Element2 e = ElementRegistry.get(i);
			if (e instanceof TextElement) {
				// displayText is read by reflection with access checks turned off, since the test
				// uses no getter for the text an element shows.
				java.lang.reflect.Field shown = TextElement.class.getDeclaredField("displayText");
				shown.setAccessible(true);
				System.out.println("text: " + shown.get(e));
			}
		}
	}

	/**
	 * A drag of the theme's knob onto its target plays the target's sound, runs its action when the
	 * knob is let go and ends the lock; the left target's action runs after its unlock_delay.
	 */
	@Test
	public void dragToTargetRunsActionAndEndsLock() throws Exception {
		MagicLockerActivity activity = lockScreen();
		// the knob's centre onto the home target's centre
		View lockscreen = activity.findViewById(R.id.lockscreen);
		long t = SystemClock.uptimeMillis();
		// (240, 640) is the knob's centre in theme coordinates; touch scales it to screen pixels.
		// All events of this gesture share down time t.
		touch(lockscreen, t, MotionEvent.ACTION_DOWN, 240, 640);
		assertEquals(1, DataCenter.valueMap.get("unlock.state"));
		// 160 units to the right of the knob's centre, where the theme's ring and home target lie.
		touch(lockscreen, t, MotionEvent.ACTION_MOVE, 400, 640);
		assertEquals("over the ring", 2, DataCenter.valueMap.get("unlock.state"));
		// the next frame plays the reached state's sound, through the app's sound manager
		ElementRegistry.getFirst().draw(t, new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)), new android.graphics.Paint());
		java.lang.reflect.Field pool = SoundManager.class.getDeclaredField("soundPool");
		pool.setAccessible(true);
		// The sample path the pool is expected to play: the current theme's assets folder plus the
		// file name.
		String click = app.getThemeManager().getAssetsDir() + "click.wav";
		// the sample loads in the background: it plays only once the pool reports it loaded. The
		// pool is read under the sound manager's lock, which the play thread holds at the pool.
		ShadowSoundPool sounds = shadowOf((SoundPool) pool.get(app.soundManager));
		// Gives the play thread time to reach the pool and wait for the sample before the test
		// first checks.
		Thread.sleep(200);
		boolean played = false;
		// Up to 40 rounds of 50 ms, about two seconds. Each round checks for a play, then reports
		// the sample loaded, all under the sound manager's monitor. A play seen in the very first
		// round would mean it came before any load report.
		for (int i = 0; i < 40 && !played; i++) {
			synchronized (app.soundManager) {
				played = sounds.wasPathPlayed(click);
				assertFalse("played before it loaded", i == 0 && played);
				sounds.notifyPathLoaded(click, true);
			}
			Thread.sleep(50);
		}
		assertTrue(played);
		idle();
		assertFalse(activity.isFinishing());
		// Releasing on the target moves the state to 3 and runs the target's action.
		touch(lockscreen, t, MotionEvent.ACTION_UP, 400, 640);
		assertEquals(3, DataCenter.valueMap.get("unlock.state"));
		idle();

		assertNull(securityView(activity));
		assertNull("the action ran", ShadowToast.getLatestToast());
		assertTrue(activity.isFinishing());
		assertFalse(MagicLockerService.isSystemDialogPending());
		assertTrue(userPresentSent());

		// the next lock screen starts idle; the shortcut slot's browser opens after the delay
		locker.pause().resume();
		assertEquals(0, DataCenter.valueMap.get("unlock.state"));
		// Clears the activities recorded so far, so the null and the polled intent below come only
		// from this drag.
		shadowOf(app).clearNextStartedActivities();
		// Onto the left target, 160 units left of the knob.
		drag(activity, 80, 640);
		// Nothing has started yet, even after drag advanced the looper's clock two seconds, so the
		// delayed start is not a main-looper delay that short.
		assertNull(shadowOf(app).getNextStartedActivity());
		Intent started = null;
		// Polls for up to 50 × 100 ms = 5 s of real time. The looper is idled each round so a
		// start posted from another thread gets delivered.
		for (int i = 0; i < 50 && started == null; i++) {
			Thread.sleep(100);
			idle();
			started = shadowOf(app).getNextStartedActivity();
		}
		// filterEquals compares action, data, type, class and categories but not extras; the
		// message prints what was actually started.
		assertTrue(String.valueOf(started), view("about:blank").filterEquals(started));
	}

	/** Drags the theme's knob from its centre (240, 640) to (x, y), in theme coordinates. */
	private static void drag(MagicLockerActivity activity, int x, int y) {
		View view = activity.findViewById(R.id.lockscreen);
		long t = SystemClock.uptimeMillis();
		touch(view, t, MotionEvent.ACTION_DOWN, 240, 640);
		// Eight equal steps with integer maths. For a drag to (80, 640), step i gives x = 240 −
		// 160·i/8 = 240 − 20i: 220, 200 and so on down to 80, with y fixed at 640.
		for (int i = 1; i <= 8; i++) {
			touch(view, t, MotionEvent.ACTION_MOVE, 240 + (x - 240) * i / 8, 640 + (y - 640) * i / 8);
		}
		touch(view, t, MotionEvent.ACTION_UP, x, y);
		// Moves the main looper's clock two seconds forward, running anything the release posted
		// for that window.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	private static void touch(View view, long downTime, int action, int x, int y) {
		// Converts theme coordinates to screen pixels through DataCenter's scale factors, which
		// the theme layout set. The event time is now while the down time is the gesture's.
		view.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action,
				x * DataCenter.scaleX, y * DataCenter.scaleY, 0));
	}

	/** With a PIN stored the panel shows; a wrong PIN keeps the lock, the right one runs the action. */
	@Test
	public void pinPanelGuardsTheAction() throws Exception {
		// The PIN is stored before the screen locks, so the locker starts with the gate in place.
		LockSettings.setPassword("1234", LockSettings.MODE_PIN);
		MagicLockerActivity activity = lockScreen();
		// Triggers the home target as a theme would; with a PIN stored it brings up the panel
		// instead of unlocking.
		ActionRegistry.trigger("home");
		idle();
		PasswordPanel panel = (PasswordPanel) securityView(activity);
		assertEquals(View.VISIBLE, panel.getVisibility());
		// The panel replaces the theme's surface view instead of drawing over it.
		assertEquals(View.GONE, activity.findViewById(R.id.lockscreen).getVisibility());
		TextView clock = (TextView) panel.findViewById(R.id.time_display);
		// The panel's clock reads as hours with one or two digits, a colon and two minute digits.
		assertTrue(clock.getText().toString().matches("\\d{1,2}:\\d\\d"));

		// A wrong PIN leaves the locker open and shows the panel's wrong-password message.
		type(panel, "0000");
		assertFalse(activity.isFinishing());
		assertEquals(app.getString(R.string.keyguard_password_wrong),
				((TextView) panel.findViewById(R.id.security_message)).getText().toString());

		type(panel, "1234");
		assertTrue(activity.isFinishing());
		assertTrue(userPresentSent());
	}

	/** Presses the digits and OK on the panel's keyboard. */
	private static void type(PasswordPanel panel, String digits) {
		KeyboardView keyboardView = (KeyboardView) panel.findViewById(R.id.password_keyboard);
		// The appended newline presses the OK key after the digits.
		for (char c : (digits + "\n").toCharArray()) {
			for (Keyboard.Key key : keyboardView.getKeyboard().getKeys()) {
				// Matches a key whose first code equals the character's value. The loop goes on
				// over all keys, so every key with that code gets pressed.
				if (key.codes[0] == c) {
					long t = SystemClock.uptimeMillis();
					// Presses at the key's centre, in keyboard-view coordinates, with the up ten
					// milliseconds after the down.
					int x = key.x + key.width / 2, y = key.y + key.height / 2;
					keyboardView.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
					keyboardView.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
				}
			}
			// Delivers whatever the key presses posted before the next character is typed.
			idle();
		}
	}

	/** With a pattern stored the pattern panel shows; a wrong pattern keeps the lock, the right one unlocks. */
	@Test
	public void patternPanelGuardsTheAction() throws Exception {
		// The stored pattern string the grid cells below must reproduce, cell by cell.
		LockSettings.setPattern("0124");
		MagicLockerActivity activity = lockScreen();
		ActionRegistry.trigger("home");
		idle();
		PatternView grid = (PatternView) securityView(activity).findViewById(R.id.pattern_view);
		// Three of the four cells: a wrong pattern, so the lock stays.
		draw(grid, 0, 1, 2);
		assertFalse(activity.isFinishing());
		// Moves the clock two seconds, so anything the panel posted after the wrong attempt runs
		// before the next try.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		draw(grid, 0, 1, 2, 4);
		assertTrue(activity.isFinishing());
		assertTrue(userPresentSent());
	}

	private static void draw(PatternView grid, int... cells) {
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < cells.length; i++) {
			// getCellCenter gives the centre of a grid cell in the view's own coordinates.
			float[] c = grid.getCellCenter(cells[i]);
			// The first cell is the press and each later cell a move, all stamped with the same
			// time.
			grid.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, c[0], c[1], 0));
		}
		// The release happens on the last cell, ending the pattern there.
		float[] c = grid.getCellCenter(cells[cells.length - 1]);
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, c[0], c[1], 0));
		idle();
	}

	/** Five wrong PINs start the lockout: entry is off until the countdown ends. */
	@Test
	public void tooManyWrongPinsLockOut() throws Exception {
		LockSettings.setPassword("1234", LockSettings.MODE_PIN);
		MagicLockerActivity activity = lockScreen();
		ActionRegistry.trigger("home");
		idle();
		PasswordPanel panel = (PasswordPanel) securityView(activity);
		EditText entry = (EditText) panel.findViewById(R.id.password_entry);
		// Exactly as many wrong PINs as the lockout threshold allows.
		for (int i = 0; i < LockSettings.FAILED_ATTEMPTS_BEFORE_TIMEOUT; i++) {
			type(panel, "9999");
		}
		// During the lockout both the entry field and the enter button are disabled.
		assertFalse(entry.isEnabled());
		assertFalse(panel.findViewById(R.id.password_enter).isEnabled());
		String message = ((TextView) panel.findViewById(R.id.security_message)).getText().toString();
		assertTrue(message, message.startsWith("Too many attempts"));

		// Moves the main looper's clock 31 seconds, running the countdown's steps until it
		// re-enables entry.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		assertTrue(entry.isEnabled());
		type(panel, "1234");
		assertTrue(activity.isFinishing());
	}

	/** A voice.X target toggles the ringer in place: no panel, the lock stays. */
	@Test
	public void voiceTargetTogglesRingerInPlace() throws Exception {
		// A PIN is stored, yet the voice target must act without showing the panel.
		LockSettings.setPassword("1234", LockSettings.MODE_PIN);
		MagicLockerActivity activity = lockScreen();
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// The ringer starts in normal mode, so any change away from it proves the toggle ran.
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		// the knob onto the theme's voice.ringer target
		drag(activity, 240, 320);
		assertTrue(audio.getRingerMode() != AudioManager.RINGER_MODE_NORMAL);
		assertNull(securityView(activity));
		assertFalse(activity.isFinishing());
		// The next lock reads the mode and does not flip it again.
		locker.pause().resume();
		assertTrue(audio.getRingerMode() != AudioManager.RINGER_MODE_NORMAL);
	}

	/** With no theme loaded, the lock screen hands over to Setting's theme tab. */
	@Test
	public void noThemeOpensThemeTab() throws Exception {
		// Goes straight to screenOff with no theme installed or applied.
		MagicLockerActivity activity = screenOff();
		assertTrue(activity.isFinishing());
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(Setting.class.getName(), next.getComponent().getClassName());
		// -1 is the default, so a missing extra fails the check.
		assertEquals(1, next.getIntExtra("SHOW_TYPE", -1));
	}

	/** The menu goes through the same gate: the PIN first, then Setting on the item's tab. */
	@Test
	public void menuAsksForPinThenOpensSetting() throws Exception {
		LockSettings.setPassword("1234", LockSettings.MODE_PIN);
		MagicLockerActivity activity = lockScreen();
		// Shadow clickMenuItem selects the item as if the user chose it from the locker's options
		// menu.
		shadowOf(activity).clickMenuItem(R.id.theme_customization);
		idle();
		PasswordPanel panel = (PasswordPanel) securityView(activity);
		// Nothing is started before the correct PIN.
		assertNull(shadowOf(app).getNextStartedActivity());
		type(panel, "1234");
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(Setting.class.getName(), next.getComponent().getClassName());
		assertEquals(2, next.getIntExtra("SHOW_TYPE", -1));
		assertTrue(activity.isFinishing());
	}

	/** The home key: back to the locker while locked, else to the home app the user chose. */
	@Test
	public void homeKeyReturnsToLockerWhileLocked() throws Exception {
		lockScreen();
		// HomeHelper is created the way a home-key press creates it; while the lock is pending it
		// sends the user back to the locker.
		Robolectric.buildActivity(HomeHelper.class).create();
		assertEquals(MagicLockerActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// Clearing the pending flag stands for being unlocked.
		MagicLockerService.setSystemDialogPending(false);
		ComponentName launcher = new ComponentName("some.launcher", "some.launcher.Home");
		// The launcher must resolve in the package manager before it is recorded as the home app.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
		app.setHomeApp(launcher.getPackageName(), launcher.getClassName());
		Robolectric.buildActivity(HomeHelper.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)).create();
		assertEquals(launcher, shadowOf(app).getNextStartedActivity().getComponent());
	}

	/** The battery variable follows BATTERY_CHANGED, through the receiver the app registers. */
	@Test
	public void batteryLevelReachesTheTheme() {
		// Level 50 on a scale of 200 is 50 × 100 / 200 = 25 percent, the value the theme must see.
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 50).putExtra("scale", 200));
		idle();
		assertEquals(25, DataCenter.valueMap.get("battery_level"));
	}

	/** A restart.self broadcast ends this lock screen and starts a new one. */
	@Test
	public void restartSelfStartsTheLockerAgain() throws Exception {
		MagicLockerActivity activity = lockScreen();
		// The app's own restart broadcast; its receiver finishes this locker and starts a fresh
		// one.
		app.sendBroadcast(new Intent("mobi.zalvabex.magiclocker.restart.self"));
		idle();
		assertTrue(activity.isFinishing());
		assertEquals(MagicLockerActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	private static Intent view(String uri) {
		// Builds the expected view intent that started intents are compared against with
		// filterEquals.
		return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
	}

	/** Runs a target as the theme does (trigger, the lock screen's receiver, ActionRegistry.run). */
	private Intent run(String key) {
		ActionRegistry.trigger(key);
		idle();
		// Null when the action started no activity, as when a missing app makes it show a toast.
		return shadowOf(app).getNextStartedActivity();
	}

	/**
	 * Each action key starts its intent; uri targets add their scheme's prefix; player keys go to
	 * the players. A control's action runs in place and the lock stays.
	 */
	@Test
	public void actionsStartTheirIntents() throws Exception {
		MagicLockerActivity activity = lockScreen();
		View lockscreen = activity.findViewById(R.id.lockscreen);
		long t = SystemClock.uptimeMillis();
		// A tap on the theme's camera control at (420, 750): a press and release at one spot, with
		// no drag.
		touch(lockscreen, t, MotionEvent.ACTION_DOWN, 420, 750);
		touch(lockscreen, t, MotionEvent.ACTION_UP, 420, 750);
		// One second of looper time lets the control's action run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA).filterEquals(shadowOf(app).getNextStartedActivity()));
		// A control's action starts its app but leaves the locker open and sends no unlock
		// broadcast.
		assertFalse(activity.isFinishing());
		assertFalse(userPresentSent());

		// Each scheme is registered under the key uri.<scheme> with its uri text.
		String[] schemes = { "tel", "mail", "http", "market", "geo" };
		String[] uris = { "5551234", "mailto:me@example.com", "example.com", "details?id=x", "1,2" };
		for (int i = 0; i < schemes.length; i++) {
			ActionContext context = new ActionContext();
			context.scheme = FormattedText.create(schemes[i], null);
			context.uri = FormattedText.create(uris[i], null);
			ActionRegistry.register("uri." + schemes[i], context);
		}
		// keys and expected are parallel arrays, matched by index.
		String[] keys = { "phone.logs", "sms.logs", "music.player", "camera.photo", "browser", "email.compose",
				"email.gmail", "uri.tel", "uri.mail", "uri.http", "uri.market", "uri.geo", "shortcut.s1" };
		Intent[] expected = { new Intent(Intent.ACTION_VIEW).setType("vnd.android.cursor.dir/calls"),
				new Intent(Intent.ACTION_MAIN).setType("vnd.android-dir/mms-sms").addCategory(Intent.CATEGORY_DEFAULT),
				new Intent(MediaStore.INTENT_ACTION_MUSIC_PLAYER), new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA),
				view("about:blank"), new Intent(Intent.ACTION_SEND).setType("plain/text"),
				new Intent(Intent.ACTION_MAIN).setClassName("com.google.android.gm", "com.google.android.gm.ConversationListActivity"),
				view("tel:5551234"), view("mailto:me@example.com"), view("http://example.com"),
				view("market://details?id=x"), view("geo:1,2"), view("about:blank") };
		for (int i = 0; i < keys.length; i++) {
			// The uri keys were already registered with their contexts; the rest are registered
			// with none.
			if (!keys[i].startsWith("uri")) {
				ActionRegistry.register(keys[i], null);
			}
			Intent started = run(keys[i]);
			assertTrue(keys[i] + ": " + started, expected[i].filterEquals(started));
		}

		// the user's app, whose icon is adaptive, put in the shortcut slot through the provider
		ComponentName notes = new ComponentName("com.example.notes", "com.example.notes.Main");
		// The app is given an adaptive icon, so setting the shortcut must cope with that icon
		// type.
		shadowOf(app.getPackageManager()).addActivityIcon(notes,
				new AdaptiveIconDrawable(new ColorDrawable(Color.BLUE), new ColorDrawable(Color.WHITE)));
		// Column names are used as the provider expects them, spelling included.
		ContentValues values = new ContentValues();
		values.put("is_app", true);
		values.put("name", "s1");
		values.put("label", "Notes");
		values.put("app_pakcagename", notes.getPackageName());
		values.put("app_classname", notes.getClassName());
		// The selection argument carries the current theme's name, so the shortcut is stored for
		// that theme.
		app.getContentResolver().update(Uri.withAppendedPath(ThemeCustomizationUtil.contentUri, "shortcut"), values,
				app.getThemeManager().getCurrentThemeName(), null);
		assertEquals(notes, run("shortcut.s1").getComponent());

		// home over the recents screen goes to the launcher
		tasks(MagicLockerActivity.class.getName(), "com.android.systemui.recent.RecentsActivity");
		assertTrue(run("home").hasCategory(Intent.CATEGORY_HOME));

		// no music app: the fallback player; no mail app: the toast
		shadowOf(app).checkActivities(true);
		ComponentName htc = new ComponentName("com.htc.music", "com.htc.music.HtcMusic");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(htc);
		// The fallback player must answer a MAIN intent to be started.
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(htc, new android.content.IntentFilter(Intent.ACTION_MAIN));
		assertEquals(htc, run("music.player").getComponent());
		// No activity resolves the email.gmail intent, so nothing starts and the not-found toast
		// shows.
		assertNull(run("email.gmail"));
		assertEquals(app.getString(R.string.msg_activity_not_found), ShadowToast.getTextOfLatestToast());

		// player keys: a media button press each
		shadowOf(app).clearBroadcastIntents();
		String[] players = { "player.togglepause", "player.previous", "player.next", "player.play", "player.stop" };
		for (String key : players) {
			ActionRegistry.register(key, null);
			run(key);
		}
		List<Integer> codes = new ArrayList<Integer>();
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			KeyEvent key = i.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
			// Only presses are counted, so each key adds its code once, in key order.
			if (key != null && key.getAction() == KeyEvent.ACTION_DOWN) {
				codes.add(key.getKeyCode());
			}
		}
		assertEquals(java.util.Arrays.asList(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.KEYCODE_MEDIA_PREVIOUS,
				KeyEvent.KEYCODE_MEDIA_NEXT, KeyEvent.KEYCODE_MEDIA_PLAY, KeyEvent.KEYCODE_MEDIA_STOP), codes);
	}

	private static void press(MagicLockerActivity activity, int keyCode) {
		// A full press: the down event and then the up event.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	/** Volume keys change the music volume only while music plays; media keys go to the players, not during a call; back does nothing. */
	@Test
	public void keyPolicyWhileLocked() throws Exception {
		MagicLockerActivity activity = lockScreen();
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// Music volume starts at 5, with no music playing.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		// Volume up does nothing to music while no music plays: still 5.
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		shadowOf(audio).setIsMusicActive(true);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		// With music active the same key raises it by one, to 6.
		assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		shadowOf(app).clearBroadcastIntents();
		press(activity, KeyEvent.KEYCODE_MEDIA_NEXT);
		// One press of a media key gives two broadcasts, the first being a media button intent.
		assertEquals(2, shadowOf(app).getBroadcastIntents().size());
		assertEquals(Intent.ACTION_MEDIA_BUTTON, shadowOf(app).getBroadcastIntents().get(0).getAction());
		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// While the phone rings, a media key sends nothing: the count stays at 2.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
		assertEquals(2, shadowOf(app).getBroadcastIntents().size());

		press(activity, KeyEvent.KEYCODE_BACK);
		assertFalse(activity.isFinishing());
	}

	/** On focus loss over the recents screen the lock screen goes home, where HomeHelper brings it back. */
	@Test
	public void focusLossLeavesTheRecentsScreen() throws Exception {
		MagicLockerActivity activity = lockScreen();
		// Recents on top with the locker just below, as when recents opens over the lock screen.
		tasks("com.android.systemui.recent.RecentsActivity", MagicLockerActivity.class.getName());
		activity.onWindowFocusChanged(false);
		// Moves the clock 300 milliseconds, so anything the focus loss posted for that window
		// runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
	}

	/** The phone's providers: SMS and call-log tables in one database, the media store's album art in one file. */
	private static final class PhoneProviders extends ContentProvider {
		/**
		 * Filled in by the test before any query or file open reaches this provider.
		 */
		SQLiteDatabase db;
		File art;
		public boolean onCreate() { return true; }
		public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
			// Routes by authority: the sms authority reads the sms table, and any other authority
			// reads calls. The group and having clauses are left out.
			return db.query(uri.getAuthority().equals("sms") ? "sms" : "calls", columns, where, args, null, null, order);
		}
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			// Every uri opens the same art file, read-only.
			return ParcelFileDescriptor.open(art, ParcelFileDescriptor.MODE_READ_ONLY);
		}
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String where, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
	}

	/** The unread SMS and missed calls in the phone's providers reach the theme when the lock shows. */
	@Test
	public void unreadSmsAndMissedCallsReachTheTheme() throws Exception {
		PhoneProviders phone = new PhoneProviders();
		// A null path makes an in-memory database, which ends when closed.
		phone.db = SQLiteDatabase.create(null);
		phone.db.execSQL("create table sms (_id integer primary key, read integer)");
		phone.db.execSQL("create table calls (_id integer primary key, type integer, new integer)");
		// Both authorities are registered before the lock screen shows, so its first read already
		// finds empty tables.
		ShadowContentResolver.registerProviderInternal("sms", phone);
		ShadowContentResolver.registerProviderInternal(CallLog.AUTHORITY, phone);
		lockScreen();
		// Empty tables give a count of 0.
		assertEquals(0, DataCenter.valueMap.get("sms_unread_count"));

		// Two of the three messages have read = 0, so the unread count must be 2.
		phone.db.execSQL("insert into sms (read) values (0), (0), (1)");
		// Only the row with type 3 and new = 1 is to be counted: the (3, 0) row is not new and the
		// (1, 1) row has another type.
		phone.db.execSQL("insert into calls (type, new) values (3, 1), (3, 0), (1, 1)");
		// The counts are read again when the lock shows, not when rows are added.
		locker.pause().resume();
		assertEquals(2, DataCenter.valueMap.get("sms_unread_count"));
		assertEquals(1, DataCenter.valueMap.get("call_missed_count"));
		phone.db.close();
	}

	/** A music player's broadcasts set the theme's music state and titles, each player with its extras. */
	@Test
	public void musicBroadcastsReachTheTheme() throws Exception {
		// A playing player sets music_state to 1 and fills the track and artist names.
		app.sendBroadcast(new Intent("com.android.music.playstatechanged").putExtra("playing", true)
				.putExtra("track", "Song").putExtra("album", "Album").putExtra("artist", "Band"));
		idle();
		assertEquals(1, DataCenter.valueMap.get("music_state"));
		assertEquals("Song", DataCenter.stringValueMap.get("music_track_name"));
		assertEquals("Band", DataCenter.stringValueMap.get("music_artist_name"));
		// HTC's player names its flag isplaying and keeps the titles it does not send
		app.sendBroadcast(new Intent("com.htc.music.playstatechanged").putExtra("isplaying", false));
		idle();
		assertEquals(0, DataCenter.valueMap.get("music_state"));
		assertEquals("Song", DataCenter.stringValueMap.get("music_track_name"));

		// a track id: its album art loads from the media store in the background
		PhoneProviders phone = Robolectric.buildContentProvider(PhoneProviders.class).create(MediaStore.AUTHORITY).get();
		phone.art = new File(app.getCacheDir(), "art.png");
		FileOutputStream out = new FileOutputStream(phone.art);
		// A 4 × 4 PNG, so the decoded width of 4 proves the bitmap came from this file.
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		app.sendBroadcast(new Intent("com.android.music.metachanged").putExtra("id", SystemClock.uptimeMillis()));
		idle();
		// The art loads off the main thread: this waits up to 40 × 50 ms, about two seconds of
		// real time.
		for (int i = 0; i < 40 && MusicController.getAlbumArt() == null; i++) {
			Thread.sleep(50);
		}
		assertEquals(4, MusicController.getAlbumArt().getWidth());
	}

	/** The home key with no home app recorded, while not locked, opens Setting's guide. */
	@Test
	public void homeKeyWithoutHomeAppOpensGuide() {
		// No home app recorded and the lock not pending.
		MagicLockerService.setSystemDialogPending(false);
		Robolectric.buildActivity(HomeHelper.class).create();
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(Setting.class.getName(), next.getComponent().getClassName());
		assertEquals(2, next.getIntExtra("HOMEHELPER_GUIDE", -1));
	}

	/** The OS's part: a package broadcast goes to the manifest receivers whose filter matches it. */
	private void deliver(Intent intent) throws Exception {
		// Finds receivers through the package manager from the manifest's filters, as the OS
		// would; the assert fails if no receiver matches.
		List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
		assertFalse(receivers.isEmpty());
		// Each receiver is made through its no-argument constructor and given the intent directly,
		// with the application as the context.
		for (ResolveInfo r : receivers) {
			((BroadcastReceiver) Class.forName(r.activityInfo.name).newInstance()).onReceive(app, intent);
		}
	}

	/** Removing the current theme's package reloads the theme; replacing it opens the package's upgrade screen. */
	@Test
	public void themePackageRemovedReloadsReplacedStartsUpgrade() throws Exception {
		String pkg = "mobi.zalvabex.magiclocker.theme.classic";
		// The theme file is written outside the bundled assets, as a theme package would deliver
		// it.
		File file = new File(app.getExternalFilesDir(null), "pkg.ml");
		InputStream in = app.getAssets().open("themes/classic.ml");
		FileOutputStream out = new FileOutputStream(file);
		byte[] buf = new byte[8192];
		// Copies in 8 KB chunks until read returns 0 or −1.
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		in.close();
		out.close();
		// Installs the copied theme under the package name, which the removal checks below match
		// against.
		assertEquals(1, ThemeLoader.installThemes(pkg, file.getPath()));
		assertNull(app.getThemeManager().execute("pkg.ml", true));

		// another theme package leaves the theme; the current theme's package unloads it
		deliver(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + pkg + "2")));
		assertEquals(ThemeManager.LOAD_STATE_LOADED, app.getThemeManager().getLoadState());
		// Removing the theme's own package drops the load state to none.
		deliver(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + pkg)));
		assertEquals(ThemeManager.LOAD_STATE_NONE, app.getThemeManager().getLoadState());

		// A fake installed package with one activity whose name ends in ThemeUpgradeActivity.
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		ActivityInfo upgrade = new ActivityInfo();
		upgrade.packageName = pkg;
		upgrade.name = pkg + ".ThemeUpgradeActivity";
		info.activities = new ActivityInfo[] { upgrade };
		shadowOf(app.getPackageManager()).installPackage(info);
		// On replace, the app starts that package's upgrade activity by its component name.
		deliver(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + pkg)));
		assertEquals(new ComponentName(pkg, upgrade.name), shadowOf(app).getNextStartedActivity().getComponent());
	}
}
