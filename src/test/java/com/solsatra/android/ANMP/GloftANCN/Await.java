/*
 * Polls a condition for up to ten seconds, idling the Robolectric main looper between checks, and
 * fails the test with the given description if the condition is still false.
 */
package com.solsatra.android.ANMP.GloftANCN;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Waits for work of other threads, running the main looper meanwhile. */
public final class Await {
	public static void until(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		// A last idle runs main-thread work posted after the final check, before the assertion.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("timed out waiting for " + what, condition.getAsBoolean());
	}
}
