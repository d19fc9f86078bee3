/*
 * Reads the IMEI, Android id and SIM operator once into static fields, and lets the player
 * override the operator. It formats the ids as query parameters or as JSON headers for the IAP
 * requests. Until InitDeviceValues runs, the getters return empty strings. Each instance carries
 * one MCC/MNC pair, which by default is split from the stored operator.
 */
package com.solsatra.android2d.iap.utils;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.solsatra.android.ANMP.GloftANCN.mzw.R;
import com.solsatra.android2d.iap.IAPLib;
import com.solsatra.android2d.iap.Links;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device's ids and SIM operator, sent with the IAP server requests.
 */
public class Device {
    /**
     * Static state, all of it starting as "" until InitDeviceValues fills it.
     */
    private static String imei = "";
    private static String hdidfv = "";
    private static String simOperator = "";
    private final String mcc;
    private final String mnc;

    /** The device's own SIM operator. */
    public Device() {
        // Splits the stored operator: "12345" gives mcc "123" and mnc "45". Anything under five
        // characters gives two empty strings.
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
            // getDeviceId can throw, for example a SecurityException when the permission is
            // missing; the catch then leaves an empty id.
            imei = telephony.getDeviceId();
        } catch (Exception e) {
            imei = "";
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Nulls become "", so later string building never sees null.
        hdidfv = androidId == null ? "" : androidId;
        String operator = telephony.getSimOperator();
        simOperator = operator == null ? "" : operator;
    }

    /** The typed MCC + MNC replaces the SIM's; an entry shorter than five digits changes nothing. */
    public static void setSimOperator(String mccMnc) {
        // The text is trimmed first, so " 12345 " is stored as "12345". "1234" is ignored and the
        // SIM's value stays.
        if (mccMnc != null && mccMnc.trim().length() >= 5) {
            simOperator = mccMnc.trim();
        }
    }

    public static String getDeviceId() {
        // getDeviceId on the telephony service may have returned null; callers get "" instead.
        return imei == null ? "" : imei;
    }

    public static String getDeviceId(String kind) {
        // Only the exact kind "HDIDFV" selects the Android id; any other kind, null included,
        // gives the IMEI.
        return "HDIDFV".equals(kind) ? hdidfv : getDeviceId();
    }

    /** The device id parameters of a request ("&imei=...&hdidfv=..."), under IAPLib.Get_HDIDFV_Update. */
    public static String getDeviceParams() {
        String params = "";
        // The value of Get_HDIDFV_Update decides: 0 sends only the IMEI, 2 only the HDIDFV, and
        // any other value sends both, giving "&<imei key>=<id>&<hdidfv key>=<id>".
        if (IAPLib.Get_HDIDFV_Update() != 2) {
            params += "&" + SUtils.getStringRS(R.string.k_getParamIMEI) + "=" + IAPLib.encodeString(getDeviceId());
        }
        if (IAPLib.Get_HDIDFV_Update() != 0) {
            params += "&" + SUtils.getStringRS(R.string.k_getParamHDIDFV) + "=" + IAPLib.encodeString(getDeviceId("HDIDFV"));
        }
        return params;
    }

    /** The user credential and device id headers (JSON), as IAPLib.downloadManagedPurchedItems sends them. */
    public static String getHeaders() {
        String credential = Links.IAP_GetUserCredential();
        // An empty credential, or the literal "null:null", is sent as "".
        if (TextUtils.isEmpty(credential) || credential.equalsIgnoreCase("null:null")) {
            credential = "";
        }
        JSONObject headers = new JSONObject();
        try {
            headers.put(SUtils.getStringRS(R.string.k_headerCredential), credential);
            // Same rule as getDeviceParams: 0 sends only the IMEI header, 2 only the HDIDFV
            // header.
            if (IAPLib.Get_HDIDFV_Update() != 2) {
                headers.put(SUtils.getStringRS(R.string.k_headerIMEI), getDeviceId());
            }
            if (IAPLib.Get_HDIDFV_Update() != 0) {
                headers.put(SUtils.getStringRS(R.string.k_headerHDIDFV), getDeviceId("HDIDFV"));
            }
        } catch (JSONException e) {
        }
        // A JSONException keeps the headers put so far, and the result is always a JSON object
        // string.
        return headers.toString();
    }

    public String getMcc() {
        return mcc;
    }

    public String getMnc() {
        return mnc;
    }
}
