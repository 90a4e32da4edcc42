/*
 * Application class that installs multidex, stores itself and its context in static fields when
 * created, and sets up Firebase Analytics and the shared AdsManager interstitial ad. Network code
 * gets the singleton through getInstance() and submits Volley requests through addToRequestQueue,
 * which builds one queue lazily and tags each request so cancelPendingRequests can drop them by
 * tag. logFbEvent is static, so callers need no instance.
 */
package com.dradevik.textures.pack;

import android.content.Context;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.dradevik.textures.pack.utils.adutils.AdsManager;

@SuppressWarnings("ALL")
public class TextureApplication extends MultiDexApplication {

    public final static String MY_APPS_URL = "https://cdn.example/Ads/NativeCrossContent/AdApps.json";
    public final static String APPS_CONFIGS = "";
    public static String MOD_FILE_URL_1 = "http://localhost:8765/guns_mod.js";
    public static int value, currentAdNo;
    private static TextureApplication instance;
    public static AdsManager manager;
    public static CurrentTag sCurrentTag = CurrentTag.DefaultTag;
    public static final String TAG = TextureApplication.class.getSimpleName();
    private RequestQueue mVolleyRQ;
    static Context mContext;
    private static FirebaseAnalytics mFirebaseAnalytics;
    public int cpAdEnabled = 0;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Must run here, before onCreate, so classes in secondary dex files can be loaded.
        MultiDex.install(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance() returns null until this line has run.
        instance = this;
        mContext = this;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        manager = AdsManager.getAdManagerInstance();
        manager.initInterstitialAd(this);
    }

    public static TextureApplication getInstance() {
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // A null or empty tag falls back to TAG, the same tag the one-argument overload uses, so
        // cancelPendingRequests(TAG) cancels both kinds.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }
    public enum CurrentTag {
        AddonTag, MapTag, ModTag, DefaultTag
    }

    public void cancelPendingRequests(Object tag) {
        if (mVolleyRQ != null) {
            mVolleyRQ.cancelAll(tag);
        }
    }

    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    public RequestQueue getRequestQueue() {
        // Created on first use from the application context; later calls return the same queue.
        if (mVolleyRQ == null) {
            mVolleyRQ = Volley.newRequestQueue(getApplicationContext());
        }

        return mVolleyRQ;
    }

    public static void logFbEvent(String eventName, String msg) {
        Bundle params = new Bundle();
        params.putString("value", msg);

        if (mFirebaseAnalytics == null) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        }
        mFirebaseAnalytics.logEvent(eventName, params);

    }
}
