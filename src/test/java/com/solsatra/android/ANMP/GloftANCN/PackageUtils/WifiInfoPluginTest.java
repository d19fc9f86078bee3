/*
 * Tests of WifiInfoPlugin's scanner. EnableWifiScanner reports a status and JSON text to
 * JNIBridge. The JSON holds the connected network and, when location permission is granted, the
 * scan results sorted by SSID then BSSID. Each test clears the plugin's and the bridge's statics,
 * then starts MainActivity with Wi-Fi on and connected to "home". DisableWifiScanner runs after
 * every test.
 */
package com.solsatra.android.ANMP.GloftANCN.PackageUtils;

import static android.net.ConnectivityManager.TYPE_WIFI;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.solsatra.android.ANMP.GloftANCN.Await;
import com.solsatra.android.ANMP.GloftANCN.MainActivity;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class WifiInfoPluginTest {
	/**
	 * Expected JSON with double quotes written as single ones. It is left unclosed so tests can
	 * append the available list or the closing brace. The SSID carries escaped quotes because
	 * WifiInfo returns it quoted.
	 */
	private static final String CONNECTED = "{'connected_wifi':{'SSID':'\\'home\\'','BSSID':'00:11'}";
	private ActivityController<MainActivity> controller;
	private WifiManager wifi;

	@Before
	public void start() {
		// Both statics outlive a test, so they are cleared before the new activity is built.
		WifiInfoPlugin.wifiManager = null;	// an earlier test's activity's
		JNIBridge.wifiScannerResult = null;
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		wifi = controller.get().getSystemService(WifiManager.class);
		wifi.setWifiEnabled(true);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("home");
		shadowOf(info).setBSSID("00:11");
		shadowOf(wifi).setConnectionInfo(info);
		setWifi(true);
	}

	@After
	public void stop() {
		WifiInfoPlugin.DisableWifiScanner();
	}

	@Test
	public void scannerSendsSortedScanResults() {
		// With location permission the scan results are included, and a result with a null
		// venueName is still listed.
		shadowOf(controller.get().getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		ScanResult noVenue = scan("b", "01");
		noVenue.venueName = null;
		shadowOf(wifi).setScanResults(Arrays.asList(scan("b", "02"), scan("a", "09"), noVenue));
		WifiInfoPlugin.EnableWifiScanner();
		Await.until("scan results", () -> JNIBridge.wifiScannerResult != null);
		// Sorted by SSID, then by BSSID: a/09, then b/01, then b/02, whatever the input order.
		assertSent(0, CONNECTED + ",'available_wifis':[{'SSID':'a','BSSID':'09'},"
				+ "{'SSID':'b','BSSID':'01'},{'SSID':'b','BSSID':'02'}]}");
	}

	@Test
	public void scannerStatusCodes() {
		// Without location permission only the connected network is sent, with status 1.
		WifiInfoPlugin.EnableWifiScanner();
		Await.until("connected network", () -> JNIBridge.wifiScannerResult != null);
		assertSent(1, CONNECTED + "}");
		setWifi(false);
		// Runs one scan pass directly on the test thread.
		new WifiScanTask().run();
		// With Wi-Fi on but disconnected, the result is status 1 and an empty object; with Wi-Fi
		// off, it is status 2.
		assertSent(1, "{}");
		wifi.setWifiEnabled(false);
		new WifiScanTask().run();
		assertSent(2, "{}");
		// Once the activity is paused, a scan sends nothing.
		controller.pause();
		JNIBridge.wifiScannerResult = null;
		new WifiScanTask().run();
		assertNull(JNIBridge.wifiScannerResult);
		WifiInfoPlugin.DisableWifiScanner();
		// Disabling reports -1 with an empty object.
		assertSent(-1, "{}");
	}

	private void setWifi(boolean connected) {
		shadowOf(controller.get().getSystemService(ConnectivityManager.class)).setNetworkInfo(TYPE_WIFI,
				ShadowNetworkInfo.newInstance(null, TYPE_WIFI, 0, true, connected));
	}

	private static void assertSent(int status, String json) {
		assertEquals(status, JNIBridge.wifiScannerStatus);
		assertEquals(status, WifiInfoPlugin.GetWifiScannerStatus());
		// Double quotes become single ones so the expected strings need no escapes.
		assertEquals(json, JNIBridge.wifiScannerResult.replace('"', '\''));
	}

	private static ScanResult scan(String ssid, String bssid) {
		ScanResult result = new ScanResult();
		result.SSID = ssid;
		result.BSSID = bssid;
		// The venue name defaults to empty; one test sets it to null instead.
		result.venueName = "";
		return result;
	}
}
