/*
 * Stand-in for the support library's LocalBroadcastManager, which no registry here serves:
 * broadcasts stay in this process and reach the receivers whose filter matches, on the main thread.
 */
package android.support.v4.content;

import java.util.ArrayList;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

public final class LocalBroadcastManager {

	private static LocalBroadcastManager instance;

	private final Context context;

	private final ArrayList<BroadcastReceiver> receivers = new ArrayList<BroadcastReceiver>();

	private final ArrayList<IntentFilter> filters = new ArrayList<IntentFilter>();

	private final Handler handler = new Handler(Looper.getMainLooper());

	private LocalBroadcastManager(Context context) {
		this.context = context;
	}

	public static synchronized LocalBroadcastManager getInstance(Context context) {
		// In this stub a new application context gets a fresh instance without receivers; the
		// support library keeps its first instance for the whole process.
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new LocalBroadcastManager(context.getApplicationContext());
		}
		return instance;
	}

	public synchronized void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		receivers.add(receiver);
		filters.add(filter);
	}

	public synchronized boolean sendBroadcast(final Intent intent) {
		boolean delivered = false;
		for (int i = 0; i < receivers.size(); i++) {
			if (filters.get(i).match(context.getContentResolver(), intent, false, "LocalBroadcastManager") >= 0) {
				final BroadcastReceiver receiver = receivers.get(i);
				handler.post(new Runnable() {
					public void run() {
						receiver.onReceive(context, intent);
					}
				});
				delivered = true;
			}
		}
		return delivered;
	}
}
