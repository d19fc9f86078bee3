/*
 * Builds the shop's item index from a profile JSON: each item becomes a ShopItem, filed by its
 * lowercased type and then by its index. Lookups by type and index, by id, or by SKU all read this
 * index, which is fixed once the constructor finishes. The other getters read profile fields
 * directly, with null defaults, and getServerTime returns the feed's server time given to the
 * constructor.
 */
package com.solsatra.android2d.iap.utils;

import com.solsatra.android.ANMP.GloftANCN.mzw.R;

import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The feed's shop profile: its items by type and index, promo, texts and limit URL.
 */
public class ShopProfile {
    private final JSONObject profile;
    private final String serverTime;
    /**
     * Maps each lowercased item type to that type's items, keyed by index.
     */
    private final Hashtable<String, Hashtable<Integer, ShopItem>> items = new Hashtable<String, Hashtable<Integer, ShopItem>>();

    public ShopProfile(JSONObject profile, String serverTime) {
        this.profile = profile;
        this.serverTime = serverTime;
        JSONArray list = profile.optJSONArray("items");
        // A missing items array leaves the profile empty, which isEmpty reports.
        for (int i = 0; list != null && i < list.length(); i++) {
            ShopItem item = new ShopItem(list.optJSONObject(i));
            Hashtable<Integer, ShopItem> typeItems = items.get(item.getItemType());
            if (typeItems == null) {
                typeItems = new Hashtable<Integer, ShopItem>();
                items.put(item.getItemType(), typeItems);
            }
            // A later item with the same type and index replaces the earlier one.
            typeItems.put(item.getIndex(), item);
        }
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    /** The items of a type by index; null for a type the feed has not. */
    public Hashtable<Integer, ShopItem> getItems(String itemType) {
        // Unlike hasItemType and getPricePoint, this does not lowercase its argument, so the
        // caller must pass the lowercase type.
        return items.get(itemType);
    }

    public Hashtable<String, Hashtable<Integer, ShopItem>> getAllItems() {
        return items;
    }

    public boolean hasItemType(String itemType) {
        return items.containsKey(itemType.toLowerCase());
    }

    /** -1 when there is no such item. */
    public int getPricePoint(String itemType, int itemIndex) {
        // The type is lowercased to match the keys, so "CASH" finds the "cash" items.
        Hashtable<Integer, ShopItem> typeItems = items.get(itemType.toLowerCase());
        ShopItem item = typeItems == null ? null : typeItems.get(itemIndex);
        return item == null ? -1 : item.getPricePoint();
    }

    public int getCashPricePoint(int itemIndex) {
        // The item type name comes from a string resource, so it must match the feed's type name,
        // compared case-insensitively.
        return getPricePoint(SUtils.getStringRS(R.string.k_ItemCash), itemIndex);
    }

    public int getCoinPricePoint(int itemIndex) {
        return getPricePoint(SUtils.getStringRS(R.string.k_ItemCoin), itemIndex);
    }

    public ShopItem getItemById(String id) {
        return findItem(id, false);
    }

    public ShopItem getItemBySku(String sku) {
        return findItem(sku, true);
    }

    private ShopItem findItem(String key, boolean bySku) {
        // A linear scan of every item of every type. Hashtable order is unspecified, so if two
        // items share an id or SKU, either one may be returned.
        for (Hashtable<Integer, ShopItem> typeItems : items.values()) {
            for (ShopItem item : typeItems.values()) {
                // A null key throws here.
                if (key.equals(bySku ? item.getSku() : item.getId())) {
                    return item;
                }
            }
        }
        return null;
    }

    public String getProfileId() {
        return profile.optString("id", "");
    }

    public int getFlowType() {
        return profile.optInt("flow_type", 0);
    }

    public String getLimitUrl() {
        return profile.optString("limit_url", null);
    }

    public String getServerTime() {
        return serverTime;
    }

    public String getPromoDescription() {
        JSONObject promo = profile.optJSONObject("promo");
        return promo == null ? null : promo.optString("description", null);
    }

    public String getPromoEndTime() {
        JSONObject promo = profile.optJSONObject("promo");
        return promo == null ? null : promo.optString("end_time", null);
    }

    public String getTncTitle() {
        return profile.optString("tnc_title", null);
    }

    public String getShopText() {
        return profile.optString("shop_text", null);
    }

    public String getText(String name) {
        JSONObject texts = profile.optJSONObject("texts");
        return texts == null ? null : texts.optString(name, null);
    }
}
