/*
 * Wraps one product listing parsed from JSON and adds an item type and an optional linked
 * purchase, which Inventory fills in on the owned copies it returns.
 */
package com.lorlato.android.billing.google;

import com.lorlato.android.billing.ProductDetails;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails extends ProductDetails {
    String mItemType;
    Purchase purchase;

    /**
     * Creates an in-app SkuDetails object from a product details JSON string.
     *
     * @param json the product details JSON data
     * @throws org.json.JSONException if the string is not valid JSON
     */
    public SkuDetails(String json) throws JSONException {
        // Single-argument form always tags the item as "inapp".
        this("inapp", json);
    }

    public SkuDetails(String itemType, String json) throws JSONException {
        super(json);
        mItemType = itemType;
    }

    public Purchase getPurchase() {
        return purchase;
    }

    @Override
    public void copyFrom(ProductDetails src) {
        // Base fields are copied first; the item type is copied only from another SkuDetails, so a
        // plain ProductDetails source keeps this object's current type.
        super.copyFrom(src);
        if(src !=null && src instanceof SkuDetails) {
            this.mItemType = ((SkuDetails)src).mItemType;
        }
    }

    @Override
    public void update() {
        // With no parsed object the fields keep their old values; with one, any missing key
        // becomes an empty string through optString.
        JSONObject parsedJson = o;
        if (parsedJson != null) {
            mSku = parsedJson.optString("productId");
            mType = parsedJson.optString("type");
            mPrice = parsedJson.optString("price");
            mTitle = parsedJson.optString("title");
            mDescription = parsedJson.optString("description");
        }
    }

    @Override
    public String toString() {
        return super.toString() + " <SkuDetails: " + mJson + " > <Purchase: " + purchase + ">";
    }
}
