/*
 * Keeps the lock type and the SHA-1 hex digest of the secret in one preference file, next to three
 * boolean options. setPassword and setPattern store only the digest, and a check hashes the entry
 * and compares the strings. Writes go through commit, so they reach the file before the call
 * returns. The failed-attempt count and the lockout deadline are per instance and held only in
 * memory.
 */
package mobi.zalvabex.magiclocker.security;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import java.security.MessageDigest;

import mobi.zalvabex.magiclocker.MagicLockerApplication;

/**
 * The unlock method and its options. The static members are the store: the choose-lock screens
 * write it in the settings process and the lock screen reads it, so it is a multi-process
 * preference file. An instance (MagicLockerApplication.securityManager) checks entries against it
 * and counts the failed attempts of the lock screen.
 */
public final class LockSettings {
	/** Lock types, as ChooseLockGeneric names them. */
	public static final int MODE_NONE = 0;
	/**
	 * The order NONE < PATTERN < PIN < PASSWORD is relied on: hasPasswordLock is true for PIN and
	 * PASSWORD only.
	 */
	public static final int MODE_PATTERN = 65536;
	public static final int MODE_PIN = 131072;
	public static final int MODE_PASSWORD = 262144;

	/** Failed entries allowed before the lockout, and the lockout's length. */
	public static final int FAILED_ATTEMPTS_BEFORE_TIMEOUT = 5;
	public static final long FAILED_ATTEMPT_TIMEOUT_MS = 30000;

	private static final String PREFS_NAME = "mobi.zalvabex.magiclocker_security";
	private static final String KEY_TYPE = "lock_type";
	private static final String KEY_HASH = "lock_hash";
	/**
	 * Keys inside the file; renaming one leaves values already stored under the old name unread.
	 */
	private static final String KEY_ONLY_HOME = "only_home_launch";
	private static final String KEY_VISIBLE = "visible_pattern";
	private static final String KEY_TACTILE = "tactile_feedback";

	private int failedAttempts = 0;
	private long lockoutDeadline = 0;

	private static SharedPreferences getPrefs() {
		return MagicLockerApplication.getInstance().getSharedPreferences(PREFS_NAME,
				Context.MODE_MULTI_PROCESS);
	}

	public static int getPasswordType() {
		// Returns MODE_NONE when no lock has been stored, and again after clearLock.
		return getPrefs().getInt(KEY_TYPE, MODE_NONE);
	}

	public static boolean isPattern() {
		return getPasswordType() == MODE_PATTERN;
	}

	public static boolean hasPasswordLock() {
		return getPasswordType() >= MODE_PIN;
	}

	/** When set, only the home target asks for the pattern or password. */
	public static boolean isOnlyHomeLaunch() {
		return getPrefs().getBoolean(KEY_ONLY_HOME, false);
	}

	public static void setOnlyHomeLaunch(boolean enabled) {
		getPrefs().edit().putBoolean(KEY_ONLY_HOME, enabled).commit();
	}

	public static boolean isVisiblePattern() {
		// By default the pattern is visible and tactile feedback is on until set otherwise;
		// only-home launch defaults to off.
		return getPrefs().getBoolean(KEY_VISIBLE, true);
	}

	public static void setVisiblePattern(boolean visible) {
		getPrefs().edit().putBoolean(KEY_VISIBLE, visible).commit();
	}

	public static boolean isTactileFeedback() {
		return getPrefs().getBoolean(KEY_TACTILE, true);
	}

	public static void setTactileFeedback(boolean enabled) {
		getPrefs().edit().putBoolean(KEY_TACTILE, enabled).commit();
	}

	/** Stores a PIN (MODE_PIN) or password (MODE_PASSWORD). */
	public static void setPassword(String password, int type) {
		// The type and the hash go in one edit, so both always change together.
		getPrefs().edit().putInt(KEY_TYPE, type).putString(KEY_HASH, hash(password)).commit();
	}

	/** Stores a pattern: the cells' indices 0-8 in drawing order, e.g. "0124". */
	public static void setPattern(String pattern) {
		getPrefs().edit().putInt(KEY_TYPE, MODE_PATTERN).putString(KEY_HASH, hash(pattern)).commit();
	}

	public static void clearLock() {
		getPrefs().edit().remove(KEY_TYPE).remove(KEY_HASH).commit();
	}

	public boolean checkPassword(String password) {
		// Both checks also compare the stored type, so the right secret fails when the stored lock
		// is of the other kind.
		return hasPasswordLock() && matches(password);
	}

	public boolean checkPattern(String pattern) {
		return isPattern() && matches(pattern);
	}

	private static boolean matches(String entry) {
		String stored = getPrefs().getString(KEY_HASH, null);
		// False whenever no hash is stored, whatever the entry.
		return stored != null && stored.equals(hash(entry));
	}

	/** Counts a wrong entry; returns the length of the lockout it starts, or 0 when none. */
	public long reportFailedAttempt() {
		failedAttempts++;
		// Failures 1-4 return 0. The fifth resets the count and returns 30000, and counting then
		// starts again from zero.
		if (failedAttempts >= FAILED_ATTEMPTS_BEFORE_TIMEOUT) {
			failedAttempts = 0;
			// elapsedRealtime counts from boot, so changing the wall clock does not shorten the
			// lockout.
			lockoutDeadline = SystemClock.elapsedRealtime() + FAILED_ATTEMPT_TIMEOUT_MS;
			return FAILED_ATTEMPT_TIMEOUT_MS;
		}
		return 0;
	}

	public void reportSuccessfulAttempt() {
		failedAttempts = 0;
		// Clears both the count and any running lockout.
		lockoutDeadline = 0;
	}

	/** Milliseconds left of a running lockout, 0 when none. */
	public long getLockoutRemaining() {
		long left = lockoutDeadline - SystemClock.elapsedRealtime();
		// With no lockout the deadline is 0, so left is negative and 0 is returned.
		return left > 0 ? left : 0;
	}

	private static String hash(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// & 0xff turns the byte into 0-255, so it prints as exactly two hex digits, e.g.
				// -1 as "ff". The 20 digest bytes give 40 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// The checked exceptions of getInstance and getBytes are rethrown unchecked. SHA-1 and
			// UTF-8 are both required by the Java platform.
			throw new IllegalStateException(e);
		}
	}
}
