/*
 * Reports the active network type to native code as an integer. 0 means no connection, 1 Wi-Fi, 2
 * Bluetooth, 4 Ethernet and 5 WiMAX. For mobile connections, 6, 7 and 8 come from the telephony
 * generation, and 9 means mobile or unknown. The receiver recomputes this code on each broadcast
 * it gets. hasConnectivity is a separate check that returns 1 or 0 and also gates the
 * classification.
 */
package com.solsatra.android.ANMP.GloftANCN.PackageUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class UtilsNetworkStateReceiver extends BroadcastReceiver {

	/**
	 * Returns 0 when there is no context or the active network is not connected. Otherwise the
	 * value comes from the network type, refined for mobile.
	 */
	public static int CheckConnectionType() {
		Context context = AndroidUtils.GetContext();
		if (context != null && hasConnectivity() != 0) {
			ConnectivityManager conMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			int connectionType = -1;
			NetworkInfo networkInfo = conMgr.getActiveNetworkInfo();
			if (networkInfo == null) {
				return 0;	// the network dropped since hasConnectivity
			}
			// Example: Wi-Fi gives 1 straight away. A mobile network gives 9, and the telephony
			// switch below then turns LTE into 8 and HSPA into 7.
			switch (networkInfo.getType()) {
				case ConnectivityManager.TYPE_WIFI:
					connectionType = 1;
					break;
				case ConnectivityManager.TYPE_WIMAX:
					connectionType = 5;
					break;
				case ConnectivityManager.TYPE_BLUETOOTH:
					connectionType = 2;
					break;
				case ConnectivityManager.TYPE_MOBILE:
					connectionType = 9;
					break;
				case ConnectivityManager.TYPE_ETHERNET:
					connectionType = 4;
					break;
				// Dummy networks get 3 here only to skip the telephony refinement. They are
				// reported as 9 at the end.
				case ConnectivityManager.TYPE_DUMMY:
					connectionType = 3;
					break;
				default:
					connectionType = 9;
					break;
			}

			// Mobile and unmatched types are refined by the telephony network type. Telephony
			// types not listed, or not readable without READ_PHONE_STATE (API 30 and later), keep 9.
			if (connectionType == 9) {
				TelephonyManager mTelephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
				int networkType = TelephonyManager.NETWORK_TYPE_UNKNOWN;
				// getNetworkType can throw SecurityException without READ_PHONE_STATE. The type
				// then stays NETWORK_TYPE_UNKNOWN, which keeps 9.
				try {
					networkType = mTelephonyManager.getNetworkType();
				} catch (SecurityException e) {
				}
				switch (networkType) {
					case TelephonyManager.NETWORK_TYPE_EDGE:
					case TelephonyManager.NETWORK_TYPE_GPRS:
					case TelephonyManager.NETWORK_TYPE_CDMA:
					case TelephonyManager.NETWORK_TYPE_IDEN:
					case TelephonyManager.NETWORK_TYPE_1xRTT:
						connectionType = 6;
						break;
					case TelephonyManager.NETWORK_TYPE_HSDPA:
					case TelephonyManager.NETWORK_TYPE_HSPA:
					case TelephonyManager.NETWORK_TYPE_HSUPA:
					case TelephonyManager.NETWORK_TYPE_UMTS:
					case TelephonyManager.NETWORK_TYPE_EVDO_0:
					case TelephonyManager.NETWORK_TYPE_EVDO_A:
					case TelephonyManager.NETWORK_TYPE_EVDO_B:
					case TelephonyManager.NETWORK_TYPE_HSPAP:
					case TelephonyManager.NETWORK_TYPE_EHRPD:
						connectionType = 7;
						break;
					case TelephonyManager.NETWORK_TYPE_LTE:
						connectionType = 8;
						break;
				}
			}

			if (connectionType == 3) {
				connectionType = 9;
			}

			return connectionType;
		}

		return 0;
	}

	/**
	 * Returns 1 only when an active network exists and isConnected reports true. A null manager or
	 * no active network gives 0. GetContext must not return null here, because it is dereferenced
	 * without a check.
	 */
	public static int hasConnectivity() {
		int hasConnectivityBool = 0;
		ConnectivityManager cm = (ConnectivityManager)AndroidUtils.GetContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo networkInfo = cm.getActiveNetworkInfo();
			if (networkInfo != null) {
				hasConnectivityBool = networkInfo.isConnected() ? 1 : 0;
			}
		}
		return hasConnectivityBool;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Recomputes the type on every broadcast this receiver gets and passes it straight to
		// native code.
		JNIBridge.SetConnectionType(CheckConnectionType());
	}

}
