/*
 * Stores one Context in a static field. getContext returns null until setContext runs, which
 * MainActivity.onCreate does.
 */
package com.solsatra.android.ANMP.GloftANCN.GLUtils;

import android.content.Context;

/**
 * Holds the game's context for the Java layer.
 */
public class SUtils {
	private static Context context = null;

	public static void setContext(Context context) {
		SUtils.context = context;
	}

	public static Context getContext() {
		return context;
	}
}
