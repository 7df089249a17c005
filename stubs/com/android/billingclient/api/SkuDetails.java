package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/* Stand-in for the store's billing library (outside code that cannot be had here). */
public class SkuDetails {

    private final String originalJson;
    private final JSONObject json;

    public SkuDetails(String originalJson) throws JSONException {
        this.originalJson = originalJson;
        this.json = new JSONObject(originalJson);
    }

    public String getSku() {
        return json.optString("productId");
    }

    public String getType() {
        return json.optString("type");
    }

    public String getPrice() {
        return json.optString("price");
    }

    /** The price in micros of the currency. */
    public long fV() {
        return json.optLong("price_amount_micros");
    }

    /** The currency code. */
    public String fW() {
        return json.optString("price_currency_code");
    }

    /** The original price, before any offer. */
    public String fX() {
        return json.optString("original_price");
    }

    @Override
    public String toString() {
        return "SkuDetails: " + originalJson;
    }
}
