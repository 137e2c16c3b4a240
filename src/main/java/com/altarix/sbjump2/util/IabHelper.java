/*
 * Binding through startSetup comes first: its connection callback checks inapp support and sets
 * the flag that queries, purchase launches and consumes check, so any of them before a successful
 * setup throws. Inventory queries and consumes make the remote call on a new thread and post the
 * result to the main looper, so their listeners run on the main thread, while setup and
 * purchase-launch listeners are called directly. A purchase flow spans two calls:
 * launchPurchaseFlow records the request code and listener, and handleActivityResult, fed from the
 * activity's onActivityResult, completes and clears them. Inventory entries and flow results both
 * pass verifyPurchase before they become Purchase objects.
 */
package com.altarix.sbjump2.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * Talks to Google Play's in-app billing service, API 3, for "inapp" items: setup, the owned
 * purchases, the purchase flow and consumption. A purchase counts only when its signature verifies
 * with the app's public key. Failures reach the listeners as results; using the helper before
 * setup has succeeded, or launching a purchase flow while one is open, throws IllegalStateException.
 */
public class IabHelper {
    private static final String TAG = "IabHelper";
    /**
     * Codes 0 and up come from the billing service itself, while the negative IABHELPER_ codes are
     * made here for failures on this side; IabResult.isSuccess tests for 0, so it treats every
     * negative code as a failure.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    static final int API_VERSION = 3;
    static final String ITEM_TYPE_INAPP = "inapp";
    /**
     * Key of the response code both in the Bundles the service returns and in the purchase result
     * Intent.
     */
    static final String RESPONSE_CODE = "RESPONSE_CODE";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /**
     * Held as the application context (see the constructor); it is used for binding and for the
     * package name sent with each call.
     */
    Context mContext;
    /**
     * Base64 of an X.509-encoded RSA public key; verifyPurchase decodes it again on each call.
     */
    String mSignatureBase64;
    /**
     * Carries the results of the background threads back to the main thread.
     */
    Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set when the service connects and cleared when it disconnects, so it is null until setup has
     * connected.
     */
    IInAppBillingService mService;
    ServiceConnection mServiceConn;
    /**
     * True only after the service connected and reported inapp billing as supported; dispose sets
     * it back to false.
     */
    boolean mSetupDone;
    int mRequestCode;
    /**
     * Non-null only while a purchase flow is open, so it doubles as the open-flow flag that
     * launchPurchaseFlow checks; mRequestCode pairs with it to match the returning result.
     */
    OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    /**
     * The listener is called once: synchronously with code 3 when no service resolves or binding
     * fails, otherwise from onServiceConnected.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        mServiceConn = new ServiceConnection() {
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }

            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
                IabResult result;
                try {
                    // Any nonzero response, for example 3 for billing unavailable, leaves
                    // mSetupDone false and is passed on as the result code.
                    int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                    mSetupDone = response == BILLING_RESPONSE_RESULT_OK;
                    result = new IabResult(response, mSetupDone ? "Setup successful." : "Error checking for billing v3 support.");
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
                }
                listener.onIabSetupFinished(result);
            }
        };
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Pinning the package means only the Play Store app's service can match; on newer Android,
        // bindService also refuses implicit service intents.
        serviceIntent.setPackage("com.android.vending");
        // Because || short-circuits, bindService is only tried when a service resolves; either an
        // empty query or a false from bindService reports code 3.
        if (mContext.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty()
                || !mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        checkSetupDone("queryInventory");
        new Thread(() -> {
            Inventory inv = new Inventory();
            IabResult result;
            try {
                // A null continuation token requests the list from its start.
                Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
                int response = owned.getInt(RESPONSE_CODE);
                ArrayList<String> purchases = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                // The response test sits in the loop condition, so on an error response the lists
                // are never read; purchase i pairs with signature i by index.
                for (int i = 0; response == BILLING_RESPONSE_RESULT_OK && i < purchases.size(); i++) {
                    // An unverified purchase is dropped without failing the query: with two
                    // purchases of which one fails verification, the result is still OK and the
                    // inventory holds one entry.
                    if (verifyPurchase(purchases.get(i), signatures.get(i))) {
                        inv.addPurchase(new Purchase(purchases.get(i), signatures.get(i)));
                    }
                }
                // The service's own code becomes the result, so a non-OK response yields an empty
                // inventory carrying that code.
                result = new IabResult(response, "Inventory refresh.");
            } catch (RemoteException e) {
                result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
            } catch (JSONException e) {
                // The JSONException comes from the Purchase constructor; purchases added before
                // the bad entry stay in inv.
                result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
            }
            // Copied to a final local because result is assigned on several paths and the lambda
            // can only capture effectively final variables.
            final IabResult finalResult = result;
            mMainHandler.post(() -> listener.onQueryInventoryFinished(finalResult, inv));
        }).start();
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        checkSetupDone("launchPurchaseFlow");
        // Only one flow may be open at a time; a second launch before the first result throws
        // instead of overwriting the first listener.
        if (mPurchaseListener != null) {
            throw new IllegalStateException("Can't launch a purchase flow while another one is open.");
        }
        try {
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            int response = buyIntentBundle.getInt(RESPONSE_CODE);
            // A refused buy intent goes straight to the listener and opens no flow, so another
            // launch stays allowed.
            if (response != BILLING_RESPONSE_RESULT_OK) {
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // The purchase screen answers through act.onActivityResult with this requestCode,
            // which has to be passed on to handleActivityResult.
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
            // The flow is recorded only after the intent was sent; if sending throws, the catch
            // reports the failure and the flow stays closed.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
        } catch (IntentSender.SendIntentException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
        } catch (RemoteException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow"), null);
        }
    }

    /**
     * Handles the result of the open purchase flow started with the same request code: returns false
     * for any other request code, else closes the flow and reports the purchase, or why it failed, to
     * its purchase listener.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Both checks are needed: a matching code with no open flow, such as a request reusing the
        // number after the flow closed, is also ignored.
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        // A missing RESPONSE_CODE extra counts as OK, while a missing Intent counts as a bad
        // response.
        int response = data == null ? IABHELPER_BAD_RESPONSE : data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        String purchaseData = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
        String dataSignature = data == null ? null : data.getStringExtra("INAPP_DATA_SIGNATURE");
        IabResult result;
        Purchase purchase = null;
        // The activity result code is checked before the service response, so a cancel with null
        // data reports -1005 rather than -1002.
        if (resultCode == Activity.RESULT_CANCELED) {
            result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
        } else if (resultCode != Activity.RESULT_OK) {
            result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
        } else if (response != BILLING_RESPONSE_RESULT_OK) {
            result = new IabResult(response, "Problem purchasing item.");
        } else if (purchaseData == null || dataSignature == null) {
            result = new IabResult(IABHELPER_BAD_RESPONSE, "IAB returned null purchaseData or dataSignature");
        } else if (!verifyPurchase(purchaseData, dataSignature)) {
            result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed.");
        } else {
            try {
                purchase = new Purchase(purchaseData, dataSignature);
                result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
            } catch (JSONException e) {
                result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
            }
        }
        // The listener is cleared before it is called, so it may launch a new flow from inside its
        // callback without tripping the one-flow check.
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    /** Unbinds from the billing service; the helper can't be used afterwards. */
    public void dispose() {
        if (mService != null) {
            mContext.unbindService(mServiceConn);
        }
        // From here on, queries, purchase launches and consumes throw IllegalStateException
        // through checkSetupDone.
        mSetupDone = false;
    }

    /**
     * A refusal by the service arrives as a nonzero result code on the main thread, not as an
     * exception.
     */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        checkSetupDone("consume");
        new Thread(() -> {
            IabResult result;
            try {
                int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
                result = new IabResult(response, "Consuming sku " + purchase.getSku());
            } catch (RemoteException e) {
                result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming. " + purchase);
            }
            final IabResult finalResult = result;
            mMainHandler.post(() -> listener.onConsumeFinished(purchase, finalResult));
        }).start();
    }

    /**
     * Guard for the query, purchase and consume entry points; its message names the operation that
     * was attempted.
     */
    void checkSetupDone(String operation) {
        if (!mSetupDone) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    /**
     * True only when the signature is the SHA1withRSA signature of the data by the app's key.
     */
    boolean verifyPurchase(String signedData, String signature) {
        try {
            Signature sig = Signature.getInstance("SHA1withRSA");
            // The key is decoded and parsed on every check; a key that isn't valid Base64 makes
            // Base64.decode throw IllegalArgumentException, which is caught below.
            sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT))));
            sig.update(signedData.getBytes());
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            Log.e(TAG, "Signature verification failed: " + e);
            return false;
        }
    }
}
