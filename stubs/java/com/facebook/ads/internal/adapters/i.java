// Stand-in for the Audience Network adapter base that loaders of type g use: an adapter that
// loads one ad and reports to a q.
package com.facebook.ads.internal.adapters;

import android.content.Context;

import com.facebook.ads.NativeAdBase;

import java.util.Map;

public abstract class i implements AdAdapter {

    /** Whether the loaded ad is ready to be shown. */
    public abstract boolean A();

    /** Starts loading; the result is reported to the listener. */
    public abstract void a(Context context, q listener, AdAdapter.EventManager eventManager,
            Map<String, Object> placementParams, NativeAdBase.ViewTraversalPredicate predicate);

    /** Nothing to release by default. */
    @Override
    public void onDestroy() {
    }
}
