/*
 * Tests of UtilsNetworkStateReceiver. A connectivity broadcast stores the current connection code
 * in JNIBridge.connectionType, while hasConnectivity and CheckConnectionType map the active
 * network to codes. The helpers replace the shadow ConnectivityManager's active network, and for
 * mobile networks the TelephonyManager network type refines the code.
 */
package com.solsatra.android.ANMP.GloftANCN.PackageUtils;

import static android.net.ConnectivityManager.*;
import static android.telephony.TelephonyManager.*;
import static com.solsatra.android.ANMP.GloftANCN.PackageUtils.UtilsNetworkStateReceiver.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.solsatra.android.ANMP.GloftANCN.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class UtilsNetworkStateReceiverTest {
	private MainActivity activity;

	@Before
	public void start() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void connectivityBroadcastSendsTheConnectionType() {
		setNetwork(TYPE_WIFI, true);
		// -1 is not one of the codes, so a changed value proves the broadcast wrote it.
		JNIBridge.connectionType = -1;
		activity.sendBroadcast(new Intent(CONNECTIVITY_ACTION));
		// The receiver runs on the main looper, which must be idled before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, JNIBridge.connectionType);
	}

	@Test
	public void connectionCodes() {
		// Having no network and having a disconnected network both give 0 from both calls.
		shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		assertEquals(0, hasConnectivity());
		assertEquals(0, CheckConnectionType());
		setNetwork(TYPE_WIFI, false);
		assertEquals(0, hasConnectivity());
		assertEquals(0, CheckConnectionType());
		assertEquals(1, code(TYPE_WIFI));
		assertEquals(1, hasConnectivity());
		assertEquals(2, code(TYPE_BLUETOOTH));
		assertEquals(4, code(TYPE_ETHERNET));
		assertEquals(5, code(TYPE_WIMAX));
		assertEquals(9, code(TYPE_MOBILE));	// network type unknown
		assertEquals(9, code(TYPE_VPN));
		// Mobile types are refined: EDGE gives 6, UMTS 7 and LTE 8. Without READ_PHONE_STATE the
		// code stays 9.
		assertEquals(6, mobile(NETWORK_TYPE_EDGE));
		assertEquals(7, mobile(NETWORK_TYPE_UMTS));
		assertEquals(8, mobile(NETWORK_TYPE_LTE));
		shadowOf(activity.getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
		assertEquals(9, mobile(NETWORK_TYPE_LTE));	// without READ_PHONE_STATE
		assertEquals(9, code(TYPE_DUMMY));	// not refined by the mobile type
	}

	private int mobile(int networkType) {
		shadowOf(activity.getSystemService(TelephonyManager.class)).setNetworkType(networkType);
		return code(TYPE_MOBILE);
	}

	private int code(int type) {
		setNetwork(type, true);
		return CheckConnectionType();
	}

	/**
	 * The network info has a null detailed state and subtype 0, is marked available, and uses the
	 * given connected flag.
	 */
	private void setNetwork(int type, boolean connected) {
		shadowOf(activity.getSystemService(ConnectivityManager.class))
				.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(null, type, 0, true, connected));
	}
}
