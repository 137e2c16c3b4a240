// Stand-in for Google Play's billing service: it answers unpaid. Billing is supported, nothing is
// owned, any SKU gets a buy intent (the purchase screen itself is not here) and a consume is refused
// as not owned. Only a test registers it.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import java.util.ArrayList;

public class UnpaidBillingService extends IInAppBillingService.Stub {
    private static final int OK = 0;
    private static final int ITEM_NOT_OWNED = 8;
    private final Context mContext;

    public UnpaidBillingService(Context context) {
        mContext = context;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // Any API version or type gets OK here; Play answers 3 for unsupported ones.
        return OK;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Intent purchaseScreen = new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku);
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", OK);
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, purchaseScreen, PendingIntent.FLAG_IMMUTABLE));
        return bundle;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", OK);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
        return bundle;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return ITEM_NOT_OWNED;
    }
}
