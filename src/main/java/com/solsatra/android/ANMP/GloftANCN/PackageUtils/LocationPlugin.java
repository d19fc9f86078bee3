/*
 * Holds a single volatile flag, so a change made on one thread is seen by readers on other
 * threads. It starts false.
 */
package com.solsatra.android.ANMP.GloftANCN.PackageUtils;

/**
 * Whether the game may use the player's location.
 */
public class LocationPlugin {
	static volatile boolean userLocationEnabled = false;

	public static void EnableUserLocation() {
		userLocationEnabled = true;
	}

	public static void DisableUserLocation() {
		userLocationEnabled = false;
	}
}
