/*
 * Callbacks AdsManager forwards when its interstitial finishes loading or closes.
 */
package com.dradevik.textures.pack.utils.adutils;

public interface AdsListener {

 public void onAdLoaded();
 public void onAdClosed();
}
