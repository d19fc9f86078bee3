/*
 * Runs a periodic Wi-Fi scanner and packs the network data into JSON for native code.
 * EnableWifiScanner schedules WifiScanTask every 60 seconds on a single-thread executor. Each run
 * calls InitializeWifiScanner to set scannerStatus and register ScanResultReceiver, then starts a
 * scan. The broadcast then queues ScanResultTask on the same executor, and that task builds JSON
 * with the two Append methods. The pause flag and the enabled flag gate the scans, and
 * DisableWifiScanner cancels the schedule and reports status -1.
 */
package com.solsatra.android.ANMP.GloftANCN.PackageUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.solsatra.android.ANMP.GloftANCN.PackageUtils.PluginSystem.PluginLifecycle;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class WifiInfoPlugin implements PluginLifecycle {
	
	/**
	 * Set by attach. InitializeWifiScanner, the receiver registration and AppendCurrentWifiInfo
	 * need it non-null.
	 */
	private static Activity activity = null;
	
    /**
     * Obtained lazily in InitializeWifiScanner and shared with WifiScanTask and ScanResultTask.
     */
    static WifiManager wifiManager = null;
	private static ScanResultReceiver scanReceiver = null;
	
	/**
	 * One thread runs the periodic scans and the post-broadcast result tasks in turn, so two of
	 * them never overlap.
	 */
	static ScheduledExecutorService scanExecutor = Executors.newSingleThreadScheduledExecutor();
	private static ScheduledFuture scanFuture = null;
	
	private static long scanIntervalSeconds = 60; // interval between periodic scans
	/**
	 * Status codes set in InitializeWifiScanner: -1 not enabled, 0 ready, 1 no location
	 * permission, 2 Wi-Fi off, 3 no WifiManager or an exception.
	 */
	static int scannerStatus = -1;			// not initialized
	static volatile boolean scannerEnabled = false;
	/**
	 * Starts true, so scheduled runs do nothing until the first onResume.
	 */
	static volatile boolean paused = true;
    
    // whether scanReceiver is currently registered
    private static volatile boolean receiverRegistered = false;

	/**
	 * Adds "connected_wifi" with the non-empty SSID and BSSID, but only while the Wi-Fi network is
	 * connected. Any exception, such as a null network info or SSID, is swallowed before the put,
	 * so networkJSON is left unchanged.
	 */
	public static void AppendCurrentWifiInfo(JSONObject networkJSON, WifiInfo info) {
		try
		{
			ConnectivityManager connManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

			JSONObject jsonObj = new JSONObject();
			boolean isConnected = netInfo.isConnected();

			if (!info.getSSID().isEmpty() && isConnected) {
				jsonObj.put("SSID", info.getSSID());
			}
			if (!info.getBSSID().isEmpty() && isConnected) {
				jsonObj.put("BSSID", info.getBSSID());
			}
			if (isConnected) {
				networkJSON.put("connected_wifi", jsonObj);
			}
		}
		catch (Exception c)
		{
			
		}
	}		

	/**
	 * Sorts the caller's list in place. If sorting throws, for example on a null SSID, the list
	 * keeps its given order.
	 */
	public static void AppendScannedWifiInfo(JSONObject networkJSON, List<ScanResult> scanResults) {
		try
		{
			// sort results by SSID, then BSSID
			Collections.sort(scanResults, new ScanResultComparator());
		}
		catch(Exception c)
		{
			
		}

		// Example: three results where one has no SSID, BSSID or venue. That one is skipped, and
		// the other two become the "available_wifis" array.
		try
		{
			JSONArray rezArray = new JSONArray();
			boolean foundFirst = false;

			for (ScanResult result : scanResults) {
				JSONObject jsonObj = new JSONObject();

				boolean hasInfo = false;

				if (!TextUtils.isEmpty(result.SSID)) {
					jsonObj.put("SSID", result.SSID);
					hasInfo = true;
				}

				if (!TextUtils.isEmpty(result.BSSID)) {
					jsonObj.put("BSSID", result.BSSID);
					hasInfo = true;
				}

				// venueName exists from API 23. Objects.toString turns null into "".
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					String venue = Objects.toString(result.venueName, "");
					if (!venue.isEmpty()) {
						jsonObj.put("Venue", venue);
						hasInfo = true;
					}
				}

				if (hasInfo) {
					rezArray.put(jsonObj);
					foundFirst = true;
				}
			}

			// accumulate acts as put on a fresh key. An exception anywhere in the loop means
			// nothing is added, because this is the only write.
			if (foundFirst) {
				networkJSON.accumulate("available_wifis", rezArray);
			}
		}
		catch(Exception c)
		{
			
		}
	}
	
	@Override
	public	void onStart()
	{
	
	}
	
	@Override
	public	void onStop()
	{

	}
	
	@Override
	public void onPause()
	{
		paused = true;
	}
	
	@Override
	public	void onResume()
	{
		paused = false;
	}
	@Override
	public	void attach(Activity activity, ViewGroup layout)
	{
		WifiInfoPlugin.activity = activity;
	}
	@Override
	public	boolean	onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		return	false;
	}

	/**
	 * Cancels the schedule with interrupt, unregisters the receiver and tells native code status
	 * -1 with an empty object. scannerEnabled is not changed here.
	 */
	public static void DisableWifiScanner() {		
		if (scanFuture != null) {
			scanFuture.cancel(true);
			scanFuture = null;
		}

		// Registration is undone only while scannerEnabled is true, so this call must come before
		// anything clears that flag.
		UnregisterScannerReceiver();

		paused = false;
		scannerStatus = -1;
		JNIBridge.SetWifiScannerResult(scannerStatus, "{}");
	}

	/**
	 * scheduleAtFixedRate with delay 0 runs the first scan at once. The null check keeps repeated
	 * calls from stacking schedules.
	 */
	public static void EnableWifiScanner() {
		
		scannerEnabled = true;
		
		if (scanFuture == null) {
			scanFuture = scanExecutor.scheduleAtFixedRate(scanTask, 0, scanIntervalSeconds, TimeUnit.SECONDS);
		}
	}
	
	public static int GetWifiScannerStatus() {
		return scannerStatus;
	}
	
	private final static Runnable scanTask = new WifiScanTask();

	/**
	 * The checks run in order, and the first failing one decides the status. The receiver is
	 * registered only on the ready path, and only once.
	 */
	static void InitializeWifiScanner() {
		if (!scannerEnabled) {
			scannerStatus = -1;
		} else {
			try {
				if (wifiManager == null) {
					wifiManager = (WifiManager)activity.getSystemService(Activity.WIFI_SERVICE);
				}
				if (wifiManager == null) {
					scannerStatus = 3;
				} else if (wifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED) {
					scannerStatus = 2;
				} else if (!PermissionPlugin.isLocationPermissionEnabled()) {
					scannerStatus = 1;
				} else {
					if (!receiverRegistered) {
						scanReceiver = new ScanResultReceiver();
						RegisterScannerReceiver();
					}
					scannerStatus = 0;
				}
			} catch (Exception e) {
				scannerStatus = 3;
			}
		}
	}
	
	/**
	 * Uses the application context, so the registration is not tied to the activity's lifecycle.
	 */
	private static void RegisterScannerReceiver() {

		if (scannerEnabled && wifiManager != null && scanReceiver != null) {
            if (!receiverRegistered)
            {

                activity.getApplicationContext().registerReceiver(scanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
                receiverRegistered = true;
            }
        }
	}

	/**
	 * Clears receiverRegistered so the next ready InitializeWifiScanner registers a fresh
	 * receiver.
	 */
	private static void UnregisterScannerReceiver() {
		if (scannerEnabled && receiverRegistered && wifiManager != null && scanReceiver != null) {
            if (receiverRegistered)
            {
                activity.getApplicationContext().unregisterReceiver(scanReceiver);
                receiverRegistered = false;
            }
        }
	}
}
