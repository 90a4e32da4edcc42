/*
 * Drives the loader g with Adapter, whose readiness the tests set and whose listener they call by
 * hand, while every callback g makes to its listener is recorded in told. load() makes an adapter
 * current and loads it with the value 1_000; the timeout test idles the fake main-looper clock
 * 1,001 ms to go past it. Each test then checks told, the adapter's destroyed flag and
 * loader.currentAdapter. tearDown restores the static h.h and the cleartext policy that the last
 * test changes, so later tests start from the defaults.
 */
package com.facebook.ads.internal.b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.security.NetworkSecurityPolicy;

import com.facebook.ads.NativeAdBase;
import com.facebook.ads.internal.adapters.AdAdapter;
import com.facebook.ads.internal.adapters.i;
import com.facebook.ads.internal.adapters.q;
import com.facebook.ads.internal.protocol.AdErrorType;
import com.facebook.ads.internal.t.d;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** The ad loader g: hands a loaded adapter on, times out, ignores stale adapters, refuses loads. */
@RunWith(RobolectricTestRunner.class)
public class AdLoaderTest {
    /**
     * Records, in order, each adapter handed on, "click", and each error's a() value.
     */
    private final List<Object> told = new ArrayList<>();
    /**
     * Each callback is turned into one entry of told, so the tests can compare whole sequences.
     */
    private final g loader = new g(RuntimeEnvironment.getApplication(), new a() {
        @Override
        public void a(AdAdapter adapter) {
            told.add(adapter);
        }

        @Override
        public void a() {
            told.add("click");
        }

        @Override
        public void a(com.facebook.ads.internal.protocol.a error) {
            told.add(error.a());
        }
    });

    /** An adapter that the test answers for. */
    static class Adapter extends i {
        /**
         * Captured when the loader calls a(...), so the test can later answer as the adapter
         * through it.
         */
        q listener;
        boolean ready;
        boolean destroyed;

        @Override
        public boolean A() {
            return ready;
        }

        @Override
        public void a(Context context, q listener, AdAdapter.EventManager eventManager, Map<String, Object> params,
                NativeAdBase.ViewTraversalPredicate predicate) {
            this.listener = listener;
        }

        @Override
        public void onDestroy() {
            destroyed = true;
        }
    }

    private Adapter load() {
        Adapter adapter = new Adapter();
        // Set before loading, so a second load() replaces the first adapter as current, which the
        // stale-adapter test relies on.
        loader.currentAdapter = adapter;
        loader.a(adapter, new com.facebook.ads.internal.m.c(new com.facebook.ads.internal.m.d(1_000)),
                new com.facebook.ads.internal.m.a(null), Collections.emptyMap());
        return adapter;
    }

    @After
    public void tearDown() {
        h.h = d.NONE;
        NetworkSecurityPolicy.getInstance().setCleartextTrafficPermitted(true);
    }

    @Test
    public void aLoadedAdapterIsHandedOnAndShownOnlyWhenReady() {
        Adapter adapter = load();
        adapter.listener.a(adapter);
        assertEquals(List.of(adapter), told);

        // With ready still false, calling loader.a() is expected to throw IllegalStateException.
        try {
            loader.a();
            fail("an ad that is not ready was shown");
        } catch (IllegalStateException expected) {
            // not ready
        }
        adapter.ready = true;
        loader.a();
        adapter.listener.c(adapter);
        // Once ready, showing the ad and the adapter's c callback add a second adapter entry and
        // then "click".
        assertEquals(List.of(adapter, adapter, "click"), told);

        // Two seconds is past the 1_000 given in load(), so any timeout still pending would fire
        // here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(3, told.size()); // the timeout was cancelled
    }

    @Test
    public void anAdapterThatNeverAnswersTimesOutAndItsLateAnswerIsIgnored() {
        Adapter adapter = load();
        // One millisecond past the 1_000 given in load().
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1_001));

        assertTrue(adapter.destroyed);
        assertNull(loader.currentAdapter);
        // An answer arriving after the timeout must add nothing to told.
        adapter.listener.a(adapter);
        assertEquals(List.of(), told);
    }

    @Test
    public void aFailedAdapterIsReleasedAndAStaleOneIsIgnored() {
        Adapter stale = load();
        Adapter adapter = load();
        // An error from the adapter that is no longer current leaves it undestroyed and keeps the
        // newer one current.
        stale.listener.a(stale, new com.facebook.ads.internal.protocol.a(AdErrorType.NO_FILL, "stale"));
        assertTrue(!stale.destroyed && loader.currentAdapter == adapter);

        adapter.listener.a(adapter, new com.facebook.ads.internal.protocol.a(AdErrorType.NO_FILL, "none"));
        assertTrue(adapter.destroyed);
        assertNull(loader.currentAdapter);
    }

    @Test
    public void aLoadIsRefusedOfflineAndWhenClearTextIsRequiredButNotPermitted() {
        // Null means the load is not refused; the test expects an error object only once cleartext
        // is required but not permitted.
        assertNull(loader.c());
        h.h = d.REQUIRED;
        assertNull(loader.c());
        NetworkSecurityPolicy.getInstance().setCleartextTrafficPermitted(false);
        assertSame(AdErrorType.CLEAR_TEXT_SUPPORT_NOT_ALLOWED, loader.c().a());

        // Sets the active network info to null, after which a load is expected to report
        // NETWORK_ERROR.
        com.dradevik.textures.pack.TestUtil.goOffline();
        loader.a("https://ads.example/load");
        assertEquals(List.of(AdErrorType.NETWORK_ERROR), told);
    }
}
