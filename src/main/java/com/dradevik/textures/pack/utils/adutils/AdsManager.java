/*
 * Holds a single Google Mobile Ads interstitial behind a lazily created singleton and tracks its
 * load state in a shared enum. initInterstitialAd must run first with a Context. It creates the
 * ad, starts the first load and attaches callbacks. Those callbacks update myAdStatus, forward
 * events to the registered AdsListener and request a new ad after each close, so one is ready for
 * the next show. The ad, listener and status are static and shared by every instance.
 */
package com.dradevik.textures.pack.utils.adutils;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.dradevik.textures.pack.R;

public class AdsManager {

    /**
     * Set to STATE_LOADING when a request starts, and moved to STATE_LOADED or back to STATE_IDL
     * by the ad callbacks.
     */
    public static AdsState myAdStatus = AdsState.STATE_IDL;
    private static AdsListener mAdsListner;
    private static InterstitialAd mAdmobInterAd;
    static AdsManager manager = null;
    Context mContex;
    public boolean isAdLoading() {
        if (mAdmobInterAd != null) {
            return mAdmobInterAd.isLoading();
        }
        return false;
    }

    public boolean isAdLoaded() {
        if (mAdmobInterAd != null) {
            return mAdmobInterAd.isLoaded();
        }
        return false;
    }

    /**
     * Does nothing when no ad is loaded yet; callers can check isAdLoaded first.
     */
    public void showInterstitial() {
        if (mAdmobInterAd != null) {
            if (mAdmobInterAd.isLoaded())
                mAdmobInterAd.show();
        }
    }

    public void setAdlistener(AdsListener al) {
        mAdsListner = al;
    }
    public void initInterstitialAd(Context mContext) {
        this.mContex = mContext;
        mAdmobInterAd = new InterstitialAd(mContext);
        mAdmobInterAd.setAdUnitId(mContext.getString(R.string.ads_id_inter_mm));
        loadInterStitial();

        mAdmobInterAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

                myAdStatus = AdsState.STATE_IDL;
                // Reloading on close prepares the next interstitial before the listener is
                // notified.
                loadInterStitial();
                if (mAdsListner != null) {
                    mAdsListner.onAdClosed();
                }
                super.onAdClosed();
            }

            @Override
            public void onAdLoaded() {
                myAdStatus = AdsState.STATE_LOADED;

                super.onAdLoaded();
                if (mAdsListner != null) {
                    mAdsListner.onAdLoaded();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // A failure only resets the status and does not retry; the next loadInterStitial
                // call sends a new request.
                myAdStatus = AdsState.STATE_IDL;
                super.onAdFailedToLoad(errorCode);
            }
        });


    }
    public static AdsManager getAdManagerInstance() {
        // The class lock keeps concurrent first calls from creating two instances.
        synchronized (AdsManager.class) {
            if (manager == null)
                manager = new AdsManager();
        }
        return manager;
    }

    public void loadInterStitial() {


        if (mAdmobInterAd != null) {
            // Skips the request while one is in flight or an ad is already waiting, which avoids
            // duplicate loads.
            if (!mAdmobInterAd.isLoading() && !mAdmobInterAd.isLoaded()) {
                AdRequest adRequestInter_mm = new AdRequest.Builder()
                        .build();
                myAdStatus = AdsState.STATE_LOADING;

                mAdmobInterAd.loadAd(adRequestInter_mm);
            }
        } else {
            // This reuses the context stored by an earlier initInterstitialAd call.
            initInterstitialAd(mContex);
        }
    }

    public enum AdsState {
        STATE_LOADING, STATE_LOADED, STATE_IDL
    }
}
