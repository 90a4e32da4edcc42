/*
 * Loads an ad through an adapter under a timeout and passes the tracker URLs listed for the
 * REQUEST, IMPRESSION and CLICK stages to execute calls, along with a params map. a(AdAdapter,
 * ...) records the start time, schedules a timeout task using the config's delay, and starts the
 * adapter load with a LoadListener that holds the trackers, the start time and that task. The
 * listener's success and error callbacks each cancel the task and act only for the current
 * adapter. On success it stores loadedAdapter, which a() later passes to the listener only when
 * A() returns true. a(String) runs a check before deferring to the superclass.
 */
package com.facebook.ads.internal.b;

import android.content.Context;
import android.support.annotation.Nullable;

import com.facebook.ads.NativeAdBase;
import com.facebook.ads.internal.adapters.AdAdapter;
import com.facebook.ads.internal.adapters.i;
import com.facebook.ads.internal.adapters.q;
import com.facebook.ads.internal.protocol.AdErrorType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class g extends c {
    public g(Context context, a listener) {
        super(context, listener);
    }

    /**
     * Relies on loadedAdapter, which the success callback below sets; if A() returns false,
     * nothing reaches the listener.
     */
    @Override protected void a() {
        i adapter = (i) loadedAdapter;
        if (adapter.A()) {
            listener.a(adapter);
            return;
        }
        throw new IllegalStateException("ad is not ready or already displayed");
    }

    @Override protected void a(AdAdapter adAdapter, com.facebook.ads.internal.m.c adConfig, com.facebook.ads.internal.m.a trackers, Map<String, Object> loadAdapterPlacementParams) {
        final i adapter = (i) adAdapter;
        // Taken before the load starts, so each reported delay covers the whole wait.
        final long startTime = System.currentTimeMillis();
        // Reports a timeout when the adapter does not answer in time
        final Runnable timeoutRunnable = new Runnable() {
            public void run() {
                g.this.a(adapter);
                Map<String, String> params = new HashMap<>();
                params.put("delay", String.valueOf(System.currentTimeMillis() - startTime));
                // Error -1 and msg "timeout" mark this report as a timeout, while the adapter
                // error path sends the adapter's real code and message.
                params.put("error", "-1");
                params.put("msg", "timeout");
                List<String> urls = trackers.a(com.facebook.ads.internal.m.e.REQUEST);
                if (urls != null && !urls.isEmpty()) {
                    for (String url : urls) {
                        new com.facebook.ads.internal.w.e.e(g.this.context, params).execute(url);
                    }
                }
                g.this.i();
            }
        };
        // Scheduled before the adapter load starts, so even a callback that arrives during that
        // call can cancel it.
        j().postDelayed(timeoutRunnable, adConfig.a().j());
        adapter.a(this.context, new LoadListener(trackers, startTime, timeoutRunnable), eventManager, loadAdapterPlacementParams, NativeAdBase.getViewTraversalPredicate());
    }

    class LoadListener implements q {
        final com.facebook.ads.internal.m.a trackers;
        final long startTime;
        final Runnable timeoutRunnable;
        /**
         * requestLogged is shared by the success and error callbacks, so only the first of them
         * passes REQUEST URLs on.
         */
        boolean requestLogged = false;
        boolean impressionLogged = false;
        boolean clickLogged = false;

        public void a(i adapter, com.facebook.ads.internal.protocol.a error) {
            // Callbacks from an adapter that is no longer current are ignored.
            if (adapter == g.this.currentAdapter) {
                g.this.j().removeCallbacks(this.timeoutRunnable);
                g.this.a(adapter);
                if (!this.requestLogged) {
                    this.requestLogged = true;
                    Map<String, String> params = new HashMap<>();
                    params.put("delay", String.valueOf(System.currentTimeMillis() - this.startTime));
                    params.put("error", String.valueOf(error.a().getErrorCode()));
                    params.put("msg", String.valueOf(error.b()));
                    List<String> urls = this.trackers.a(com.facebook.ads.internal.m.e.REQUEST);
                    if (urls != null && !urls.isEmpty()) {
                        for (String url : urls) {
                            new com.facebook.ads.internal.w.e.e(g.this.context, params).execute(url);
                        }
                    }
                }
                g.this.i();
            }
        }

        /**
         * IMPRESSION URLs are handled only the first time; later impressions do nothing.
         */
        public void b(i adapter) {
            if (!this.impressionLogged) {
                this.impressionLogged = true;
                List<String> urls = this.trackers.a(com.facebook.ads.internal.m.e.IMPRESSION);
                if (urls != null && !urls.isEmpty()) {
                    for (String url : urls) {
                        // Impression and click reports pass null params, so they carry no delay or
                        // error fields.
                        new com.facebook.ads.internal.w.e.e(g.this.context, null).execute(url);
                    }
                }
            }
        }

        public void c(i adapter) {
            if (!this.clickLogged) {
                this.clickLogged = true;
                List<String> urls = this.trackers.a(com.facebook.ads.internal.m.e.CLICK);
                if (urls != null && !urls.isEmpty()) {
                    for (String url : urls) {
                        new com.facebook.ads.internal.w.e.e(g.this.context, null).execute(url);
                    }
                }
            }
            // Unlike the tracker URLs, the listener is notified on every click, as long as one is
            // set.
            if (g.this.listener != null) {
                g.this.listener.a();
            }
        }

        LoadListener(com.facebook.ads.internal.m.a trackers, long startTime, Runnable timeoutRunnable) {
            this.trackers = trackers;
            this.startTime = startTime;
            this.timeoutRunnable = timeoutRunnable;
        }

        public void a(i adapter) {
            if (adapter == g.this.currentAdapter) {
                g.this.j().removeCallbacks(this.timeoutRunnable);
                g.this.loadedAdapter = adapter;
                g.this.listener.a((AdAdapter) adapter);
                if (!this.requestLogged) {
                    this.requestLogged = true;
                    Map<String, String> params = new HashMap<>();
                    // A success report carries only the delay, with no error or msg fields.
                    params.put("delay", String.valueOf(System.currentTimeMillis() - this.startTime));
                    List<String> urls = this.trackers.a(com.facebook.ads.internal.m.e.REQUEST);
                    if (urls != null && !urls.isEmpty()) {
                        for (String url : urls) {
                            new com.facebook.ads.internal.w.e.e(g.this.context, params).execute(url);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void a(String url) {
        // A non-null result from this check is reported as the load's error, and the superclass
        // load is skipped.
        com.facebook.ads.internal.protocol.a error = e.a(this.context, 0, 1);
        if (error != null) {
            a(error);
        } else {
            super.a(url);
        }
    }

    @Nullable
    @Override
    com.facebook.ads.internal.protocol.a c() {
        // No error is returned when any of these conditions holds; otherwise the method returns
        // the error type below with an empty message.
        if (h.h == null || h.h == com.facebook.ads.internal.t.d.NONE || d()) {
            return null;
        }
        return new com.facebook.ads.internal.protocol.a(AdErrorType.CLEAR_TEXT_SUPPORT_NOT_ALLOWED, "");
    }
}
