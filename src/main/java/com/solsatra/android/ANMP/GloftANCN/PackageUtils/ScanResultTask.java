/*
 * Runs after each scan-results broadcast. It reads the current connection and the latest scan list
 * from WifiInfoPlugin's WifiManager and adds both to one JSON object. It then passes that object,
 * with the current scannerStatus, to native code.
 */
package com.solsatra.android.ANMP.GloftANCN.PackageUtils;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;

import java.util.List;

import org.json.JSONObject;

class ScanResultTask implements Runnable {
	
	final ScanResultReceiver owner;
	ScanResultTask(ScanResultReceiver owner) {
		this.owner = owner;
	}
	
	public void run() {				
		WifiInfo wifiInfo = WifiInfoPlugin.wifiManager.getConnectionInfo();
		List<ScanResult> scanResults = WifiInfoPlugin.wifiManager.getScanResults();		
		JSONObject rezObj = new JSONObject();				
		if (rezObj != null) {
			
			// Adds "connected_wifi" only when Wi-Fi is connected, and "available_wifis" only when
			// at least one entry has data.
			WifiInfoPlugin.AppendCurrentWifiInfo(rezObj, wifiInfo);
			WifiInfoPlugin.AppendScannedWifiInfo(rezObj, scanResults);
			// The status passed here is the one last set by InitializeWifiScanner, normally 0 when
			// scans were started.
			JNIBridge.SetWifiScannerResult(WifiInfoPlugin.scannerStatus, rezObj.toString());
		} else {
			// something went wrong
			WifiInfoPlugin.scannerStatus = 3;
			JNIBridge.SetWifiScannerResult(WifiInfoPlugin.scannerStatus, "{}");
		}							
	}
}
