/*
 * Copies the three limitation texts from the server's JSON into IAPLib, then reacts to the status
 * code.
 */
package com.solsatra.android2d.iap;

import com.solsatra.android2d.iap.utils.IABCallback;

import org.json.JSONObject;

/**
 * The limit server's answer: its texts become the limitation's, and a refusal (403, 429) is told
 * to the game.
 */
class LimitsValidationCallback implements IABCallback {
    public void onResponse(int code, String body) {
        try {
            // The texts are read whatever the code is. A body that is not JSON leaves the previous
            // texts untouched and still reaches the code check below.
            JSONObject answer = new JSONObject(body);
            // A missing key sets an empty string, not null.
            IAPLib.SetLimitationMessage(answer.optString("message"));
            IAPLib.SetLimitationNextTransactionTime(answer.optString("next_transaction_time"));
            IAPLib.SetLimitationSecondsBeforeNextTransaction(answer.optString("seconds_before_next_transaction"));
        } catch (Exception e) {
        }
        if (code == 403 || code == 429) {
            IAP_CallBack.IAP_OnLimitRequestCallback(String.valueOf(code));
        }
    }
}
