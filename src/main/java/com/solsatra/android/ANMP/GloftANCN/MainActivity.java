/*
 * Builds a plain FrameLayout as the screen and shares the activity through SUtils. It attaches
 * each plugin to that layout, then forwards every lifecycle call to the plugins in array order.
 * The network receiver listens for connectivity changes from onCreate to onDestroy. Activity
 * results go to the plugins first, then to the IAP library.
 */
package com.solsatra.android.ANMP.GloftANCN;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.solsatra.android.ANMP.GloftANCN.GLUtils.SUtils;
import com.solsatra.android.ANMP.GloftANCN.PackageUtils.PermissionPlugin;
import com.solsatra.android.ANMP.GloftANCN.PackageUtils.PluginSystem.PluginLifecycle;
import com.solsatra.android.ANMP.GloftANCN.PackageUtils.UtilsNetworkStateReceiver;
import com.solsatra.android.ANMP.GloftANCN.PackageUtils.WifiInfoPlugin;
import com.solsatra.android2d.iap.IAPLib;

/**
 * The game's activity: joins the plugins, the network state receiver and the IAP library.
 */
public class MainActivity extends Activity {
	/**
	 * The order is fixed: attach, the lifecycle calls and activity results all visit these two
	 * plugins first to last.
	 */
	private final PluginLifecycle[] plugins = { new PermissionPlugin(), new WifiInfoPlugin() };
	private final UtilsNetworkStateReceiver networkStateReceiver = new UtilsNetworkStateReceiver();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout layout = new FrameLayout(this);
		setContentView(layout);
		// Set before the plugins attach and before IAPLib.Init, so anything reading
		// SUtils.getContext during those calls gets this activity.
		SUtils.setContext(this);
		for (PluginLifecycle plugin : plugins) {
			plugin.attach(this, layout);
		}
		registerReceiver(networkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		IAPLib.Init();
	}

	@Override
	protected void onStart() {
		super.onStart();
		for (PluginLifecycle plugin : plugins) {
			plugin.onStart();
		}
	}

	@Override
	protected void onStop() {
		// Plugins stop before super.onStop, the reverse of onStart, where super runs first;
		// onPause mirrors onResume the same way.
		for (PluginLifecycle plugin : plugins) {
			plugin.onStop();
		}
		super.onStop();
	}

	@Override
	protected void onPause() {
		for (PluginLifecycle plugin : plugins) {
			plugin.onPause();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		for (PluginLifecycle plugin : plugins) {
			plugin.onResume();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The first plugin that returns true takes the result. Only when none does is it handed to
		// IAPLib.
		for (PluginLifecycle plugin : plugins) {
			if (plugin.onActivityResult(requestCode, resultCode, data)) {
				return;
			}
		}
		IAPLib.handleActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		IAPLib.onDestroy();
		// Pairs with the registration in onCreate; unregistering a receiver that was never
		// registered throws.
		unregisterReceiver(networkStateReceiver);
		super.onDestroy();
	}
}
