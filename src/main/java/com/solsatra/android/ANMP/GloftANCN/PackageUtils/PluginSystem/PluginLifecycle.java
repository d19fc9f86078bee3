/*
 * Defines the calls MainActivity forwards to each of its plugins.
 */
package com.solsatra.android.ANMP.GloftANCN.PackageUtils.PluginSystem;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

/**
 * A plugin of the game's activity: it is attached once, then gets the activity's lifecycle calls
 * and its activity results.
 */
public interface PluginLifecycle {
	void onStart();
	void onStop();
	void onPause();
	void onResume();
	void attach(Activity activity, ViewGroup layout);
	/**
	 * Return true when the result belonged to this plugin; MainActivity then stops passing it on.
	 */
	boolean onActivityResult(int requestCode, int resultCode, Intent intent);
}
