// Stand-in for the Google Mobile Ads AdListener: the callbacks an ad reports its life cycle
// through. Every callback is empty, so a subclass overrides only the ones it needs.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
