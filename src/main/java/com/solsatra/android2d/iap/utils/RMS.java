/*
 * Keeps the IAP's small values across app restarts in a private SharedPreferences file, with every
 * value stored as text. Loaders turn missing values into "", a fallback number, or false, so
 * callers never see an exception for an absent record. saveLastPurchase writes one purchase's
 * details in a single commit, and the getLast* readers return them later. Every call goes through
 * SUtils.getContext, so SUtils.setContext must have run first.
 */
package com.solsatra.android2d.iap.utils;

import static com.solsatra.android2d.iap.Constants.ms;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.solsatra.android2d.iap.billings.Billing;

/**
 * The IAP's persistent record store. Keys are the names of Constants.ms, named records, and
 * numbered records (20 last billing type, 21 stored request, 39 transaction id, 44 profiles
 * status, 47 purchase receipts).
 */
public class RMS {

    /**
     * Opened again on every call instead of being cached. Because it depends on the shared
     * context, a call made before setContext fails with a NullPointerException.
     */
    private static SharedPreferences store() {
        return SUtils.getContext().getSharedPreferences("iap_rms", Context.MODE_PRIVATE);
    }

    public static void rmsSave(String key, String value) {
        // commit writes to disk on the calling thread before it returns, so a value saved here can
        // be read back at once, even after a crash.
        store().edit().putString(key, value).commit();
    }

    /** "" when the record was never saved. */
    public static String rmsLoad(String key) {
        return store().getString(key, "");
    }

    /** The record as a number; fallback when it holds none. */
    private static long loadNumber(String key, long fallback) {
        // An empty or non-numeric record makes parseLong throw, for example "" for a key that was
        // never saved, so the fallback is returned instead.
        try {
            return Long.parseLong(rmsLoad(key));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    public static void rms_SaveInfo(String value, int record) {
        // Numbered records are stored under "info_" followed by the number, so record 39 lives
        // under "info_39".
        rmsSave("info_" + record, value);
    }

    public static String rms_LoadInfo(int record) {
        return rmsLoad("info_" + record);
    }

    /** What the getLast* calls answer: the item of the purchase now started. */
    public static void saveLastPurchase(ShopItem item, String packOrder, String profileId) {
        // All fields go in one editor and one commit, so the last-purchase records are never left
        // half from one purchase and half from another. Passing null to putString removes a key,
        // so a missing content id, tracking id or profile id later reads as "".
        Billing billing = item.getBilling();
        String[] offlineItems = item.getOfflineItems();
        store().edit()
                .putString("last_content_id", item.getContentId())
                .putString("last_formatted_price", billing.getFormattedPrice())
                .putString("last_tracking_uid", item.getTrackingUID())
                .putString("last_offline_items", offlineItems == null ? "" : TextUtils.join("|", offlineItems))
                .putString("last_price", billing.getPriceValue())
                .putString("last_virtual_currency", String.valueOf(item.getVirtualCurrency()))
                .putString("last_currency", billing.getCurrencyISO())
                .putString("last_pack_order", packOrder)
                .putString("last_flow_type", String.valueOf(billing.getFlowType()))
                .putString("last_profile_id", profileId)
                .commit();
    }

    public static String getLastBillingType() {
        return rms_LoadInfo(20);
    }

    public static String getLastContentID() {
        return rmsLoad("last_content_id");
    }

    public static String getLastFormattedPrice() {
        return rmsLoad("last_formatted_price");
    }

    public static String getLastItemTrackingUID() {
        return rmsLoad("last_tracking_uid");
    }

    public static String[] getLastOfflineItems() {
        String items = rmsLoad("last_offline_items");
        // The empty case is checked because "".split would give a one-element array holding "",
        // not an empty array. Item names must not contain "|", or they come back split apart.
        return items.isEmpty() ? new String[0] : items.split("\\|");
    }

    public static String getLastPrice() {
        return rmsLoad("last_price");
    }

    public static long getLastVirtualCurrency() {
        // Stored as decimal text by saveLastPurchase; an empty or damaged record reads as 0.
        return loadNumber("last_virtual_currency", 0);
    }

    public static String getLastCurrency() {
        return rmsLoad("last_currency");
    }

    public static String getLastPackOrderPurchased() {
        return rmsLoad("last_pack_order");
    }

    public static int getLastFlowType() {
        return (int) loadNumber("last_flow_type", 0);
    }

    public static String getLastProfileID() {
        return rmsLoad("last_profile_id");
    }

    /** null until a purchase was counted. */
    public static String getMoneySpent() {
        // Uses a null default rather than "" so that a value never saved can be told apart from an
        // empty value that was saved.
        return store().getString("money_spent", null);
    }

    public static String getProfileID() {
        return rmsLoad("profile_id");
    }

    public static void saveMoneySpentAndProfileID(String moneySpent, String profileId) {
        store().edit().putString("money_spent", moneySpent).putString("profile_id", profileId).commit();
    }

    public static int getPackageId() {
        // Gives -1 when the record is missing or not a number.
        return (int) loadNumber(ms[2], -1);
    }

    public static String getPackageType() {
        return rmsLoad(ms[6]);
    }

    public static String getUnlockCodeStored() {
        return rmsLoad(ms[1]);
    }

    public static boolean isSMSSent() {
        // Only the exact text "1" counts as true; anything else, including a missing record, is
        // false.
        return "1".equals(rmsLoad(ms[0]));
    }

    public static boolean isRedeemUnlocked() {
        return "1".equals(rmsLoad(ms[4]));
    }

    public static String getTransactionID() {
        return rms_LoadInfo(39);
    }

    public static String getIAPLimtation() {
        return rmsLoad("iap_limitation_shown");
    }

    public static void saveIAPLimtation(String shown) {
        rmsSave("iap_limitation_shown", shown);
    }

    public static void saveNotifyID(String id) {
        rmsSave("notify_id", id);
    }

    public static void savePendingTransactionResult(String result) {
        rmsSave("pending_transaction_result", result);
    }

    public static void saveUserID(String id) {
        rmsSave("user_id", id);
    }

    public static void saveOrderID(String id) {
        rmsSave("order_id", id);
    }

    public static String getOrderID() {
        return rmsLoad("order_id");
    }

    public static void saveSku(String sku) {
        rmsSave("sku", sku);
    }

    public static String getSku() {
        return rmsLoad("sku");
    }

    public static void savePurchaseTicket(String ticket) {
        rmsSave("purchase_ticket", ticket);
    }

    public static void saveWAPPurchaseID(String id) {
        rmsSave("wap_purchase_id", id);
    }

    /** Whether the server or the store confirmed the pending purchase. */
    public static boolean itemUnlocked() {
        // Only the exact text "delivered" in the pending result counts as unlocked.
        return "delivered".equals(rmsLoad("pending_transaction_result"));
    }

    public static boolean isDemoBuild() {
        return "1".equals(SUtils.getJADProperty("IAP-Demo-Build"));
    }
}
