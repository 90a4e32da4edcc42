/*
 * Runs the cross-promotion fetches of AdHelper against a local ContentServer serving
 * src/test/resources/ads, then checks which entries get saved, how positions map to saved entries,
 * and how a failure is reported. It also checks the interstitial cycle of
 * TextureApplication.manager and the analytics log line written by TextureApplication.logFbEvent.
 * Each test starts a fresh server in setUp and stops it in tearDown, with com.example.gamma marked
 * installed beforehand.
 */
package com.dradevik.textures.pack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dradevik.textures.pack.utils.adutils.AdsListener;
import com.dradevik.textures.pack.utils.adutils.AdsManager;
import com.pridavan.me.AdCrossListener;
import com.pridavan.me.AdHelper;
import com.pridavan.me.AdObject;

import contentserver.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The cross-promotion list (AdHelper), the interstitials (AdsManager) and the analytics events. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private static final String ADS = "http://localhost:" + ContentServer.PORT + "/ads.json";
    private final Application app = RuntimeEnvironment.getApplication();
    private ContentServer server;

    @Before
    public void setUp() throws Exception {
        TestUtil.installPicassoProvider();
        // The full-fetch test expects only alpha and delta to be saved, and having gamma installed
        // is what keeps gamma off that list.
        TestUtil.markInstalled("com.example.gamma");
        server = ContentServer.start(new File("src/test/resources/ads"), ContentServer.PORT);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs one fetch and tells whether it reported loaded (true) or failed (false). */
    private interface Fetch {
        void start(AdCrossListener listener);
    }

    /**
     * A one-element array lets the anonymous listener write the outcome; null means neither
     * callback has run yet, and that is what the wait polls on.
     */
    private static boolean fetch(Fetch fetch) throws InterruptedException {
        Boolean[] loaded = new Boolean[1];
        fetch.start(new AdCrossListener() {
            @Override
            public void onAdloaded() {
                loaded[0] = true;
            }

            @Override
            public void onAdFailed() {
                loaded[0] = false;
            }
        });
        // Fails the test if neither callback fires within 10 seconds, instead of returning a null
        // that would throw when unboxed to boolean.
        assertTrue(TestUtil.idleMainLooperUntil(() -> loaded[0] != null, 10_000));
        return loaded[0];
    }

    private List<String> savedIds() {
        List<String> ids = new ArrayList<>();
        for (AdObject ad : AdHelper.getInstance().getSavedAdsList(app)) {
            ids.add(ad.getmAdId());
        }
        return ids;
    }

    @Test
    public void theFullFetchKeepsOtherAppsNotInstalledAndPromotedSavesThemAndWrapsPositions() throws Exception {
        assertTrue(fetch(l -> AdHelper.getInstance().fetchCrossAllAds(app, ADS, 1, l)));

        assertEquals(List.of("com.example.alpha", "com.example.delta"), savedIds());
        // With two saved entries, position 3 maps to index 3 % 2 = 1, which is delta, and position
        // 0 maps to alpha, so positions wrap and never run off the end.
        assertEquals("com.example.delta", AdHelper.getInstance().getAdObject(app, 3).getmAdId());
        assertEquals("com.example.alpha", AdHelper.getInstance().getAdObject(app, 0).getmAdId());
    }

    @Test
    public void thisAppsOwnEntryTurnsThePromotionOff() throws Exception {
        String off = "http://localhost:" + ContentServer.PORT + "/ads_off.json";
        assertTrue(fetch(l -> AdHelper.getInstance().fetchCrossAllAds(app, off, 1, l)));

        assertEquals(List.of(), savedIds());
        // With nothing saved, any position yields null and not an exception.
        assertNull(AdHelper.getInstance().getAdObject(app, 0));
    }

    @Test
    public void theRotatingFetchTakesTheNextPromotedAppEachTime() throws Exception {
        List<String> picks = new ArrayList<>();
        // Each fetch saves exactly one entry, so collecting the saved ids after every call records
        // the sequence of picks: alpha, delta, then alpha again.
        for (int call = 0; call < 3; call++) {
            assertTrue(fetch(l -> AdHelper.getInstance().fetchPridaVan(app, ADS, 1, l)));
            picks.addAll(savedIds());
        }
        assertEquals(List.of("com.example.alpha", "com.example.delta", "com.example.alpha"), picks);
    }

    @Test
    public void theAdsShownComeFromTheLatestFetch() throws Exception {
        assertTrue(fetch(l -> AdHelper.getInstance().fetchPridaVan(app, ADS, 1, l)));
        assertTrue(fetch(l -> AdHelper.getInstance().fetchPridaVan(app, ADS, 1, l)));

        // The second fetch replaced the saved entry from the first, so position 0 now gives delta.
        assertEquals("com.example.delta", AdHelper.getInstance().getAdObject(app, 0).getmAdId());
    }

    @Test
    public void aFailedFetchIsReported() throws Exception {
        String missing = "http://localhost:" + ContentServer.PORT + "/missing.json";
        assertFalse(fetch(l -> AdHelper.getInstance().fetchCrossAllAds(app, missing, 1, l)));
    }

    @Test
    public void theInterstitialLoadsAtStartShowsOnceAndReloadsAfterClosing() throws Exception {
        AdsManager manager = TextureApplication.manager;
        // The interstitial is expected to have loaded during application start-up, so this test
        // makes no load call.
        TestUtil.idleMainLooperUntil(manager::isAdLoaded, 1_000);
        assertEquals(AdsManager.AdsState.STATE_LOADED, AdsManager.myAdStatus);
        int[] closed = new int[1];
        manager.setAdlistener(new AdsListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
                closed[0]++;
            }
        });

        // The second call must not show the ad again before a reload, and the close count of 1
        // checks this.
        manager.showInterstitial();
        manager.showInterstitial();
        TestUtil.idleMainLooperUntil(manager::isAdLoaded, 1_000);
        assertEquals(1, closed[0]);
        assertEquals(AdsManager.AdsState.STATE_LOADED, AdsManager.myAdStatus);
    }

    @Test
    public void anAnalyticsEventCarriesItsNameAndValue() {
        TextureApplication.logFbEvent("adShowPoint", "Textures List Ad Event.");

        // The event is checked through the FirebaseAnalytics log output, which prints the event
        // name followed by the Bundle holding the value.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .anyMatch(log -> log.msg.contains("adShowPoint Bundle[{value=Textures List Ad Event.}]")));
    }
}
