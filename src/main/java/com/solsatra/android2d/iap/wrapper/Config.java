/*
 * Holds the IAP's build switches and endpoints as public static fields, which anything can change,
 * with their default values.
 */
package com.solsatra.android2d.iap.wrapper;

/**
 * The build's IAP settings, handed to IAPLib.Init.
 */
public class Config {
    public static boolean useOemProfiles = false;
    public static String shopUrl = "http://127.0.0.1:18642/purchase";
    public static boolean disableSMSProfiles = false;
    public static boolean disableHTTPProfiles = false;
    public static int samsungDevFlag = 0;
    public static boolean useIAPLimitation = true;
    /**
     * SUtils.getShopName reads IAPLib.billingStore, not this field.
     */
    public static String billingStore = "googleplay";
    public static boolean cacheEnabled = false;
    public static boolean disableCreditCard = false;
    public static boolean useWPHTTP = true;
    public static boolean debug = false;
    public static int platformFlag = 0;
    public static boolean rmIAP = false;
    public static boolean useWPSMS = true;
    public static boolean useWPWAP = true;
    public static boolean oem = false;
    public static boolean feed = true;
    public static boolean crmEnabled = false;
}
