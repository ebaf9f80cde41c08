/*
 * Stand-in for the GetJar SDK's "page closed" result (a billing service that is not rebuilt here).
 */
package com.getjar.sdk.response;

import java.io.Serializable;

public class CloseResponse implements Serializable {
}
