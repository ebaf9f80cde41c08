package mobi.zalvabex.magiclocker.dao;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import mobi.zalvabex.magiclocker.DataCenter;

/**
 * Counts the unread messages in the SMS inbox for the theme variable.
 */
public final class SmsObserver {
	private static final Uri INBOX = Uri.parse("content://sms/inbox");

	public static void updateUnreadCount(Context context) {
		int count = 0;
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(INBOX, new String[] { "_id" },
					"read = ?", new String[] { "0" }, null);
			if (cursor != null) {
				count = cursor.getCount();
			}
		} catch (RuntimeException e) {
			// No SMS provider or no permission: no unread messages to show.
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		DataCenter.updateSmsUnreadCount(count);
	}
}
