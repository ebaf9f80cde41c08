/*
 * Stand-in for the GetJar SDK's "device unsupported" result (a billing service that is not rebuilt
 * here).
 */
package com.getjar.sdk.response;

import java.io.Serializable;
import java.util.Map;

public class DeviceUnsupportedResponse implements Serializable {
	private final Map<String, String> deviceMetadata;

	public DeviceUnsupportedResponse(Map<String, String> deviceMetadata) {
		this.deviceMetadata = deviceMetadata;
	}

	public Map<String, String> getDeviceMetadata() {
		return deviceMetadata;
	}
}
