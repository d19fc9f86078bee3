/*
 * Runs on each periodic tick while the scanner is enabled and not paused. It refreshes
 * scannerStatus and reports statuses 2 and 3 at once with an empty object. With location
 * permission it starts a scan whose results arrive through ScanResultReceiver. Without it, it
 * reports only the current connection, with status 1.
 */
package com.solsatra.android.ANMP.GloftANCN.PackageUtils;

import android.net.wifi.WifiInfo;

import org.json.JSONObject;

final class WifiScanTask implements Runnable {
	public void run() {
		if (!WifiInfoPlugin.scannerEnabled || WifiInfoPlugin.paused) {
			return;
		}

		// This refreshes status and registration on every tick, so turning Wi-Fi or the permission
		// on takes effect at the next run.
		WifiInfoPlugin.InitializeWifiScanner();
		
		if (2 == WifiInfoPlugin.scannerStatus || 3 == WifiInfoPlugin.scannerStatus) {                			
			JNIBridge.SetWifiScannerResult(WifiInfoPlugin.scannerStatus, "{}");
			return;
		}
		
		if (PermissionPlugin.isLocationPermissionEnabled()) {
			
			// Starting the scan only asks for results. They come back later through the
			// SCAN_RESULTS_AVAILABLE_ACTION broadcast.
			WifiInfoPlugin.wifiManager.startScan();	
		} else {

			// With status 1 no scan list is gathered, and only "connected_wifi" can appear.
			WifiInfo wifiInfo = WifiInfoPlugin.wifiManager.getConnectionInfo();
			JSONObject rezObj = new JSONObject();

			if (rezObj != null) {

				WifiInfoPlugin.AppendCurrentWifiInfo(rezObj, wifiInfo);
				JNIBridge.SetWifiScannerResult(WifiInfoPlugin.scannerStatus, rezObj.toString());
			} else {
				// something went wrong
				WifiInfoPlugin.scannerStatus = 3;
				JNIBridge.SetWifiScannerResult(WifiInfoPlugin.scannerStatus, "{}");
			}
		}
	}	
}
