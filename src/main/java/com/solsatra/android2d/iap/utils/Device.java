package com.solsatra.android2d.iap.utils;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * The device's ids and SIM operator, sent with the IAP server requests.
 */
public class Device {
    private static String imei = "";
    private static String hdidfv = "";
    private static String simOperator = "";
    private final String mcc;
    private final String mnc;

    /** The device's own SIM operator. */
    public Device() {
        this(simOperator.length() >= 5 ? simOperator.substring(0, 3) : "", simOperator.length() >= 5 ? simOperator.substring(3) : "");
    }

    public Device(String mcc, String mnc) {
        this.mcc = mcc;
        this.mnc = mnc;
    }

    public static void InitDeviceValues() {
        Context context = SUtils.getContext();
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            imei = telephony.getDeviceId();
        } catch (Exception e) {
            imei = "";
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        hdidfv = androidId == null ? "" : androidId;
        String operator = telephony.getSimOperator();
        simOperator = operator == null ? "" : operator;
    }

    /** The typed MCC + MNC replaces the SIM's; an entry shorter than five digits changes nothing. */
    public static void setSimOperator(String mccMnc) {
        if (mccMnc != null && mccMnc.trim().length() >= 5) {
            simOperator = mccMnc.trim();
        }
    }

    public static String getDeviceId() {
        return imei == null ? "" : imei;
    }

    public static String getDeviceId(String kind) {
        return "HDIDFV".equals(kind) ? hdidfv : getDeviceId();
    }

    public String getMcc() {
        return mcc;
    }

    public String getMnc() {
        return mnc;
    }
}
