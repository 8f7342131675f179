package com.lorlato.android.billing.google;

import com.lorlato.android.billing.ProductDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Holds product details and purchases, each keyed by SKU; a later add for the same SKU replaces
 * the earlier entry.
 */
public class Inventory {
    Map<String,SkuDetails> mSkuMap = new HashMap<String,SkuDetails>();
    Map<String,Purchase> mPurchaseMap = new HashMap<String,Purchase>();

    Inventory() { }

    /** Returns the listing details for an in-app product. */
    public SkuDetails getSkuDetails(String sku) {
        return mSkuMap.get(sku);
    }

    /**
     * Returns a new map of fresh SkuDetails built from each stored entry, marked owned when a
     * purchase with the same SKU exists. An entry whose construction throws JSONException is
     * logged and left out.
     */
    public Map<String,ProductDetails> getAllSkus() {
        Map<String,ProductDetails> buf = new HashMap<String,ProductDetails>();
        List<Purchase> ownedLst = getAllPurchases();
        for(Map.Entry<String, SkuDetails> entry: mSkuMap.entrySet()) {
            try {
                SkuDetails skuDetails = entry.getValue();
                // Starts as an "inapp" item; copyFrom replaces the type when the source is a
                // SkuDetails.
                ProductDetails item = new SkuDetails(null);
                item.copyFrom(skuDetails);
                // Cleared first so ownership depends only on this inventory's purchases.
                item.setOwned(false);
                for(Purchase purchase:ownedLst) {
                    if(purchase.getSku().equals(item.getSku())) {
                        item.setOwned(true);
                        ((SkuDetails)item).purchase = purchase;
                        break;
                    }
                }
                buf.put(String.valueOf(entry.getKey()),item);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return buf;
    }

    /**
     * Same as getAllSkus, but keeps only details whose own SKU is in skus. SKUs with no stored
     * details are simply absent, and an empty list gives an empty map.
     */
    public Map<String,ProductDetails> getSkus(List<String> skus) {
        Map<String,ProductDetails> buf = new HashMap<String,ProductDetails>();
        List<Purchase> ownedSkus = getAllPurchases();
        for(Map.Entry<String, SkuDetails> entry: mSkuMap.entrySet() ) {
            try {
                SkuDetails skuDetails = entry.getValue();

                if(skus.contains(skuDetails.getSku())) {
                    SkuDetails item = new SkuDetails(null);
                    item.copyFrom(skuDetails);
                    item.setOwned(false);

                    for (Purchase purchase:ownedSkus) {
                        if(purchase.getSku().equals(item.getSku())) {
                            item.setOwned(true);
                            item.purchase = purchase;
                            break;
                        }
                    }
                    buf.put(String.valueOf(entry.getKey()),item);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return buf;
    }

    /** Returns purchase information for a given product, or null if there is no purchase. */
    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    /** Returns whether or not there exists a purchase of the given product. */
    public boolean hasPurchase(String sku) {
        return mPurchaseMap.containsKey(sku);
    }

    /** Returns whether or not details about the given product are available. */
    public boolean hasDetails(String sku) {
        return mSkuMap.containsKey(sku);
    }

    /**
     * Erase a purchase (locally) from the inventory, given its product ID. This just
     * modifies the Inventory object locally.
     */
    public void erasePurchase(String sku) {
        // An unknown SKU is a no-op.
        if (mPurchaseMap.containsKey(sku)) mPurchaseMap.remove(sku);
    }

    /** Returns a list of all owned product IDs. */
    List<String> getAllOwnedSkus() {
        // A copy, so later adds or erases do not change the returned list.
        return new ArrayList<String>(mPurchaseMap.keySet());
    }

    /** Returns a list of all owned product IDs of a given type */
    List<String> getAllOwnedSkus(String itemType) {
        List<String> result = new ArrayList<String>();
        for (Purchase p : mPurchaseMap.values()) {
            if (p.getItemType().equals(itemType)) result.add(p.getSku());
        }
        return result;
    }

    /** Returns a list of all purchases. */
    List<Purchase> getAllPurchases() {
        return new ArrayList<Purchase>(mPurchaseMap.values());
    }

    void addSkuDetails(SkuDetails d) {
        mSkuMap.put(d.getSku(), d);
    }

    void addPurchase(Purchase p) {
        mPurchaseMap.put(p.getSku(), p);
    }
}
