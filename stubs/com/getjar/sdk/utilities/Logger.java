/*
 * Stand-in for the GetJar SDK's logger (a billing service that is not rebuilt here): writes to the
 * Android log under the owner's class name.
 */
package com.getjar.sdk.utilities;

import android.util.Log;

public class Logger {
	private final String tag;

	public Logger(Object owner) {
		tag = owner.getClass().getSimpleName();
	}

	public void debug(String message) {
		Log.d(tag, message);
	}
}
