package com.lorlato.android.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base product record built from store JSON. update() is the hook for deriving the typed fields
 * from o; here it does nothing, so those fields stay null unless a subclass or copyFrom sets them.
 */
public class ProductDetails {

    protected boolean owned;
    public String mJson;
    public JSONObject o;
    public String mTitle;
    public String mType;
    public String mSku;
    public String mPrice;
    public String mDescription;


    /**
     * Constructor to create a new object from product json data.
     * @param json
     * @throws JSONException
     */
    public ProductDetails(String json) throws JSONException {
        // Parsing runs before update() so o is ready when update() reads it. A null json skips
        // parsing and leaves mJson and o null.
        parseJson(json);
        update();
    }

    /**
     * Returns a copy of the Details object.
     *
     * @param details
     * @return ProductDetails
     * @throws JSONException
     */
    public static ProductDetails copyFromDetails(ProductDetails details) throws JSONException {
        // Passing null builds an empty object without throwing JSONException; every field then
        // comes from copyFrom.
        ProductDetails newCopy = new ProductDetails(null);
        newCopy.copyFrom(details);
        return newCopy;
    }

    /**
     * Copies {@code details} to the current object.
     *
     * @param details
     */
    public void copyFrom(ProductDetails details) {
        // Shallow copy: o is the same JSONObject as the source's, so changes through one object's
        // o show in the other. A null source leaves this object unchanged.
        if (details != null) {
            mJson = details.mJson;
            o = details.o;
            mSku = details.mSku;
            mType = details.mType;
            mPrice = details.mPrice;
            mTitle = details.mTitle;
            mDescription = details.mDescription;
            owned = details.owned;
        }
    }

    /**
     * Return the product SKU for this in-app product.
     * @return String
     */
    public String getSku() {
        return mSku;
    }

    /**
     * Returns the type of this in-app product.
     * @return String
     */
    public String getType() {
        return mType;
    }

    /**
     * Returns the formatted price of this in-app product.
     *
     * @return String
     */
    public String getPrice() {
        return mPrice;
    }

    /**
     * Returns the title of this in-app product.
     *
     * @return String
     */
    public String getTitle() {
        return mTitle;
    }

    /**
     * Returns the description of this in-app product.
     *
     * @return String
     */
    public String getDescription() {
        return mDescription;
    }

    /**
     * Sets the owned state of the product.
     *
     * @param owned
     */
    public void setOwned(boolean owned) {
        this.owned = owned;
    }

    /**
     * Checks whether a product is currently owned/purchased.
     *
     * @return boolean
     */
    public boolean isOwned() {
        return this.owned;
    }

    /**
     * Return the full JSON data of this in-app product.
     *
     * @return String
     */
    public String getJson() {
        return mJson;
    }

    /**
     * Stores and parses the JSON data of this in-app product.
     *
     * @param json
     * @throws JSONException
     */
    protected void parseJson(String json) throws JSONException {
        if(json != null) {
            mJson = json;
            o = new JSONObject(mJson);
        }
    }

    public void update() {

    }

    @Override
    public String toString() {
        // Includes the full JSON text, which can be long.
        return super.toString() +  " JSON: < " + mJson + " > " + "<Owned: " + owned + ">";
    }
}
