/*
 * Tests that theme expressions parsed into IntValue follow DataCenter's variables. Each test
 * parses all its expressions first and then syncs the result cache. Only after that does it set
 * variables and resolve the values, to see each value track its inputs. The first test covers
 * arithmetic, comparisons, settings, touch and formatted output. The second covers function arity:
 * an extra argument still resolves, but an empty argument list is refused at parse time.
 */
package mobi.zalvabex.magiclocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mobi.zalvabex.magiclocker.element.IntValue;
import mobi.zalvabex.magiclocker.f.a.IllegalAttributeException;

@RunWith(RobolectricTestRunner.class)
public class EngineTest {

	private MagicLockerApplication app;

	@Before
	public void setUp() {
		app = (MagicLockerApplication) RuntimeEnvironment.getApplication();
		// Resets DataCenter's static state before each test, so settings and levels set by one
		// test are not seen by the next.
		DataCenter.resetState();
	}

	@Test
	public void themeAttributesFollowTheirVariables() throws Exception {
		IntValue half = IntValue.parse("$screen_width/2");
		IntValue atLeast20 = IntValue.parse("max($battery_level,20)");
		IntValue morning = IntValue.parse("lt($hour24,12)");
		IntValue fifty = IntValue.parse("eq($battery_level,50)");
		IntValue twice = IntValue.parse("$setting.x*2");
		IntValue nameLength = IntValue.parse("len($setting.name)+$battery_level*0");
		IntValue touchY = IntValue.parse("$touch_y");
		// Every expression is parsed before this sync, and no variable is set or value resolved
		// until after it; both tests keep this order.
		DataCenter.syncResultCache();

		DataCenter.updateScreenSize(app);
		DataCenter.updateTime();
		DataCenter.updateBatteryLevel(10);
		// After updateScreenSize the screen width reads as 480 here, so $screen_width/2 resolves
		// to 240.
		assertEquals(240, half.resolve().intValue());
		// Battery is 10, so max(10,20) gives 20, and eq(10,50) below gives 0.
		assertEquals(20, atLeast20.resolve().intValue());
		assertEquals(0, fifty.resolve().intValue());
		// The expected morning flag comes from the device clock read at test time, the same source
		// updateTime used.
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		assertEquals(hour < 12 ? 1 : 0, morning.resolve().intValue());

		DataCenter.setSettingInt("x", 7);
		DataCenter.setSettingString("name", "abcd");
		DataCenter.updateBatteryLevel(50);
		// Battery is now 50: max(50,20) gives 50, eq(50,50) gives 1, x is 7 so $setting.x*2 gives
		// 14, and len("abcd") plus 50*0 gives 4.
		assertEquals(50, atLeast20.resolve().intValue());
		assertEquals(1, fifty.resolve().intValue());
		assertEquals(14, twice.resolve().intValue());
		assertEquals(4, nameLength.resolve().intValue());
		// updateTouch takes x then y, so $touch_y reads 7.
		DataCenter.updateTouch(5, 7);
		assertEquals(7, touchY.resolve().intValue());

		Calendar now = Calendar.getInstance();
		String expected = String.format("%d:%02d", now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
		// The first argument is a format string and the second a comma-separated list of variable
		// names that fill it in order. With a null list, the first argument is read as a variable
		// name and its value is returned.
		assertEquals(expected, DataCenter.formatExpression("%d:%02d", "hour24,minute"));
		assertEquals("abcd", DataCenter.formatExpression("setting.name", null));
	}

	@Test
	public void functionsCheckTheirArguments() throws Exception {
		// Battery is 40: min(40,7,30) gives 7. gt with three arguments still parses and resolves
		// to 0. ge(40,40) and le(40,40) both give 1.
		IntValue smallest = IntValue.parse("min($battery_level,7,30)");
		IntValue tooMany = IntValue.parse("gt($battery_level,2,3)");
		IntValue ge = IntValue.parse("ge($battery_level,40)");
		IntValue le = IntValue.parse("le($battery_level,40)");
		IntValue noString = IntValue.parse("len($battery_level)+1");
		DataCenter.syncResultCache();
		DataCenter.updateBatteryLevel(40);
		assertEquals(7, smallest.resolve().intValue());
		assertEquals(0, tooMany.resolve().intValue());
		assertEquals(1, ge.resolve().intValue());
		assertEquals(1, le.resolve().intValue());
		// len of a number counts as 0 here, so len($battery_level)+1 resolves to 1.
		assertEquals(1, noString.resolve().intValue());
		DataCenter.updateBatteryLevel(41);
		// At 41, le(41,40) drops to 0, which shows le is re-evaluated on the level change.
		assertEquals(0, le.resolve().intValue());

		for (String noArguments : new String[] { "min()", "lt()", "len()" }) {
			try {
				// Each empty call must throw IllegalAttributeException during parse; if parse
				// returns instead, fail names the expression.
				IntValue.parse(noArguments + "+$battery_level");
				fail(noArguments + " compiled");
			} catch (IllegalAttributeException expected) {
			}
		}
	}
}
