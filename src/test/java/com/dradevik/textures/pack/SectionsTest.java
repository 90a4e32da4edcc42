package com.dradevik.textures.pack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.dradevik.textures.pack.texturecommons.AddonObject;
import com.dradevik.textures.pack.ui.TextureDetailsActivity;
import com.dradevik.textures.pack.ui.TextureMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** TextureMainActivity: the texture, add-on and mod sections behind the segmented buttons. */
@RunWith(RobolectricTestRunner.class)
public class SectionsTest {
    private TextureMainActivity activity;
    private ViewFlipper flipper;
    private ViewGroup segments;

    @Before
    public void setUp() throws Exception {
        TestUtil.installPicassoProvider();
        TextureApplication.currentAdNo = 0;
        activity = Robolectric.buildActivity(TextureMainActivity.class).setup().get();
        flipper = activity.findViewById(R.id.viewflipper_mm);
        segments = activity.findViewById(R.id.sb_main_mm);
        TestUtil.idleMainLooperUntil(() -> false, 300);
    }

    private View showSection(int position) {
        segments.getChildAt(position).performClick();
        return flipper.getCurrentView();
    }

    @Test
    public void eachButtonShowsItsOwnSection() {
        assertNotNull(showSection(2).findViewById(R.id.mod_viewpager_mm));
        assertNotNull(showSection(1).findViewById(R.id.addon_viewpager_mm));
        assertNotNull(showSection(0).findViewById(R.id.map_viewpager_mm));
    }

    @Test
    public void anAddonTapOpensItsDetailsOnceTheInterstitialCloses() throws Exception {
        assertTrue(TextureApplication.manager.isAdLoaded());
        View section = showSection(1);
        TestUtil.tapRow(section.findViewById(R.id.rv_addon_list_mm), R.id.tv_addon_name_mm, "Farm Animals");

        Intent[] started = new Intent[1];
        assertTrue(TestUtil.idleMainLooperUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null, 5_000));
        assertEquals(TextureDetailsActivity.class.getName(), started[0].getComponent().getClassName());
        AddonObject addon = started[0].getParcelableExtra(activity.getString(R.string.addon_key));
        assertEquals("Farm Animals", addon.getAddonName());
    }

    @Test
    public void theModHelpButtonOpensTheLaunchersStorePage() {
        showSection(2).findViewById(R.id.btn_mod_bl_install).performClick();

        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=" + TestUtil.LAUNCHER + "&hl=en", store.getDataString());
    }

    @Test
    public void everyModGuideImageLoads() throws Exception {
        RecyclerView guide = showSection(2).findViewById(R.id.rv_gun_mod_details);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) guide.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(guide, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            ImageView image = holder.itemView.findViewById(R.id.img_desc_preview_mm);
            assertTrue("guide image " + i, TestUtil.idleMainLooperUntil(() -> image.getDrawable() != null, 5_000));
        }
    }
}
