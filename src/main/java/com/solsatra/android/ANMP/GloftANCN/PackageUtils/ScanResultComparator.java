/*
 * Orders Wi-Fi scan results by SSID and then BSSID, using the case-sensitive String.compareTo. A
 * null SSID or BSSID throws.
 */
package com.solsatra.android.ANMP.GloftANCN.PackageUtils;

import android.net.wifi.ScanResult;

import java.util.Comparator;

/**
 * Compares ScanResult objects by SSID and BSSID
 */
final class ScanResultComparator implements Comparator<ScanResult> {
	public int compareResults(ScanResult a, ScanResult b) {
		int delta = a.SSID.compareTo(b.SSID);
		if (delta == 0) {
			delta = a.BSSID.compareTo(b.BSSID);
		}
		return delta;
	}
	
	public int compare(ScanResult a, ScanResult b) {
		return compareResults(a, b);
	}
}
