/*
 * Stand-in for the game's native engine's side of the IAP links: it answers from the IAP
 * library's own state. Status 1: a feed request is under way; 2: it has ended.
 */
package com.solsatra.android2d.iap;

public class Links {

    public static boolean IAP_CheckCRMStatus(int status) {
        boolean feedUnderWay = IAPLib.getResult() == 9;
        return status == 1 ? feedUnderWay : !feedUnderWay;
    }

    public static String IAP_GetUserCredential() {
        return IAPLib.getUserCredential();
    }
}
