// Stand-in for the Audience Network base ad loader: holds the adapters of a load and reports to a
// listener. There is no ad server, so a load that passes the checks ends in a no-fill error.
package com.facebook.ads.internal.b;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.security.NetworkSecurityPolicy;
import android.support.annotation.Nullable;
import android.util.Log;

import com.facebook.ads.internal.adapters.AdAdapter;
import com.facebook.ads.internal.protocol.AdErrorType;

import java.util.Map;

public abstract class c {

    private static final String TAG = "AdLoader";

    protected final Context context;
    protected final a listener;
    /** The adapter loading right now; callbacks from any other adapter are stale. */
    protected AdAdapter currentAdapter;
    /** The adapter whose ad loaded, handed over by a(). */
    protected AdAdapter loadedAdapter;
    /** Passed to adapters when they load; it writes their events to the Android log. */
    protected AdAdapter.EventManager eventManager = new AdAdapter.EventManager() {
        @Override
        public void logEvent(String name, Map<String, String> data) {
            Log.d(TAG, name + " " + data);
        }
    };
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public c(Context context, a listener) {
        this.context = context;
        this.listener = listener;
    }

    /** Hands the loaded ad over to the listener. */
    protected abstract void a();

    /** Loads an ad with one adapter. */
    protected abstract void a(AdAdapter adapter, com.facebook.ads.internal.m.c adConfig,
            com.facebook.ads.internal.m.a trackers, Map<String, Object> placementParams);

    /**
     * Starts a load. An error from c() is reported to the listener; otherwise, with no ad server
     * to ask, a NO_FILL error is reported. Both are reported at once, on the calling thread.
     */
    protected void a(String url) {
        com.facebook.ads.internal.protocol.a error = c();
        if (error == null) {
            error = new com.facebook.ads.internal.protocol.a(AdErrorType.NO_FILL, "No ad server for " + url);
        }
        a(error);
    }

    /** A check run before each load; null lets the load go on. This base has no check. */
    @Nullable
    com.facebook.ads.internal.protocol.a c() {
        return null;
    }

    /** Whether the platform permits clear-text (plain HTTP) traffic; always so before Android 6. */
    protected boolean d() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted();
    }

    /** Releases an adapter that is no longer used, and forgets it if it was the loaded one. */
    protected void a(AdAdapter adapter) {
        if (adapter == null) {
            return;
        }
        if (adapter == loadedAdapter) {
            loadedAdapter = null;
        }
        adapter.onDestroy();
    }

    /** Reports an error to the listener, if there is one. */
    protected void a(com.facebook.ads.internal.protocol.a error) {
        if (listener != null) {
            listener.a(error);
        }
    }

    /** Clears the current adapter, so its late callbacks are ignored. */
    protected void i() {
        currentAdapter = null;
    }

    /** The main-looper handler that load timeouts are posted on. */
    protected Handler j() {
        return mainHandler;
    }
}
