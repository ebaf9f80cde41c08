package mobi.zalvabex.magiclocker.dao;

import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;

import mobi.zalvabex.magiclocker.DataCenter;

/**
 * Counts the new missed calls in the call log for the theme variable.
 */
public final class CallLogObserver {

	public static void updateCallLogCount(Context context) {
		int count = 0;
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI,
					new String[] { CallLog.Calls._ID },
					CallLog.Calls.TYPE + " = ? AND " + CallLog.Calls.NEW + " = ?",
					new String[] { String.valueOf(CallLog.Calls.MISSED_TYPE), "1" }, null);
			if (cursor != null) {
				count = cursor.getCount();
			}
		} catch (RuntimeException e) {
			// No call log provider or no permission: no missed calls to show.
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		DataCenter.updateMissedCallCount(count);
	}
}
