/*
 * Stand-in for the ad SDK's listener: a() is called when an ad arrives (never, here),
 * b() when a request fails.
 */
package com.google.ads;

public interface b {
	void a();

	void b();
}
