/*
 * Hosts a cocos2d-x game in an Android activity and connects its native code to Google Play in-app
 * billing, AdMob interstitials, AdColony video ads, GCM registration and Google Analytics. Native
 * code calls the public static methods, and most of them post a message code to the static handler
 * built in onCreate, so the actual work runs on the main thread. Results go back to the game
 * through the static native methods. A purchase passes through JNI_buyGameItem, then buyDunsRuby,
 * then mPurchaseFinishedListener, then inappResult, and these share the static payType, myPayload
 * and payKey. onCreate must run before any static entry point, because handler, activity and the
 * analytics tracker are set there.
 */
package com.altarix.sbjump2;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.altarix.sbjump2.util.IabHelper;
import com.altarix.sbjump2.util.IabResult;
import com.altarix.sbjump2.util.Inventory;
import com.altarix.sbjump2.util.PreferenceUtil;
import com.altarix.sbjump2.util.Purchase;
import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyVideoAd;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/**
 * Activity that owns the GL view, the billing helper and the ad and messaging callbacks. Its
 * static half is the bridge that native code calls.
 */
public class sbjump2 extends Cocos2dxActivity implements AdColonyAdAvailabilityListener, AdColonyAdListener
{
	private static final String TAG = "sbhop";
protected InterstitialAd interstitial;
private Cocos2dxGLSurfaceView mGLView;
static {
	// Loads the native game library when the class loads, so the native methods declared below can
	// be linked before they are first called.
	System.loadLibrary("cocos2dcpp");
}
/**
 * Assigned in onCreate. Every static method that posts a message dereferences it, so calling one
 * before onCreate throws.
 */
static Handler handler = null;
private GoogleCloudMessaging _gcm;
/**
 * An empty value means there is no usable registration. getGCMID overwrites it from preferences,
 * and the background task overwrites it with a new id.
 */
private String _regId = "";
/**
 * Index 0 to 4, set by JNI_buyGameItem. buyDunsRuby maps it to SKU_GOLD_BUYTYPE_1 through
 * SKU_GOLD_BUYTYPE_5.
 */
private static int payType;
/**
 * Exclusive upper bound passed to RNG.nextInt when a new request code is drawn.
 */
private static final int MAXRNG = 1000000;
private static final Random RNG = new Random();
private static GoogleAnalytics mGaInstance;
private static Tracker mGaTracker;
private static String TRACKER_KEY = "UA-XXXXXXXX-X";
/**
 * Keys must be decimal index strings such as "3", because addCustomDimensionsToTracker parses them
 * with Integer.parseInt. Every entry is applied on each trackEvent.
 */
public static HashMap<String, String> customDimensions = new HashMap<String, String>();
protected void onCreate(Bundle savedInstanceState) {
     super.onCreate(savedInstanceState);
     
 	// Registers with AdColony and subscribes to availability changes. Those changes drive
 	// adColonyReadyFlag.
 	AdColony.configure(this, "version:1.0,store:google", APP_ID, ZONE_ID);
	AdColony.addAdAvailabilityListener(this);

     //결제 1.셋업
    String base64EncodedPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEArlKVjGyYIcIj83V/d5h23HnxXA5jGgTmCe9zG9qciba5dK2XhvQbVEo5PgZmVZ7YVM/4cVrwaQM8IQ4uRMKMjf7xhu/J66G3ZYpXNvfWDqiFmZwhSP7DQfdfwKoP5YZVLBYAA4WREOc48HTvANK3Nepgm9Dlp1NAa9atDeVC7jhvEVNZsR2PbUC+ZoRtaGheLsuqAYDPXwAf8DI2DHCJAR37AxbOkHysOVJkAdgK2D41+yYp5VENcQp3vuiEW/Ka6Wvx/2zf9qKRkBkRdMBd3szYpzH/aPVVsmYBk7dgg265VMqPA2h2sh+mlnb6Z/iC6+x180PodQk7ibszvB3y6wIDAQAB";
    mHelper = new IabHelper(this, base64EncodedPublicKey);
    // Setup is asynchronous. The inventory is queried only on success, so owned items left over
    // from earlier runs are consumed only when setup works.
    mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
        public void onIabSetupFinished(IabResult result) 
        {
            Log.d(TAG, "Setup finished.");
            if (!result.isSuccess()) 
            {
                Log.d(TAG, "Problem setting up in-app billing: " + result);
                return;
            }else{
                Log.d(TAG, "Setup successful. Querying inventory.");
                mHelper.queryInventoryAsync(mGotInventoryListener);
            }
        }
    });
    
    // Makes mGaTracker the default tracker, which trackEvent later reads back through
    // getDefaultTracker.
    mGaInstance = GoogleAnalytics.getInstance(this);
    mGaTracker = mGaInstance.getTracker(TRACKER_KEY);
    mGaInstance.setDefaultTracker(mGaTracker);
    
    // Stored statically so openURL can start activities without an instance.
    activity = this;
    
    // Dispatches message codes on the thread that built the handler, which is the main thread
    // because this runs in onCreate. Code 1 loads an interstitial, 2 shows an AdColony video,
    // BUY_ITEM starts a purchase, BUY_RESULT forwards one to native code, and 5 fetches the GCM
    // id. Any other code is ignored.
    handler = new Handler(){
    @Override
    public void handleMessage(Message msg) {
    	if(msg.what==1){
    		createInterstitial() ;
    	}else if(msg.what==2){
    		AdColonyVideoAd ad = new AdColonyVideoAd(ZONE_ID).withListener(sbjump2.this);
    		ad.show();
    	}else if(msg.what==BUY_ITEM){
    		buyDunsRuby();
    	}else if(msg.what==BUY_RESULT){
    		inappResult();
    	}else if(msg.what==5){
    		getGCMID();
    	}
    }
    };
    
}

/**
 * Creates the surface the cocos2d-x base renders into. The chooser arguments ask for RGB565 colour
 * with no alpha, a 16-bit depth buffer and an 8-bit stencil buffer. The keep-screen-on flag keeps
 * the display awake while this window is shown.
 */
public Cocos2dxGLSurfaceView onCreateView() {
	mGLView = new Cocos2dxGLSurfaceView(this);
    // sbjump2 should create stencil buffer
    mGLView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
    
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    return mGLView;
}

@Override
protected void onPause() {
	super.onPause();
	// The GL view and AdColony are paused together with the activity and resumed together in
	// onResume.
	mGLView.onPause();
	AdColony.pause();
	// Here you could pause music, animations, and other timers as desired
}


@Override
protected void onResume() {
	super.onResume();
	mGLView.onResume();
	AdColony.resume(this);
	// Here you would resume the things you paused in onPause()
}

@Override
protected void onDestroy() {
	super.onDestroy();
	// Releases the billing helper. It must not be used after this point.
	mHelper.dispose();
}


/**
 * Reached through message code 5. It reports a stored, still valid id straight away, or starts
 * background registration when there is none. Nothing happens if Play Services is unavailable.
 */
private void getGCMID() { 
	if (checkPlayServices()) { 
		  _gcm = GoogleCloudMessaging.getInstance(this);
		  // getRegistrationId returns "" both when nothing is stored and when the id was stored
		  // under another app version, so both cases lead to a new registration.
		  _regId = getRegistrationId(); // 등록 아이디 없으면 등록하기~
		  
		  if (TextUtils.isEmpty(_regId)) {
			  registerInBackground();
			  Log.d("sbjump2","GCM newID!");
		  } else { 
			  Log.d("sbjump2","GCM oldID!");
			  
		        Locale systemLocale = getResources().getConfiguration().locale;
		     	String strCountry = systemLocale.getCountry();
		     	// Native code receives the id together with the locale's country code, for example
		     	// "US" for the en_US locale.
		     	endGetGCMID(_regId, strCountry);
		  }
	} else { 
		Log.i("MainActivity.java | onCreate","|No valid Google Play Services APK found.|");
  } 
  String msg = getIntent().getStringExtra("msg");
  
  if (!TextUtils.isEmpty(msg)) {
  } 
	  
}

/**
 * Returns true only when the result is ConnectionResult.SUCCESS. For a user-recoverable error it
 * shows the Play Services dialog with PLAY_SERVICES_RESOLUTION_REQUEST. For any other error it
 * finishes the activity. Both failure paths return false.
 */
private boolean checkPlayServices() { 
	int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
	
  if (resultCode != ConnectionResult.SUCCESS) {
	  if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
		  GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
	  } else {
		  Log.i("MainActivity.java | checkPlayService","|This device is not supported.|"); finish();
	  } 
	  
	  return false; 
  } 
  
  return true;
}

private String getRegistrationId() {
	
	  String registrationId = PreferenceUtil.instance(getApplicationContext()).regId(); //등록되어진 아이디 얻기 
	  
	  if (TextUtils.isEmpty(registrationId)) {
	       Log.i("MainActivity.java | getRegistrationId","|Registration not found.|");
	       return ""; 
	    } 
	  
	  // Example: an id stored under versionCode 3 while versionCode 4 is installed gives "", which
	  // forces a new registration.
	  int registeredVersion = PreferenceUtil.instance(getApplicationContext()).appVersion(); 
	  int currentVersion = getAppVersion(); 
	  
	  if (registeredVersion != currentVersion) {
	       Log.i("MainActivity.java | getRegistrationId","|App version changed.|");
		   return ""; 
	  } 
	  
	  return registrationId;
}

private int getAppVersion() { //버젼 구하기 
	
	try { 
	    PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0); return packageInfo.versionCode; 
	 } catch (PackageManager.NameNotFoundException e) {
	     
		 // Converts the checked exception into an unchecked one, so callers get an int with no
		 // throws clause.
		 throw new RuntimeException("Could not get package name: " + e); 
	} 
}

/**
 * Registration blocks on the network, so it runs in doInBackground. On success,
 * storeRegistrationId saves the id and reports it to native code. On IOException, native code is
 * still called with _regId as it stood, which is empty when the call came from getGCMID. In both
 * cases the native call happens on the background thread.
 */
private void registerInBackground() {
	
	  new AsyncTask<Void, Void, String>() {
	
	  @Override
	  protected String doInBackground(Void... params) {
	    String msg = "";
    try 
    {
        // getGCMID normally sets _gcm already. This covers the task running without it.
        if (_gcm == null) {
            _gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
        }
      _regId = _gcm.register(SENDER_ID); // 등록 아이디 만들기
      
      msg = "Device registered, registration ID regid_=" + _regId;
      
      storeRegistrationId(_regId); //등록 아이디 SharedPreferences에 저장하기
      Log.i("MainActivity.java | onPostExecute","|sbjump2 regid_" + _regId + "|");
    } 
    catch (IOException ex) 
    {
      msg = "Error :" + ex.getMessage(); 
      
      Locale systemLocale = sbjump2.this.getResources().getConfiguration().locale;
   	String strCountry = systemLocale.getCountry();
   	sbjump2.endGetGCMID(_regId, strCountry);
    }
    return msg;
  }
  
  @Override 
  protected void onPostExecute(String msg) {
	  Log.i("MainActivity.java | onPostExecute","|" + msg +"|");
  } 
  }.execute(null, null, null); 
}

/**
 * Saves the id under the current versionCode so getRegistrationId can reject it after an app
 * update, then reports the id and the country to native code.
 */
private void storeRegistrationId(String regId) { //등록 아이디 저장하기
 
//SharedPreferences에 저장한다.
 int appVersion = getAppVersion();
 Log.i("MainActivity.java | storeRegistrationId","|Saving regId on app version " + appVersion + "|");
PreferenceUtil.instance(getApplicationContext()).putRegId(regId); 
PreferenceUtil.instance(getApplicationContext()).putAppVersion(appVersion);

Locale systemLocale = this.getResources().getConfiguration().locale;
	String strCountry = systemLocale.getCountry();
	endGetGCMID(_regId, strCountry);
}

/**
 * Callbacks into the game. nativeRubyPayResult receives the purchase JSON and signature, the
 * interstitial pair marks an ad being opened and closed, endGetGCMID receives the id and country,
 * and adColonyEnd follows a video attempt.
 */
private static native void nativeRubyPayResult(String sInappInfo, String sSignature);
public static native void openIntersitial();
public static native void closeIntersitial();
private static native void endGetGCMID(String id, String country);
private static native void adColonyChange();
private static native void adColonyEnd();

/**
 * Used by AdColony.configure and by every video ad created for message code 2.
 */
static final String APP_ID = "YOUR_ADCOLONY_APP_ID";
static final String ZONE_ID = "YOUR_ADCOLONY_ZONE_ID";
/**
 * Request code passed with the Play Services error dialog.
 */
private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
    /**
     * Product ids, indexed by payType 0 through 4 in buyDunsRuby.
     */
    static final String SKU_GOLD_BUYTYPE_1 = "com.altarix.snowbroshop.gold_001";
    static final String SKU_GOLD_BUYTYPE_2 = "com.altarix.snowbroshop.gold_002";
    static final String SKU_GOLD_BUYTYPE_3 = "com.altarix.snowbroshop.gold_003";
    static final String SKU_GOLD_BUYTYPE_4 = "com.altarix.snowbroshop.gold_004";
    static final String SKU_GOLD_BUYTYPE_5 = "com.altarix.snowbroshop.gold_005"; 
    
    
    private static String adKeyInterstitial = "YOUR_ADMOB_INTERSTITIAL_ID";

/**
 * Handler message codes, distinct from the literal codes 1, 2 and 5 that the handler also uses.
 */
static final int BUY_ITEM = 100; 
static final int BUY_RESULT = 101; 
	/**
	 * Overwritten with a fresh random value in [0, 999999] before each purchase, and restored when
	 * no new flow starts. onActivityResult passes on only results whose request code matches it.
	 */
	private static int payKey = 20040801;
	/**
	 * Created in onCreate and disposed in onDestroy. All billing calls go through it.
	 */
	IabHelper mHelper;
	private static Activity activity = null;
	/**
	 * 1 when AdColony last reported an ad available in a zone, otherwise 0. Native code polls it
	 * through getAdColonyChangeFlag.
	 */
	static int adColonyReadyFlag = 0;
	/**
	 * Set by the purchase listener right before BUY_RESULT is posted, and read by inappResult.
	 */
	String purchaseData;
	String dataSignature;
	/**
	 * Developer payload sent with each purchase and expected back. It is static, so it keeps its
	 * last value for the life of the process. Before the first JNI_buyGameItem call it is "".
	 */
	static String myPayload = "";

    /**
     * Runs on the main thread through BUY_ITEM. Example: payType 3 launches SKU_GOLD_BUYTYPE_4
     * with the newly drawn payKey as the request code and myPayload attached. A payType outside 0
     * to 4 starts no flow.
     */
    public void buyDunsRuby() {
		// a fresh request code for each purchase flow
		int openKey = payKey;
		payKey = RNG.nextInt(MAXRNG);
    	try {
    		switch (payType) {
            case 0:
                mHelper.launchPurchaseFlow(this, SKU_GOLD_BUYTYPE_1, payKey, mPurchaseFinishedListener, myPayload);
                break;
            case 1:
                mHelper.launchPurchaseFlow(this, SKU_GOLD_BUYTYPE_2, payKey, mPurchaseFinishedListener, myPayload);
                break;
            case 2:
                mHelper.launchPurchaseFlow(this, SKU_GOLD_BUYTYPE_3, payKey, mPurchaseFinishedListener, myPayload);
                break;
            case 3:
                mHelper.launchPurchaseFlow(this, SKU_GOLD_BUYTYPE_4, payKey, mPurchaseFinishedListener, myPayload);
                break;
            case 4:
                mHelper.launchPurchaseFlow(this, SKU_GOLD_BUYTYPE_5, payKey, mPurchaseFinishedListener, myPayload);
                break;
            default:
                payKey = openKey;
                break;
    		}
        }
        catch(NullPointerException e) {
        	System.out.println("NullPointerException : " +e.getMessage());
	     }
        catch(IllegalStateException e) {
        	// no flow started, so results still belong to the open one
        	payKey = openKey;
        	System.out.println("IllegalStateException : " +e.getMessage());
	     }
    }
    
    /**
     * Failures and payload mismatches are only logged, and nothing reaches native code. On success
     * it starts async consumption of the matching SKU so the item can be bought again. Without
     * waiting for consumption to finish, it posts BUY_RESULT. A SKU that matches none of the five
     * is not consumed but is still forwarded.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener
    = new IabHelper.OnIabPurchaseFinishedListener() 
    {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
        {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            if (result.isFailure()) 
            {
                Log.d(TAG, "Error purchasing: " + result);
            }else if (!verifyDeveloperPayload(purchase)) {
                
            	Log.d(TAG, "Error purchasing. Authenticity verification failed.");
            }else
            {
                Log.d(TAG, "Purchase successful.");

                if (purchase.getSku().equals(SKU_GOLD_BUYTYPE_1)) 
                {
                	/*--------------------------10000----------------------------*/
                	Log.d(TAG, "Purchase is Gold_10000. Starting gem consumption.");
                    mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                }
                else if (purchase.getSku().equals(SKU_GOLD_BUYTYPE_2)) 
                {
                	/*--------------------------75000----------------------------*/
                	Log.d(TAG, "Purchase is Gold_75000. Starting gem consumption.");
                    mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                }
                else if (purchase.getSku().equals(SKU_GOLD_BUYTYPE_3)) 
                {
                	/*--------------------------200000----------------------------*/
                	Log.d(TAG, "Purchase is Gold_200000. Starting gem consumption.");
                    mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                }
                else if (purchase.getSku().equals(SKU_GOLD_BUYTYPE_4)) 
                {
                	/*--------------------------500000----------------------------*/
                	Log.d(TAG, "Purchase is Gold_500000. Starting gem consumption.");
                    mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                }
                else if (purchase.getSku().equals(SKU_GOLD_BUYTYPE_5)) 
                {
                	/*--------------------------1200000----------------------------*/
                	Log.d(TAG, "Purchase is Gold_1200000. Starting gem consumption.");
                    mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                }

                System.out.println("Dus buy end!");
                // Stored before the message is posted, so inappResult reads this purchase's data.
                purchaseData = purchase.getOriginalJson();
                dataSignature = purchase.getSignature();
    			handler.sendEmptyMessage(BUY_RESULT);		
            }
        }
    };
    
    
	/**
	 * Exact string equality with the current myPayload. A purchase made with payload "abc" passes
	 * only while myPayload is still "abc".
	 */
	boolean verifyDeveloperPayload(Purchase p) 
	{
    	String payload = p.getDeveloperPayload();
    	if(payload.equals(myPayload)){
    		return true;
    	}
    	else {
			return false ;
		}
	}

    /**
     * Runs on the main thread through BUY_RESULT and hands the last stored purchase JSON and
     * signature to native code.
     */
    public void inappResult() {
    	nativeRubyPayResult(purchaseData, dataSignature);
    }
    
    
    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener
    = new IabHelper.QueryInventoryFinishedListener() 
    {
    // Runs once setup has finished. For each of the five SKUs, an owned purchase whose payload
    // matches myPayload is consumed, and a mismatching one stays owned. A failed query returns
    // silently. This path sends nothing to native code.
    public void onQueryInventoryFinished(IabResult result, Inventory inventory) 
    {

        Log.d(TAG, "Query inventory finished.");

        // Is it a failure?
        if (result.isFailure()) 
        {
             return;
        }

        Log.d(TAG, "Query inventory was successful.");
        Purchase gasPurchase;

        gasPurchase = inventory.getPurchase(SKU_GOLD_BUYTYPE_1);
        if (gasPurchase != null) 
        {
             if (verifyDeveloperPayload(gasPurchase)) 
             {
                 Log.d(TAG, "We have gold. Consuming it.");
                 mHelper.consumeAsync(inventory.getPurchase(SKU_GOLD_BUYTYPE_1), mConsumeFinishedListener);
            }
        }

        gasPurchase = inventory.getPurchase(SKU_GOLD_BUYTYPE_2);
        if (gasPurchase != null) 
        {
             if (verifyDeveloperPayload(gasPurchase)) 
             {
                 Log.d(TAG, "We have gold. Consuming it.");
                 mHelper.consumeAsync(inventory.getPurchase(SKU_GOLD_BUYTYPE_2), mConsumeFinishedListener);
            }
        }
        
        gasPurchase = inventory.getPurchase(SKU_GOLD_BUYTYPE_3);
        if (gasPurchase != null) 
        {
             if (verifyDeveloperPayload(gasPurchase)) 
             {
                 Log.d(TAG, "We have gold. Consuming it.");
                 mHelper.consumeAsync(inventory.getPurchase(SKU_GOLD_BUYTYPE_3), mConsumeFinishedListener);
            }
        }
        
        gasPurchase = inventory.getPurchase(SKU_GOLD_BUYTYPE_4);
        if (gasPurchase != null) 
        {
             if (verifyDeveloperPayload(gasPurchase)) 
             {
                 Log.d(TAG, "We have gold. Consuming it.");
                 mHelper.consumeAsync(inventory.getPurchase(SKU_GOLD_BUYTYPE_4), mConsumeFinishedListener);
            }
        }
        
        gasPurchase = inventory.getPurchase(SKU_GOLD_BUYTYPE_5);
        if (gasPurchase != null) 
        {
             if (verifyDeveloperPayload(gasPurchase)) 
             {
                 Log.d(TAG, "We have gold. Consuming it.");
                 mHelper.consumeAsync(inventory.getPurchase(SKU_GOLD_BUYTYPE_5), mConsumeFinishedListener);
            }
        }


        Log.d(TAG, "Initial inventory query finished; enabling main UI.");
    }
};

    
    /**
     * Only logs. Native code has already been notified through BUY_RESULT, so a failed consumption
     * does not reach the game.
     */
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener
    = new IabHelper.OnConsumeFinishedListener() 
    {
    public void onConsumeFinished(Purchase purchase, IabResult result) 
    {
        Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

        if (result.isSuccess()) 
        {
            Log.d(TAG, "Consumption successful. Provisioning.");
        }
        else 
        {
            Log.d(TAG, "Error while consuming: " + result);

        }
        Log.d(TAG, "End consumption flow.");
    }
};     
    
/**
 * The helper only sees results whose request code equals the current payKey. Such a result goes to
 * super only if the helper did not handle it. Example: with payKey 4821, a result carrying 4821 is
 * processed, while one carrying 17 is dropped here and never reaches super.
 */
protected void onActivityResult(int requestCode, int resultCode, Intent data) 
{
     Log.d(TAG, "=====> requestCode = " + requestCode);
     Log.d(TAG, "=====> resultCode = " + resultCode);

    // only results of the current purchase flow are handled
    if (requestCode == payKey)
    {
        // Pass on the activity result to the helper for handling
        if (!mHelper.handleActivityResult(requestCode, resultCode, data))
        {
            super.onActivityResult(requestCode, resultCode, data);
        } 
        else
        {
            Log.d(TAG, "onActivityResult handled by IABUtil.");
        }
    }
}

public static void trackScene(String scene)
{
    // Sends an app-view hit in which the "&cd" parameter carries the scene as the screen name.
    // Custom dimensions are not applied on this path.
    mGaTracker.send(MapBuilder.createAppView()
            .set("&cd", scene)
            .build());
}

/**
 * Example: the entry "2" to "gold" sets custom dimension 2 to "gold". A non-numeric key throws
 * NumberFormatException, which stops the loop and the event. Values are set on the tracker itself,
 * so they also go out with later hits from it.
 */
private static void addCustomDimensionsToTracker(Tracker tracker)
{
    Set<Map.Entry<String, String>> entrySet = customDimensions.entrySet();
    Iterator<Map.Entry<String,String>> itr = entrySet.iterator();

    while (itr.hasNext())
    {
        Map.Entry<String,String> entry = itr.next();

        String key = entry.getKey();
        String value = entry.getValue();

        tracker.set(Fields.customDimension(Integer.parseInt(key)), value);
    }
}

public static void trackEvent(String category, String action, String label, long value)
{
    // The default tracker is the mGaTracker set in onCreate.
    Tracker t = mGaInstance.getDefaultTracker();

    addCustomDimensionsToTracker(t);

    t.send(MapBuilder
                    .createEvent(category,     // Event category (required)
                                    action,  // Event action (required)
                                    label,   // Event label
                                    value)            // Event value
                    .build());

}

/**
 * Called from native code. It posts code 1 so the ad object is created on the main thread.
 */
public static void showInterstitial()
{
    Log.d("sbjump2","showInterstitial");
    
    Message msg = new Message();
	msg.what = 1;
	handler.sendMessage(msg);

}

/**
 * Builds a new InterstitialAd on every call and shows it as soon as it loads. Opening and closing
 * are reported to native code, while a load failure is only logged, so the game then receives
 * neither callback.
 */
private void createInterstitial() 
{
	interstitial = new InterstitialAd(this);
	interstitial.setAdUnitId(sbjump2.adKeyInterstitial);

	AdRequest adRequest = new AdRequest.Builder().build();
	interstitial.loadAd(adRequest);

	interstitial.setAdListener(new AdListener() {
		public void onAdLoaded()
		{
			Log.d("sbjump2","onAdLoaded");

			if(interstitial.isLoaded())
			{

				interstitial.show();
			}
		}

        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);

            Log.d("sbjump2","onAdFailedToLoad");
        }

        public void onAdClosed()
        {
            Log.d("sbjump2","onAdClosed");
            closeIntersitial() ;
        }

        public void onAdOpened()
        {
            Log.d("sbjump2","onAdOpened");
            openIntersitial() ;
        }

	});
}

/**
 * Posts code 2, which shows an AdColony video from the main thread.
 */
public static void adColonyOn()
{
   	Log.d("sbjump2","adColonyOn");
       Message msg = new Message();
       msg.what = 2;
       handler.sendMessage(msg);
}

/**
 * Posts code 5, which runs getGCMID on the main thread.
 */
public static void setGCMID()
{
   	Log.d("sbjump2","setGCM");
    Message msg = new Message();
    msg.what = 5;
    handler.sendMessage(msg);
}

/**
 * Opens the URL with ACTION_VIEW through the activity stored in onCreate. The string is parsed as
 * given.
 */
public static void openURL(String url)
{
   Intent i = new Intent(Intent.ACTION_VIEW);
   i.setData(Uri.parse(url));
   activity.startActivity(i);
}

/**
 * Example: type "2" and info "abc" set payType to 2 and myPayload to "abc", and BUY_ITEM then
 * makes buyDunsRuby buy SKU_GOLD_BUYTYPE_3. A non-numeric type throws before any state changes and
 * posts nothing.
 */
public static void JNI_buyGameItem(String type, String additionalInfo){
	payType = Integer.parseInt(type);
	myPayload = additionalInfo;
	handler.sendEmptyMessage(BUY_ITEM);
}

/**
 * Thin wrappers, so native code has separate names for the analytics calls.
 */
public static void cppTrackScene(String scene)
{
	trackScene(scene);
}

public static void cppTrackEvent(String category, String action, String label, long value)
{
	trackEvent(category, action, label, value);
}

@Override
public void onAdColonyAdAttemptFinished(AdColonyAd ad) {
   Log.d("sbjump2","onAdColonyAdAttemptFinished");
   adColonyEnd();
}
@Override
public void onAdColonyAdStarted(AdColonyAd ad) {
   Log.d("sbjump2","onAdColonyAdStarted");
}
@Override
public void onAdColonyAdAvailabilityChange(boolean available, String zoneId) {
	Log.d("sbjump2","onAdColonyAdAvailabilityChange");
	
   if(available)
   {
   	adColonyReadyFlag = 1;
   }
   else
   {
   	adColonyReadyFlag = 0;
   }
}

public static int getAdColonyChangeFlag()
{
	return adColonyReadyFlag;
}

}
