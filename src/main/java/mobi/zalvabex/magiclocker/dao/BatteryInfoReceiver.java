/*
 * Turns each battery broadcast into a whole percentage and a charge-state code, and passes both to
 * DataCenter. It also keeps the latest values in static fields, so other code can read them
 * through the static getters without holding a receiver instance.
 */
package mobi.zalvabex.magiclocker.dao;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import mobi.zalvabex.magiclocker.DataCenter;

public class BatteryInfoReceiver extends BroadcastReceiver {

	private int level;
	private int scale;
	private int plugged;
	// Charge state: 0 not charging, 1 charging, 2 dead battery, 3 full
	private static int lastChargeState = 0;
	/**
	 * Returned by getLastLevel until the first broadcast arrives, so callers see 90 rather than 0
	 * before any real reading.
	 */
	private static int lastLevel = 90;
	private int status;
	private int health;
	private int chargeState;

	@Override
	public void onReceive(Context context, Intent intent) {
		level = intent.getIntExtra("level", 0);
		scale = intent.getIntExtra("scale", 100);
		plugged = intent.getIntExtra("plugged", 0);
		status = intent.getIntExtra("status", BatteryManager.BATTERY_STATUS_UNKNOWN);
	    health = intent.getIntExtra("health", BatteryManager.BATTERY_HEALTH_UNKNOWN);
	    // The checks run in priority order: a dead battery wins over a full status, and full wins
	    // over charging, so a full battery that is still plugged in reports 3, not 1.
	    if (health == BatteryManager.BATTERY_HEALTH_DEAD) {
	        chargeState = 2;
	    } else if (status == BatteryManager.BATTERY_STATUS_FULL) {
	        chargeState = 3;
	    } else if (status == BatteryManager.BATTERY_STATUS_CHARGING)  {
	        chargeState = 1;
	    } else {
	        chargeState = 0;
	    }
		// Scales the raw level to a percentage with integer division, e.g. level 45 with scale 50
		// gives 90, and level 1 with scale 3 gives 33.
		level = level * 100 / scale;
		DataCenter.updateBatteryLevel(level);
		DataCenter.updateBatteryState(chargeState);
		// The static copies are updated only after DataCenter has been told, so the getters
		// reflect the last broadcast that was fully handled.
		lastChargeState = chargeState;
		lastLevel = level;
	}

	public static int getLastChargeState(){
		return lastChargeState;
	}

	public static int getLastLevel(){
		return lastLevel;
	}
}
