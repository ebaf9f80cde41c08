/*
 * Declares one public, static, non-final identifier string that any code can reassign.
 */
package mobi.zalvabex.magiclocker;

public final class Constants {
	// 应用标识 UUID
	public static String uuid="00000000-0000-0000-0000-000000000000";
}
