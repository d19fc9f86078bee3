/*
 * Wraps one feed billing object and its ShopItem. The getters read from the billing JSON.
 * createRequestData builds the request JSON, and startRequest saves it to RMS before request sends
 * it. An order id kept in RMS marks a pending purchase: checkPendingTransaction asks the server
 * about it, and sendDeliveryConfirmation closes it. Subclasses replace request and the
 * pending-purchase methods.
 */
package com.solsatra.android2d.iap.billings;

import static com.solsatra.android2d.iap.Constants.ms;

import android.Manifest;
import android.content.pm.PackageManager;
import android.telephony.SmsManager;

import com.solsatra.android.ANMP.GloftANCN.mzw.R;
import com.solsatra.android2d.iap.IAPLib;
import com.solsatra.android2d.iap.utils.Device;
import com.solsatra.android2d.iap.utils.IABCallback;
import com.solsatra.android2d.iap.utils.IABRequestHandler;
import com.solsatra.android2d.iap.utils.RMS;
import com.solsatra.android2d.iap.utils.SUtils;
import com.solsatra.android2d.iap.utils.ShopItem;

import java.util.UUID;

import org.json.JSONObject;

/**
 * An item's billing from the feed, and its purchase. SMS items send the purchase SMS with the
 * unlock code; the other types send the request to the shop server (IAPLib.shopUrl).
 */
public class Billing {
    /**
     * Static, so one check in progress shows on every Billing instance.
     */
    private static volatile boolean verificationInProgress = false;
    private final String type;
    /**
     * Starts as an empty object, so getters called before init return their defaults instead of
     * throwing.
     */
    private JSONObject billing = new JSONObject();
    /**
     * Null until init runs; getItemIndex and createRequestData need it set.
     */
    private ShopItem item;

    public Billing(String type) {
        this.type = type;
    }

    public Billing init(JSONObject billing, ShopItem item) {
        this.billing = billing;
        this.item = item;
        return this;
    }

    public String getType() {
        return type;
    }

    public String getPriceValue() {
        // Null when the feed gives no price; the other getters with a null default behave the same
        // way.
        return billing.optString("price", null);
    }

    public String getFormattedPrice() {
        return billing.optString("formatted_price", null);
    }

    public String getCurrencyISO() {
        return billing.optString("currency", null);
    }

    public String getMcc() {
        // mcc and mnc default to "" rather than null.
        return billing.optString("mcc", "");
    }

    public String getMnc() {
        return billing.optString("mnc", "");
    }

    public int getFlowType() {
        // 0 when the feed has no flow_type or it is not a number.
        return billing.optInt("flow_type");
    }

    public int getItemIndex() {
        return item.getIndex();
    }

    public String getConfirmText() {
        return billing.optString("confirm_text", null);
    }

    public String getSuccessText() {
        return billing.optString("success_text", null);
    }

    public String getErrorText() {
        return billing.optString("error_text", null);
    }

    public String getTermsAndConditions() {
        return billing.optString("tnc", null);
    }

    public String getOperator() {
        return billing.optString("operator", null);
    }

    public String getSupportNumber() {
        return billing.optString("support_number", null);
    }

    public String getProviderText() {
        return billing.optString("provider_text", null);
    }

    /** The purchase request of this billing's item, as startRequest takes it. */
    public String createRequestData(long bundleNumber) {
        try {
            // unlock_code comes from IAPLib and number from the feed's billing. A null value, such
            // as a missing price, drops its key, because put with null removes the mapping.
            return new JSONObject()
                    .put("item_id", item.getId())
                    .put("content_id", item.getContentId())
                    .put("sku", item.getSku())
                    .put("type", item.getItemType())
                    .put("item_index", item.getIndex())
                    .put("price", getPriceValue())
                    .put("currency", getCurrencyISO())
                    .put("number", billing.optString("number"))
                    .put("unlock_code", IAPLib.getUnlockCode())
                    .put("bundle", bundleNumber).toString();
        } catch (Exception e) {
            // On failure the request data becomes "", and startRequest still stores and sends it.
            return "";
        }
    }

    /** Keeps the request for getStoredRequestData and a redeem, then sends it. */
    public void startRequest(String data) {
        // Type goes to slot 20 and data to slot 21 before sending; getStoredRequestData reads slot
        // 21 back.
        RMS.rms_SaveInfo(type, 20);
        RMS.rms_SaveInfo(data, 21);
        request(data);
    }

    public String getStoredRequestData() {
        return RMS.rms_LoadInfo(21);
    }

    protected void request(String data) {
        // The SMS type is matched against a string resource. Every other type, an unknown one
        // included, goes to the shop server.
        if (SUtils.getStringRS(R.string.k_SMSBilling).equals(type)) {
            sendSMS(data);
            return;
        }
        // An order id is created once and reused by later requests while RMS keeps it.
        // hasPendingTransaction tests the same value.
        if (!SUtils.isValidString(RMS.getOrderID())) {
            RMS.saveOrderID(UUID.randomUUID().toString());
        }
        try {
            // The body looks like {"billing":"<type>","order_id":"<uuid>","data":"<request
            // JSON>"}; data is embedded as an escaped string, not as an object.
            String body = new JSONObject().put("billing", type).put("order_id", RMS.getOrderID()).put("data", data).toString();
            IABRequestHandler.getInstance().sendRequest(IAPLib.shopUrl, body, Device.getHeaders(), new IABCallback() {
                public void onResponse(int code, String answer) {
                    // Only a 200 counts. Its transaction_id, which is empty if absent or if the
                    // body is not JSON, goes to slot 39 and the result becomes 7. Any other code
                    // is kept as the error and the result becomes 3.
                    if (code == 200) {
                        RMS.rms_SaveInfo(parse(answer).optString("transaction_id"), 39);
                        IAPLib.setResult(7);
                    } else {
                        IAPLib.setError(code);
                        IAPLib.setResult(3);
                    }
                }
            });
        } catch (Exception e) {
            // Any throw while building the body or sending ends with result 3, and no callback is
            // set up.
            IAPLib.setResult(3);
        }
    }

    private void sendSMS(String data) {
        // Without SEND_SMS, the warning dialog is posted to the UI thread and nothing else happens
        // here; no result is set.
        if (SUtils.getContext().checkCallingOrSelfPermission(Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
            IAPLib.getMainActivity().runOnUiThread(new Runnable() {
                public void run() {
                    IAPLib.showWarningPermissionDialog(Manifest.permission.SEND_SMS);
                }
            });
            return;
        }
        try {
            // data must be createRequestData's JSON, and a missing number throws and ends with
            // result 3. With content_id "A1" and unlock code "123", the text is "A1 123".
            JSONObject request = new JSONObject(data);
            // The started flag is set before sending. The sent flag, RMS ms[0] and result 2 follow
            // only if sendTextMessage returns without throwing.
            IAPLib.setSendSMSStarted(true);
            SmsManager.getDefault().sendTextMessage(request.getString("number"), null, request.optString("content_id") + " " + IAPLib.getUnlockCode(), null, null);
            RMS.rmsSave(ms[0], "1");
            IAPLib.setSMSSent(true);
            IAPLib.setResult(2);
        } catch (Exception e) {
            IAPLib.setResult(3);
        }
    }

    /**
     * Pending here means an order id is stored in RMS.
     */
    public boolean hasPendingTransaction() {
        return SUtils.isValidString(RMS.getOrderID());
    }

    public boolean isVerificationInProgress() {
        return verificationInProgress;
    }

    /** Asks the shop server whether it took the pending order; itemUnlockedSilent then reports it. */
    public void checkPendingTransaction() {
        // Set before the request and cleared in the callback, whatever the answer is.
        verificationInProgress = true;
        IABRequestHandler.getInstance().sendRequest(IAPLib.shopUrl + "?order_id=" + IAPLib.encodeString(RMS.getOrderID()), "", "", new IABCallback() {
            public void onResponse(int code, String answer) {
                JSONObject order = parse(answer);
                // Only a 200 with status "delivered" records anything. Any other answer just
                // clears the flag and leaves the order pending.
                if (code == 200 && "delivered".equals(order.optString("status"))) {
                    RMS.rms_SaveInfo(order.optString("transaction_id"), 39);
                    RMS.savePendingTransactionResult("delivered");
                }
                verificationInProgress = false;
            }
        });
    }

    /**
     * Turns a missing or non-JSON answer into an empty object, so optString calls return ""
     * instead of throwing.
     */
    private static JSONObject parse(String answer) {
        try {
            return new JSONObject(answer);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    /**
     * Does what checkPendingTransaction does, whatever retry is.
     */
    public void checkPendingCrmTransaction(boolean retry) {
        checkPendingTransaction();
    }

    /** Tells the shop server that the game delivered the item. */
    public void sendDeliveryConfirmation() {
        try {
            // Sends the stored order id, with the transaction id under "confirm" and empty
            // headers. The answer and any failure are ignored.
            String body = new JSONObject().put("billing", type).put("order_id", RMS.getOrderID()).put("confirm", RMS.getTransactionID()).toString();
            IABRequestHandler.getInstance().sendRequest(IAPLib.shopUrl, body, "", new IABCallback() {
                public void onResponse(int code, String answer) {
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Does nothing here; GoogleBilling overrides it to check a pending purchase.
     */
    public void onFeedReady() {
    }
}
