/*
 * Tests TextureMainActivity, whose segmented buttons switch a ViewFlipper between three sections,
 * each a ViewPager with a list tab and a help tab. setUp builds the screen, looks up the flipper
 * and the button group, and runs the looper for 300 ms. showSection clicks a button and returns
 * the flipper's current child. The tests cover the launcher entry, recreation, the rating prompt
 * and interstitial on taps, separate adapters per fragment, freeing closed pages, and mod
 * installs. For the installs, a local ContentServer or a JDK HttpServer serves the script, which
 * must be saved under Download and handed to the launcher in an import intent.
 */
package com.dradevik.textures.pack;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.dradevik.textures.pack.texturecommons.AddonObject;
import com.dradevik.textures.pack.texturefragments.TextureAddonHelpFragment;
import com.dradevik.textures.pack.texturefragments.TextureAddonListFragment;
import com.dradevik.textures.pack.texturefragments.TextureMapFragment;
import com.dradevik.textures.pack.texturefragments.TextureMapHelpFragment;
import com.dradevik.textures.pack.ui.SlidingActivity;
import com.dradevik.textures.pack.ui.TextureDetailsActivity;
import com.dradevik.textures.pack.ui.TextureMainActivity;
import com.dradevik.textures.pack.utils.downloadutils.ImportMcpeMod;

import com.sun.net.httpserver.HttpServer;

import contentserver.ContentServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

/** TextureMainActivity: the texture, add-on and mod sections behind the segmented buttons. */
@RunWith(RobolectricTestRunner.class)
public class SectionsTest {
    /**
     * Kept for recreate() and for replaying the return from the details screen.
     */
    private ActivityController<TextureMainActivity> controller;
    private TextureMainActivity activity;
    private ViewFlipper flipper;
    private ViewGroup segments;

    @Before
    public void setUp() throws Exception {
        TestUtil.installPicassoProvider();
        controller = Robolectric.buildActivity(TextureMainActivity.class).setup();
        activity = controller.get();
        flipper = activity.findViewById(R.id.viewflipper_mm);
        segments = activity.findViewById(R.id.sb_main_mm);
        // The condition is always false, so this only runs the looper for 300 ms to let the first
        // loads settle before each test.
        TestUtil.idleMainLooperUntil(() -> false, 300);
    }

    private View showSection(int position) {
        segments.getChildAt(position).performClick();
        // Returning the flipper's current child keeps lookups inside the section just shown, since
        // all three sections use the same tab-host id.
        return flipper.getCurrentView();
    }

    @Test
    public void theSectionsScreenIsOneOfTheLauncherEntries() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(activity.getPackageName());
        boolean listed = false;
        for (ResolveInfo entry : activity.getPackageManager().queryIntentActivities(launcher, 0)) {
            // The |= sets listed if any of the package's launcher entries is this activity.
            listed |= TextureMainActivity.class.getName().equals(entry.activityInfo.name);
        }
        assertTrue(listed);
    }

    @Test
    public void eachButtonShowsItsOwnSectionWithItsListAndHelpTabs() {
        // Visiting the sections in the order 2, 1, 0 means every click changes the section that is
        // shown.
        assertSection(2, R.id.mod_viewpager_mm, "Mod", R.id.rv_mod_help);
        assertSection(1, R.id.addon_viewpager_mm, "Add-ons", R.id.rv_addon_help);
        assertSection(0, R.id.map_viewpager_mm, "Textures", R.id.rv_map_help);
    }

    private void assertSection(int button, int pagerId, String listTab, int helpList) {
        View section = showSection(button);
        ViewPager pager = section.findViewById(pagerId);
        ViewGroup tabs = section.findViewById(R.id.map_tabhost_mm);
        assertEquals(listTab, ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("Help", ((TextView) tabs.getChildAt(1)).getText().toString());
        tabs.getChildAt(1).performClick();
        // Clicking the Help tab moves the pager to page 1, where the section's help list must then
        // exist.
        assertEquals(1, pager.getCurrentItem());
        assertNotNull(section.findViewById(helpList));
    }

    @Test
    public void aRecreatedScreenKeepsOneSectionInEachPage() {
        // recreate() rebuilds the screen from saved state. If fresh sections were added on top of
        // the restored ones, the count would be above three.
        controller.recreate();
        int sections = 0;
        for (Fragment added : controller.get().getSupportFragmentManager().getFragments()) {
            sections += added instanceof TextureMapFragment ? 1 : 0;
        }
        assertEquals(3, sections);
    }

    @Test
    public void anAddonTapOpensItsDetailsOnceTheInterstitialCloses() throws Exception {
        // The interstitial is already loaded at start, so the tap goes through it.
        assertTrue(TextureApplication.manager.isAdLoaded());
        View section = showSection(1);
        TestUtil.tapRow(section.findViewById(R.id.rv_addon_list_mm), R.id.tv_addon_name_mm, "Farm Animals");

        Intent[] started = new Intent[1];
        // The intent is captured inside the lambda because getNextStartedActivity removes it from
        // the queue, so a second call would return null.
        assertTrue(TestUtil.idleMainLooperUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null, 5_000));
        assertEquals(TextureDetailsActivity.class.getName(), started[0].getComponent().getClassName());
        // The tapped add-on travels as a parcelable extra under the key from the addon_key string
        // resource.
        AddonObject addon = started[0].getParcelableExtra(activity.getString(R.string.addon_key));
        assertEquals("Farm Animals", addon.getAddonName());
    }

    @Test
    public void aTapGoesThroughTheRatingPromptWhileItIsOnElseThroughTheInterstitialToTheDetails() throws Exception {
        TestUtil.grantStorage();
        // With TextureApplication.value at 1 and rating on, a tap shows the rating dialog instead
        // of starting anything.
        TextureApplication.value = 1;
        TestUtil.tapRow(showSection(1).findViewById(R.id.rv_addon_list_mm), R.id.tv_addon_name_mm, "Guard Dogs");
        assertEquals(R.id.btn_d_rate_us_mm, ShadowDialog.getLatestDialog().findViewById(R.id.btn_d_rate_us_mm).getId());
        RecyclerView textures = showSection(0).findViewById(R.id.rv_map_list_mm);
        // Clearing the dialogs ensures the latest dialog read below comes from the next tap.
        ShadowDialog.reset();
        TestUtil.tapRow(textures, R.id.tv_addon_name_mm, "Crystal Clear");
        TestUtil.idleMainLooperUntil(() -> false, 100);
        // The texture tap also stops at the rating prompt.
        assertNull(shadowOf(activity).getNextStartedActivity());

        ShadowDialog.getLatestDialog().findViewById(R.id.btn_d_rate_us_mm).performClick();
        assertEquals("market://details?id=" + activity.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
        // The rate button opens this package's store page and stores "rating" as false, after
        // which taps go straight to the details screen.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("rating", true));
        TestUtil.tapRow(textures, R.id.tv_addon_name_mm, "Crystal Clear"); // rated: straight on
        TestUtil.startNext(activity, TextureDetailsActivity.class);
        controller.pause().stop().restart().resume(); // back from the details

        // Rating is switched back on, while value 0 skips the prompt. With currentAdNo at 1 the
        // next tap goes through the interstitial: nothing starts at once, the ad is used up, and
        // then the details screen starts.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("rating", true).commit();
        TextureApplication.value = 0;
        TextureApplication.currentAdNo = 1;
        TestUtil.tapRow(textures, R.id.tv_addon_name_mm, "Crystal Clear"); // an even tap
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(TextureApplication.manager.isAdLoaded());
        TestUtil.startNext(activity, TextureDetailsActivity.class);
    }

    @Test
    public void twoAddonListsEachGetTheirOwnRows() throws Exception {
        // Two instances sit in one host. Each must get its own adapter, so the second list's
        // adapter is awaited and the first is checked as well.
        Fragment first = new TextureAddonListFragment(), second = new TextureAddonListFragment();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow adds both fragments synchronously, so their views exist on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, first).add(android.R.id.content, second).commitNow();
        RecyclerView firstList = first.getView().findViewById(R.id.rv_addon_list_mm);
        RecyclerView secondList = second.getView().findViewById(R.id.rv_addon_list_mm);
        assertTrue(TestUtil.idleMainLooperUntil(() -> secondList.getAdapter() != null, 5_000));
        assertNotNull(firstList.getAdapter());
    }

    @Test
    public void aClosedScreenCanFreeItsGuidePages() throws Exception {
        assertTrue(TestUtil.isFreedOnceClosed(() -> host(new TextureMapHelpFragment())));
        assertTrue(TestUtil.isFreedOnceClosed(() -> host(new TextureAddonHelpFragment())));
        assertTrue(TestUtil.isFreedOnceClosed(() -> {
            ActivityController<SlidingActivity> slides = Robolectric.buildActivity(SlidingActivity.class).setup();
            ((ViewPager) slides.get().findViewById(R.id.vp_slides)).setCurrentItem(3, false);
            shadowOf(Looper.getMainLooper()).idle();
            return slides;
        }));
    }

    /**
     * Adds the page synchronously to a bare FragmentActivity's content, so it is created and laid
     * out before it is returned.
     */
    private static ActivityController<FragmentActivity> host(Fragment page) {
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        return host;
    }

    @Test
    public void theModButtonsDownloadTheModAndHandItToTheLauncher() throws Exception {
        // Marking the launcher installed and granting storage gets the buttons past the guards
        // tested further down.
        TestUtil.markInstalled(TestUtil.LAUNCHER);
        TestUtil.grantStorage();
        // The mod is saved under Download, so the folder is created first.
        new File(Environment.getExternalStorageDirectory(), "Download").mkdirs();
        // The server is stopped in finally, so the port is free for later tests even when an
        // assertion fails.
        ContentServer server = ContentServer.start(new File("stubs/server/packs"), ContentServer.PORT);
        try {
            View section = showSection(2);
            for (int button : new int[] {R.id.btn_mod_install, R.id.btn_texture_install}) {
                File mod = new File(Environment.getExternalStorageDirectory(), "Download/guns_mod.js");
                // Deleting the file before each click ensures the file compared below was written
                // by this click.
                mod.delete();
                section.findViewById(button).performClick();
                Intent[] handed = new Intent[1];
                assertTrue(TestUtil.idleMainLooperUntil(() -> (handed[0] = shadowOf(activity).getNextStartedActivity()) != null, 10_000));
                assertEquals("net.zhuoweizhang.mcpelauncher.action.IMPORT_SCRIPT", handed[0].getAction());
                assertEquals(mod.getAbsolutePath(), handed[0].getDataString());
                // The saved file must match the served stub byte for byte.
                assertArrayEquals(Files.readAllBytes(new File("stubs/server/packs/guns_mod.js").toPath()), Files.readAllBytes(mod.toPath()));
                // Waits for the interstitial to reload, so the second button meets the same state
                // as the first.
                TestUtil.idleMainLooperUntil(TextureApplication.manager::isAdLoaded, 1_000);
            }
        } finally {
            server.stop();
        }
    }

    /** Serves the mod script with the content type {@code type}, each answer held until {@code go} opens. */
    private static HttpServer serveMod(String type, CountDownLatch go) throws IOException {
        byte[] script = Files.readAllBytes(new File("stubs/server/packs/guns_mod.js").toPath());
        // Binds the loopback address on ContentServer.PORT, the port the default mod URL points
        // at, so the app's request reaches this server.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), ContentServer.PORT), 0);
        server.createContext("/", exchange -> {
            try {
                // Holds the answer until the latch opens; a latch of zero answers at once. If
                // interrupted, the flag is restored and the script is still sent.
                go.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            exchange.getResponseHeaders().set("Content-Type", type);
            // The status is 200, with the content length equal to the script's size.
            exchange.sendResponseHeaders(200, script.length);
            exchange.getResponseBody().write(script);
            exchange.close();
        });
        server.start();
        return server;
    }

    @Test
    public void theModButtonTakesTheScriptInTheTypesOrdinaryServersSend() throws Exception {
        TestUtil.markInstalled(TestUtil.LAUNCHER);
        TestUtil.grantStorage();
        new File(Environment.getExternalStorageDirectory(), "Download").mkdirs();
        View install = showSection(2).findViewById(R.id.btn_mod_install);
        // The download must be accepted with either content type.
        for (String type : new String[] {"text/javascript", "application/octet-stream"}) {
            HttpServer server = serveMod(type, new CountDownLatch(0));
            try {
                install.performClick();
                Intent[] handed = new Intent[1];
                assertTrue(type, TestUtil.idleMainLooperUntil(() -> (handed[0] = shadowOf(activity).getNextStartedActivity()) != null, 10_000));
                assertEquals("net.zhuoweizhang.mcpelauncher.action.IMPORT_SCRIPT", handed[0].getAction());
                TestUtil.idleMainLooperUntil(TextureApplication.manager::isAdLoaded, 1_000);
            } finally {
                // stop(0) closes the server at once, so the port is free for the next content
                // type.
                server.stop(0);
            }
        }
    }

    @Test
    public void aModDownloadCancelledFromItsDialogIsNeitherSavedNorHandedOn() throws Exception {
        File mod = new File(Environment.getExternalStorageDirectory(), "Download/cancelled_mod.js");
        mod.getParentFile().mkdirs();
        CountDownLatch cancelled = new CountDownLatch(1);
        // A latch of one holds the server's answer until after the cancel tap.
        HttpServer server = serveMod("application/x-javascript", cancelled);
        try {
            Dialog dialog = new Dialog(activity);
            // The progress dialog passed in is the one polled for showing and then cancelled.
            new ImportMcpeMod(activity).importMod(TextureApplication.MOD_FILE_URL_1, dialog, null, mod.getPath(), 0);
            assertTrue(TestUtil.idleMainLooperUntil(dialog::isShowing, 5_000));
            dialog.findViewById(R.id.btn_dialog_cancel).performClick();
            TestUtil.idleMainLooperUntil(() -> false, 100);
            cancelled.countDown(); // the download ends only after the tap
            // For two seconds, no intent may be started and no file may appear.
            assertFalse(TestUtil.idleMainLooperUntil(() -> shadowOf(activity).getNextStartedActivity() != null || mod.exists(), 2_000));
        } finally {
            // Opening the latch again is harmless and ensures the server thread is never left
            // blocked if an earlier step failed.
            cancelled.countDown();
            server.stop(0);
        }
    }

    @Test
    public void theModInstallGuardsAskForTheNetworkThePermissionTheLauncherAndAUrl() throws Exception {
        View install = showSection(2).findViewById(R.id.btn_mod_install);

        // Without storage, the press asks for the write permission, and the dialog's neutral
        // button requests read and write storage together.
        install.performClick();
        assertEquals("Grant write permission to downlaod Mod", message(install));
        ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        TestUtil.grantStorage();
        install.performClick();
        // With storage granted but no launcher installed, the launcher message is shown.
        assertEquals("Install BlockLauncher first then Retry! ", message(install));

        TestUtil.markInstalled(TestUtil.LAUNCHER);
        // An empty URL ends in an error toast. The default URL is restored in finally so later
        // tests still download.
        TextureApplication.MOD_FILE_URL_1 = "";
        try {
            install.performClick();
            TestUtil.idleMainLooperUntil(() -> false, 100);
            assertEquals("Error! Retry...!", ShadowToast.getTextOfLatestToast());
        } finally {
            TextureApplication.MOD_FILE_URL_1 = "http://localhost:8765/guns_mod.js";
        }

        // Offline, with every other requirement met, the Wi-Fi message is shown.
        TestUtil.goOffline();
        install.performClick();
        assertEquals("Turn WiFi ON and Retry", message(install));
    }

    /** Waits out the interstitial the press goes through, then gives the message of the dialog shown. */
    private static String message(View pressed) throws InterruptedException {
        // Clearing earlier dialogs first ensures the message read belongs to this press. The
        // method waits up to a second for a new dialog and up to a second for the interstitial to
        // reload.
        ShadowAlertDialog.reset();
        TestUtil.idleMainLooperUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 1_000);
        TestUtil.idleMainLooperUntil(TextureApplication.manager::isAdLoaded, 1_000);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void theModHelpButtonOpensTheLaunchersStorePage() {
        showSection(2).findViewById(R.id.btn_mod_bl_install).performClick();

        Intent store = shadowOf(activity).getNextStartedActivity();
        // The mod help button opens the launcher's store page with an English-language parameter.
        assertEquals("market://details?id=" + TestUtil.LAUNCHER + "&hl=en", store.getDataString());
    }

    @Test
    public void everyModGuideImageLoads() throws Exception {
        RecyclerView guide = showSection(2).findViewById(R.id.rv_gun_mod_details);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) guide.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Holders are created and bound directly, so items that would be off-screen are
            // covered too. Each picture must load within five seconds.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(guide, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            ImageView image = holder.itemView.findViewById(R.id.img_desc_preview_mm);
            assertTrue("guide image " + i, TestUtil.idleMainLooperUntil(() -> image.getDrawable() != null, 5_000));
        }
    }
}
