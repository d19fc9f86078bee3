/*
 * Wraps one feed item's JSON and reads its fields on demand, falling back to null, -1, 0 or ""
 * where a field is missing. It builds the item's Billing once, in the constructor. Images live in
 * a static map keyed by the item id instead of on the instance, so a new ShopItem built from a
 * reloaded feed finds the image loaded for the old one.
 */
package com.solsatra.android2d.iap.utils;

import com.solsatra.android2d.iap.billings.Billing;
import com.solsatra.android2d.iap.billings.BillingFactory;
import com.solsatra.android2d.iap.wrapper.Image;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One item of the shop feed, with its billing and, once loaded, its image (kept by item id, so that
 * it stays with the item across profile updates and feed reloads).
 */
public class ShopItem {
    private final JSONObject item;
    private final Billing billing;
    /**
     * Shared by all instances, so items with the same id share one image. ConcurrentHashMap
     * rejects null, so setImage(null) throws.
     */
    private static final Map<String, Image> images = new ConcurrentHashMap<String, Image>();

    public ShopItem(JSONObject item) {
        this.item = item;
        JSONObject billingJson = item.optJSONObject("billing");
        // An item without a billing object gets type "" and an empty JSON object. init receives
        // this item before the billing field is assigned, so getBilling still gives null during
        // init.
        billing = BillingFactory.CreateBilling(billingJson == null ? "" : billingJson.optString("type")).init(billingJson == null ? new JSONObject() : billingJson, this);
    }

    public Billing getBilling() {
        return billing;
    }

    public String getId() {
        return item.optString("id");
    }

    public String getSku() {
        return item.optString("sku");
    }

    public String getItemType() {
        // Lowercased so that ShopProfile groups types case-insensitively; a missing type gives "".
        return item.optString("type").toLowerCase();
    }

    public int getIndex() {
        // A missing index gives 0, so two items of one type that both lack an index end up in the
        // same ShopProfile slot.
        return item.optInt("index");
    }

    public String getName() {
        return item.optString("name", null);
    }

    public String getContentId() {
        return item.optString("content_id", null);
    }

    public String getTrackingUID() {
        return item.optString("tracking_uid", null);
    }

    public String[] getOfflineItems() {
        JSONArray list = item.optJSONArray("offline_items");
        // A missing list gives an empty array, never null; entries that are not strings are
        // converted to text by optString.
        String[] offlineItems = new String[list == null ? 0 : list.length()];
        for (int i = 0; i < offlineItems.length; i++) {
            offlineItems[i] = list.optString(i);
        }
        return offlineItems;
    }

    public int getPricePoint() {
        // -1 marks an item with no price point.
        return item.optInt("price_point", -1);
    }

    public long getVirtualCurrency() {
        return item.optLong("virtual_currency");
    }

    public long getOldVirtualCurrency() {
        return item.optLong("old_virtual_currency");
    }

    public String getOldPrice() {
        return item.optString("old_price", null);
    }

    public String getOldPriceValue() {
        return item.optString("old_price_value", null);
    }

    public String getImageUrl() {
        return item.optString("image", null);
    }

    public String getDirectIapUrl() {
        return item.optString("direct_iap_url", null);
    }

    public int getPurchaseMode() {
        return item.optInt("purchase_mode");
    }

    /** The item's attribute ("hidden", "effective_discount"); null when absent. */
    public String getAttribute(String name) {
        JSONObject attributes = item.optJSONObject("attributes");
        return attributes == null ? null : attributes.optString(name, null);
    }

    public Image getImage() {
        return images.get(getId());
    }

    public void setImage(Image image) {
        images.put(getId(), image);
    }
}
