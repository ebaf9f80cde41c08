/*
 * PasswordPanel and PatternPanel call it right after reporting the successful attempt.
 */
package mobi.zalvabex.magiclocker.security;

/**
 * Called by a security panel once the right pattern or password was entered.
 */
public interface UnlockCallback {
	void performPendingAction();
}
