/*
 * Drives the sbjump2 activity under Robolectric and checks it mostly through log output: each read
 * first runs the main looper, so callbacks already posted have logged. Work on background threads,
 * such as the billing inventory query and push registration, is awaited with waitForLog, which
 * polls for up to about five seconds. A billing service exists only in the test that registers
 * UnpaidBillingService with the shadow package manager, and Play services only where a test
 * installs their package. Static members such as adColonyReadyFlag and customDimensions are set or
 * cleared by the tests that depend on them.
 */
package com.altarix.sbjump2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.altarix.sbjump2.util.PreferenceUtil;
import com.android.vending.billing.UnpaidBillingService;

import java.util.stream.Collectors;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class sbjump2Test {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Idles the main looper before reading, then joins every message for the tag with newlines,
     * oldest first.
     */
    private static String log(String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.joining("\n"));
    }

    /** Waits for work on background threads to reach the log through the main looper. */
    private static String waitForLog(String tag, String text) throws InterruptedException {
        // Polls every 10 ms, at most 500 times; it returns the log even if the text never
        // appeared, so the caller's assertion is what fails.
        for (int i = 0; i < 500 && !log(tag).contains(text); i++) {
            Thread.sleep(10);
        }
        return log(tag);
    }

    /**
     * setup() takes the activity through create, start, resume and visible, as Android would.
     */
    private sbjump2 start() {
        return Robolectric.buildActivity(sbjump2.class).setup().get();
    }

    /** The start: prints the app's log while it starts as Android would, then pauses and resumes. */
    @Test
    public void startsWithGlViewAndSurvivesPauseResume() {
        ShadowLog.stream = System.out;
        ActivityController<sbjump2> controller = Robolectric.buildActivity(sbjump2.class).setup();
        sbjump2 activity = controller.get();
        assertTrue(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0) instanceof Cocos2dxGLSurfaceView);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        controller.pause().resume();
        // No billing service is registered in this test, so setup fails with code 3 and the
        // activity logs the problem.
        assertTrue(log("sbhop").contains("Problem setting up in-app billing"));
        assertTrue(sbjump2.handler != null);
        ShadowLog.stream = null;
    }

    @Test
    public void openUrlStartsViewIntent() {
        sbjump2 activity = start();
        sbjump2.openURL("market://details?id=com.altarix.sbhop");
        // The view intent is read back from this activity's shadow, so the static openURL starts
        // it from the started activity.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("market://details?id=com.altarix.sbhop"), intent.getData());
    }

    @Test
    public void buyLaunchesSkuAndRefusesUnverifiedOrCancelledPurchase() throws Exception {
        // The intent matches the one IabHelper builds, so its queryIntentServices check passes and
        // bindService connects in process to UnpaidBillingService.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.android.vending";
        info.serviceInfo.name = "UnpaidBillingService";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, info);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "UnpaidBillingService"), new UnpaidBillingService(app));
        sbjump2 activity = start();
        // The inventory query runs on a background thread, hence the polling; the stub owns
        // nothing, so nothing is consumed.
        String inventory = waitForLog("sbhop", "Initial inventory query finished");
        assertTrue(inventory.contains("Query inventory was successful."));
        assertFalse(inventory.contains("Consuming"));

        // A non-numeric item makes JNI_buyGameItem throw NumberFormatException.
        assertThrows(NumberFormatException.class, () -> sbjump2.JNI_buyGameItem("gold", "payload-7"));
        sbjump2.JNI_buyGameItem("2", "payload-7");
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        // Item 2 maps to SKU_GOLD_BUYTYPE_3, as the sku extra of the started purchase intent
        // shows.
        assertEquals(sbjump2.SKU_GOLD_BUYTYPE_3, shadowOf(app).getNextStartedActivity().getStringExtra("sku"));
        // Buying items 5 and 0 while the flow for item 2 is open starts no other purchase screen.
        sbjump2.JNI_buyGameItem("5", "payload-7");
        shadowOf(Looper.getMainLooper()).idle();
        sbjump2.JNI_buyGameItem("0", "payload-7");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());

        // This signature can't verify against the app's key, so the result below must be rejected.
        Intent data = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_DATA_SIGNATURE", "c2lnbmF0dXJl")
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"" + sbjump2.SKU_GOLD_BUYTYPE_3
                        + "\",\"purchaseToken\":\"token-1\",\"developerPayload\":\"payload-7\"}");
        ShadowLog.clear();
        // A request code one higher than the open flow's isn't its result, so handleActivityResult
        // returns false and nothing finishes.
        activity.onActivityResult(request.requestCode + 1, Activity.RESULT_OK, data);
        assertFalse(log("sbhop").contains("Purchase finished"));
        // The matching code reaches verifyPurchase, which rejects the signature, so the purchase
        // is reported as an error and the flow closes.
        activity.onActivityResult(request.requestCode, Activity.RESULT_OK, data);
        assertTrue(log("sbhop").contains("Signature verification failed"));
        assertTrue(log("sbhop").contains("Error purchasing"));
        ShadowLog.clear();
        // A new flow can open because the failed result cleared the previous one.
        sbjump2.JNI_buyGameItem("2", "payload-7");
        shadowOf(Looper.getMainLooper()).idle();
        // RESULT_CANCELED with no data still reports User canceled, because the result code is
        // checked before the missing Intent.
        activity.onActivityResult(shadowOf(activity).getLastIntentSenderRequest().requestCode, Activity.RESULT_CANCELED, null);
        assertTrue(log("sbhop").contains("User canceled"));
        assertTrue(log("sbhop").contains("Error purchasing"));
        // Neither failed purchase reached the native pay callback.
        assertFalse(log("cocos2dcpp").contains("nativeRubyPayResult"));
    }

    @Test
    public void buyWithoutBillingServiceIsRefusedWithoutCrash() {
        sbjump2 activity = start();
        sbjump2.JNI_buyGameItem("0", "payload-8");
        shadowOf(Looper.getMainLooper()).idle();
        // Without a registered service setup fails, so the buy is refused with no purchase screen
        // and the activity keeps running.
        assertNull(shadowOf(activity).getLastIntentSenderRequest());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void interstitialOpensClosesAndTellsNative() {
        start();
        sbjump2.showInterstitial();
        assertTrue(log("cocos2dcpp").contains("openIntersitial()"));
        ShadowDialog.getLatestDialog().dismiss();
        assertTrue(log("cocos2dcpp").contains("closeIntersitial()"));
    }

    @Test
    public void videoAdEndsInNativeAndFlagFollowsAvailability() {
        // Reset first because the static flag keeps whatever value earlier tests left in the same
        // process.
        sbjump2.adColonyReadyFlag = 0;
        sbjump2 activity = start();
        // Runs the callbacks posted during startup before the flag is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, sbjump2.getAdColonyChangeFlag());
        sbjump2.adColonyOn();
        assertTrue(log("cocos2dcpp").contains("adColonyEnd()"));
        // Reporting the zone as unavailable drives the flag back to 0.
        activity.onAdColonyAdAvailabilityChange(false, sbjump2.ZONE_ID);
        assertEquals(0, sbjump2.getAdColonyChangeFlag());
    }

    @Test
    public void pushIdIsRegisteredStoredAndReusedForTheSameVersion() throws Exception {
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        // An installed com.google.android.gms package is all the GooglePlayServicesUtil stub
        // checks, so registration can go ahead.
        shadowOf(app.getPackageManager()).installPackage(playServices);
        sbjump2 activity = start();
        PreferenceUtil prefs = PreferenceUtil.instance(activity);
        sbjump2.setGCMID();
        // Registration finishes off the main thread, so the log is polled.
        String first = waitForLog("cocos2dcpp", "endGetGCMID");
        String id = prefs.regId();
        assertTrue(id.startsWith("YOUR_GCM_SENDER_ID:"));
        assertEquals(1, prefs.appVersion());
        assertTrue(first.contains("endGetGCMID(" + id + ", US)"));

        ShadowLog.clear();
        // With the same app version, the stored ID is reused without a new registration and
        // reported to native at once, with no polling needed.
        sbjump2.setGCMID();
        assertTrue(log("sbjump2").contains("GCM oldID!"));
        assertTrue(log("cocos2dcpp").contains("endGetGCMID(" + id + ", US)"));

        // Storing a lower version makes the stored ID stale, so the next call registers again,
        // gets a different ID and stores version 1 again.
        prefs.putAppVersion(0);
        ShadowLog.clear();
        sbjump2.setGCMID();
        waitForLog("cocos2dcpp", "endGetGCMID");
        assertNotEquals(id, prefs.regId());
        assertEquals(1, prefs.appVersion());
    }

    @Test
    public void pushIdWithoutPlayServicesShowsDialogAndRegistersNothing() {
        start();
        // With no Play services package installed, the check gives SERVICE_MISSING, which the stub
        // calls recoverable, so its error dialog shows instead of a registration.
        sbjump2.setGCMID();
        assertFalse(log("cocos2dcpp").contains("endGetGCMID"));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void analyticsSendsSceneAndEventWithCustomDimensions() {
        start();
        sbjump2.cppTrackScene("Title");
        // The stub Tracker merges parameters in a TreeMap, so the logged hit lists them sorted by
        // key and can be compared as an exact string.
        assertEquals("Sending hit: {&cd=Title, &t=appview, &tid=UA-XXXXXXXX-X}", log("GAV3"));
        ShadowLog.clear();
        // The key "1" becomes the &cd1 parameter of the event hit.
        sbjump2.customDimensions.put("1", "gold");
        try {
            sbjump2.cppTrackEvent("shop", "buy", "gold_003", 3);
            assertEquals("Sending hit: {&cd1=gold, &ea=buy, &ec=shop, &el=gold_003, &ev=3, &t=event, &tid=UA-XXXXXXXX-X}", log("GAV3"));
            // A non-numeric dimension key makes the next event throw NumberFormatException.
            sbjump2.customDimensions.put("first", "x");
            assertThrows(NumberFormatException.class, () -> sbjump2.cppTrackEvent("shop", "buy", "gold_003", 3));
        } finally {
            // Clears the static map so that later tests don't send these dimensions.
            sbjump2.customDimensions.clear();
        }
    }
}
