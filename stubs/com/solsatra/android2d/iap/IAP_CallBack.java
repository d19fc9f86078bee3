/*
 * Stand-in for the game's native engine, the receiving end of the IAP library's callbacks. The
 * engine is not part of this project: this class logs each call and keeps what it received.
 */
package com.solsatra.android2d.iap;

import android.util.Log;

public class IAP_CallBack {
    public static volatile String limitCode = null;
    public static volatile String[] restoredItems = null;
    public static volatile boolean restoreAnswered = false;
    public static volatile int purchaseRequestsSent = 0;
    public static volatile int feedReloads = 0;

    public static void IAP_OnLimitRequestCallback(String code) {
        Log.i("IAP_CallBack", "IAP_OnLimitRequestCallback(" + code + ")");
        limitCode = code;
    }

    public static void IAP_GetListItemsRestoreCB(String[] items) {
        Log.i("IAP_CallBack", "IAP_GetListItemsRestoreCB(" + (items == null ? "null" : String.join(",", items)) + ")");
        restoredItems = items;
        restoreAnswered = true;
    }

    public static void IAP_OnPurchaseRequestSentCallback() {
        Log.i("IAP_CallBack", "IAP_OnPurchaseRequestSentCallback()");
        purchaseRequestsSent++;
    }

    public static void IAP_OnReLoadFeedCallback() {
        Log.i("IAP_CallBack", "IAP_OnReLoadFeedCallback()");
        feedReloads++;
    }
}
