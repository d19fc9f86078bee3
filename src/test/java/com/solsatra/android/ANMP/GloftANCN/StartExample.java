/*
 * A runnable walkthrough: it starts MainActivity under Robolectric with ShopServer running, acts
 * as the native engine, and prints what JNIBridge and IAPLib hand back. The steps run in order:
 * permission checks, an SMS request from an engine thread that the player denies, a connectivity
 * broadcast, one Wi-Fi scan, then a feed load and a confirmed purchase of item 0. Each step waits
 * with Await because its result arrives from another thread or from the main looper.
 */
package com.solsatra.android.ANMP.GloftANCN;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.solsatra.android.ANMP.GloftANCN.PackageUtils.JNIBridge;
import com.solsatra.android.ANMP.GloftANCN.PackageUtils.PermissionActivity;
import com.solsatra.android.ANMP.GloftANCN.PackageUtils.PermissionPlugin;
import com.solsatra.android.ANMP.GloftANCN.PackageUtils.WifiInfoPlugin;
import com.solsatra.android2d.iap.IAPLib;
import com.solsatra.shopserver.ShopServer;

import java.util.Collections;
import java.util.concurrent.FutureTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start: runs MainActivity under Robolectric with the shop server stand-in, and plays the
 * native engine's part: it calls the entry points the engine calls and prints what the engine
 * stand-ins receive.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	@Test
	public void start() throws Exception {
		ShopServer.start();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		System.out.println("Location permission: " + PermissionPlugin.isLocationPermissionEnabled()
				+ ", SMS permission: " + PermissionPlugin.isSMSPermissionEnabled());
		// The request blocks its caller, so it runs on its own thread while this thread waits for
		// the activity it starts.
		FutureTask<Integer> smsRequest = new FutureTask<>(PermissionPlugin::requestSMSPermission);
		new Thread(smsRequest, "engine").start();
		Await.until("the SMS permission request", () -> shadowOf(activity).peekNextStartedActivityForResult() != null);
		Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
		System.out.println("SMS permission request starts " + asked.getComponent().getShortClassName());
		// Runs PermissionActivity with the exact intent that was started, so it asks for SEND_SMS.
		PermissionActivity asking = Robolectric.buildActivity(PermissionActivity.class, asked).setup().get();
		asking.onRequestPermissionsResult(701, new String[] { Manifest.permission.SEND_SMS }, new int[] { PackageManager.PERMISSION_DENIED });
		// Hands PermissionActivity's result code, 2 for a denial, back to MainActivity, which
		// unblocks the engine thread.
		shadowOf(activity).receiveResult(asked, shadowOf(asking).getResultCode(), null);
		System.out.println("The player denies it; the engine's request returns " + smsRequest.get());

		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// The connection type counts as delivered once it is non-negative.
		Await.until("connection type", () -> JNIBridge.connectionType >= 0);
		System.out.println("Connection type sent to the engine: " + JNIBridge.connectionType);

		WifiManager wifiManager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
		wifiManager.setWifiEnabled(true);
		ScanResult network = new ScanResult();
		network.SSID = "cafe";
		network.BSSID = "00:11:22:33:44:55";
		// A non-null venue name, as in the Wi-Fi tests' scan results.
		network.venueName = "";
		shadowOf(wifiManager).setScanResults(Collections.singletonList(network));
		WifiInfoPlugin.EnableWifiScanner();
		Await.until("Wi-Fi scan result", () -> JNIBridge.wifiScannerResult != null);
		System.out.println("Wi-Fi scanner: status " + JNIBridge.wifiScannerStatus + ", " + JNIBridge.wifiScannerResult);
		WifiInfoPlugin.DisableWifiScanner();

		IAPLib.GetFeed();
		// Update returns 10 once the feed has loaded.
		Await.until("the shop feed", () -> IAPLib.Update() == 10);
		for (int i = 0; i < IAPLib.GetItemNumber(); i++) {
			System.out.println("Item " + i + ": " + IAPLib.GetItemName(i) + " " + IAPLib.GetPrice(i) + " (" + IAPLib.GetBillingType(i) + ")");
		}
		// SendRequest(0) shows a confirmation dialog, and its positive button starts the purchase.
		IAPLib.SendRequest(0);
		AlertDialog confirmation = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		confirmation.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The purchase ends in result 7 or 3, and the print below shows which one, along with the
		// error.
		Await.until("the purchase", () -> IAPLib.getResult() == 7 || IAPLib.getResult() == 3);
		// ShopServer.start() is called again to get the server object for purchases() here and for
		// stop() at the end.
		System.out.println("Purchase result: " + IAPLib.Update() + ", error " + IAPLib.getError()
				+ ", server took " + ShopServer.start().purchases());
		activity.finish();
		ShopServer.start().stop();
	}
}
