/*
 * Checks the launch flow under Robolectric. The splash activity must finish and start the slides
 * once its cross-promotion fetch has failed. Offline, it must instead stay open behind a
 * network-error dialog. The slides activity is then walked from its first text slide to the guide
 * page, and its start button must lead on to MainScreen. setUp installs a Picasso provider through
 * TestUtil before any activity is built.
 */
package com.dradevik.textures.pack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradevik.textures.pack.texturefragments.SlideFragment;
import com.dradevik.textures.pack.texturefragments.SlideGuideFragment;
import com.dradevik.textures.pack.texturefragments.adapters.SlidePagerAdapter;
import com.dradevik.textures.pack.ui.MainScreen;
import com.dradevik.textures.pack.ui.SlidingActivity;
import com.dradevik.textures.pack.ui.TextureSplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The launcher activity and the intro slides it opens. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() throws Exception {
        TestUtil.installPicassoProvider();
    }

    @Test
    public void theSplashOpensTheSlidesOnceTheCrossPromotionFetchEnds() throws Exception {
        // The splash's fixed cross-promotion address can't be reached here, so the fetch fails.
        TextureSplashActivity splash = Robolectric.buildActivity(TextureSplashActivity.class).setup().get();

        // The splash finishes only after the fetch's outcome is handled on the main looper, so the
        // test runs the looper for up to ten seconds waiting on isFinishing instead of asserting
        // at once.
        assertTrue(TestUtil.idleMainLooperUntil(splash::isFinishing, 10_000));
        TestUtil.startNext(splash, SlidingActivity.class);
    }

    @Test
    public void offlineTheSplashShowsTheNetworkDialogAndStays() throws Exception {
        TestUtil.goOffline();
        TextureSplashActivity splash = Robolectric.buildActivity(TextureSplashActivity.class).setup().get();
        // The condition is always false, so this call just runs the main looper for 500 ms to let
        // the offline check post its dialog; the result is ignored.
        TestUtil.idleMainLooperUntil(() -> false, 500);

        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(splash.getString(R.string.app_network_error_msg), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // Offline, both checks must hold: the splash is not finishing and has started nothing.
        assertFalse(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void theSlidesShowThreeSlidesAndTheGuidesThenGoOnToTheMainScreen() throws Exception {
        SlidingActivity slides = Robolectric.buildActivity(SlidingActivity.class).setup().get();
        ViewPager pager = slides.findViewById(R.id.vp_slides);
        SlidePagerAdapter adapter = (SlidePagerAdapter) pager.getAdapter();
        // Four pages in all: three text slides at positions 0 to 2 and the guide page at position
        // 3.
        assertEquals(4, adapter.getCount());

        TextView message = slides.findViewById(R.id.tv_slide_msg);
        ImageView image = slides.findViewById(R.id.img_slide);
        assertEquals(slides.getString(R.string.slide_msg_1), message.getText().toString());
        // The first slide's message is set at once but its picture arrives later, so the drawable
        // is polled for up to five seconds.
        assertTrue(TestUtil.idleMainLooperUntil(() -> image.getDrawable() != null, 5_000));
        for (int i = 0; i < 3; i++) {
            assertTrue(adapter.getItem(i) instanceof SlideFragment);
        }

        pager.setCurrentItem(3);
        // After setCurrentItem(3) the pager builds page 3 on a later looper pass, so the test
        // waits until that fragment exists and has a view before looking up its three lists.
        TestUtil.idleMainLooperUntil(() -> adapter.getFragment(3) != null && adapter.getFragment(3).getView() != null, 5_000);
        assertTrue(adapter.getFragment(3) instanceof SlideGuideFragment);
        // The guide page lists three add-on steps, two texture steps and one map step.
        assertEquals(3, ((RecyclerView) slides.findViewById(R.id.rv_slide_addon)).getAdapter().getItemCount());
        assertEquals(2, ((RecyclerView) slides.findViewById(R.id.rv_slide_texture)).getAdapter().getItemCount());
        assertEquals(1, ((RecyclerView) slides.findViewById(R.id.rv_slide_map)).getAdapter().getItemCount());

        slides.findViewById(R.id.btn_slides_start).performClick();
        assertNotNull(TestUtil.startNext(slides, MainScreen.class));
        // The start button both launches MainScreen and finishes the slides activity.
        assertTrue(slides.isFinishing());
    }
}
