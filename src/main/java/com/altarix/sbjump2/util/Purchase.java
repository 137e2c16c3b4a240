/*
 * Parses the purchase JSON once in the constructor and keeps the parsed fields beside the raw JSON
 * and signature.
 */
package com.altarix.sbjump2.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the billing service reports it: the purchase JSON and its signature.
 */
public class Purchase {
    String mSku;
    String mToken;
    String mDeveloperPayload;
    String mOriginalJson;
    String mSignature;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        mOriginalJson = jsonPurchaseInfo;
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        // optString gives an empty string for a missing field, so only JSON that doesn't parse
        // throws; a purchase without purchaseToken still builds, with an empty token.
        mSku = o.optString("productId");
        mToken = o.optString("purchaseToken");
        mDeveloperPayload = o.optString("developerPayload");
        mSignature = signature;
    }

    public String getSku() { return mSku; }
    public String getToken() { return mToken; }
    public String getDeveloperPayload() { return mDeveloperPayload; }
    public String getOriginalJson() { return mOriginalJson; }
    public String getSignature() { return mSignature; }

    public String toString() {
        return "PurchaseInfo:" + mOriginalJson;
    }
}
