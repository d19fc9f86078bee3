/*
 * Holds the last shop feed JSON and turns its "profile" object into a ShopProfile plus two Billing
 * objects, one for the CRM flow and one for the legacy flow. Callers call setFeed and then
 * updateProfile; the getters return whatever the last updateProfile built.
 */
package com.solsatra.android2d.iap.utils;

import com.solsatra.android2d.iap.billings.Billing;
import com.solsatra.android2d.iap.billings.BillingFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The downloaded shop feed.
 */
public class ServerInfo {

    /** The store billing that a billing flow (CRM or legacy) goes through. */
    public static class BillingInfo {
        public Billing billing;
    }

    /**
     * Starts as an empty object so that updateProfile and getCountryISO work even before any feed
     * is set.
     */
    private JSONObject feed = new JSONObject();
    private ShopProfile shopProfile;
    private final BillingInfo crmBillingInfo = new BillingInfo();
    private final BillingInfo legacyBillingInfo = new BillingInfo();

    public void setFeed(String feedText) throws JSONException {
        // Text that is not valid JSON throws before the assignment, so the previous feed stays in
        // place.
        feed = new JSONObject(feedText);
    }

    /**
     * Must be called again after every setFeed. A feed with no profile still gets an empty
     * ShopProfile, but both billings become null.
     */
    public void updateProfile() {
        JSONObject profile = feed.optJSONObject("profile");
        shopProfile = new ShopProfile(profile == null ? new JSONObject() : profile, feed.optString("server_time", ""));
        // The BillingInfo holders are final and only their billing field is replaced, so holders
        // that callers kept earlier see the new billing.
        crmBillingInfo.billing = profile == null ? null : BillingFactory.CreateBilling(profile.optString("crm_billing"));
        legacyBillingInfo.billing = profile == null ? null : BillingFactory.CreateBilling(profile.optString("billing"));
    }

    public ShopProfile getShopProfile() {
        return shopProfile;
    }

    public String getCountryISO() {
        return feed.optString("country", null);
    }

    public BillingInfo getCrmBillingInfo() {
        return crmBillingInfo;
    }

    public BillingInfo getLegacyBillingInfo() {
        return legacyBillingInfo;
    }
}
