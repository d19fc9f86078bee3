/*
 * Parses the owned-item ids from the server's JSON and adds each one to IAPLib's restore list.
 */
package com.solsatra.android2d.iap;

import com.solsatra.android2d.iap.utils.IABCallback;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The server's list of the items the player owns: each one is restored, then the game is told.
 */
class ManagedItemsCallback implements IABCallback {
    public void onResponse(int code, String body) {
        try {
            JSONArray items = new JSONObject(body).getJSONArray("items");
            // The code test sits in the loop condition, so a non-200 answer restores nothing, yet
            // the callback below still runs.
            for (int i = 0; code == 200 && i < items.length(); i++) {
                IAPLib.addRestoreItem(items.getString(i));
            }
        } catch (Exception e) {
        }
        // Runs even when parsing failed, so the game always hears back.
        IAPLib.GetListItemsRestoreCB();
    }
}
