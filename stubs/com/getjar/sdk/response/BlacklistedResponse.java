/*
 * Stand-in for the GetJar SDK's "blacklisted" result (a billing service that is not rebuilt here).
 */
package com.getjar.sdk.response;

import java.io.Serializable;

public class BlacklistedResponse implements Serializable {
	public enum BlacklistType { USER, DEVICE }

	private final BlacklistType blacklistType;

	public BlacklistedResponse(BlacklistType blacklistType) {
		this.blacklistType = blacklistType;
	}

	public BlacklistType getBlacklistType() {
		return blacklistType;
	}
}
