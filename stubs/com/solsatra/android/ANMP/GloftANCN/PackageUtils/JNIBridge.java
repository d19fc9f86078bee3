/*
 * Stand-in for the game's native engine, the receiving end of the Java layer's JNI calls. The
 * engine is not part of this project: this class logs each call and keeps what it received.
 */
package com.solsatra.android.ANMP.GloftANCN.PackageUtils;

import android.util.Log;

public class JNIBridge {
	public static volatile int wifiScannerStatus = -1;
	public static volatile String wifiScannerResult = null;
	public static volatile int connectionType = -1;

	public static void SetWifiScannerResult(int status, String result) {
		Log.i("JNIBridge", "SetWifiScannerResult(" + status + ", " + result + ")");
		wifiScannerStatus = status;
		wifiScannerResult = result;
	}

	public static void SetConnectionType(int type) {
		Log.i("JNIBridge", "SetConnectionType(" + type + ")");
		connectionType = type;
	}
}
