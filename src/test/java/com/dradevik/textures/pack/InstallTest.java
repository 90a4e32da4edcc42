/*
 * Drives the app from MainScreen to TextureDetailsActivity and presses the install button, with a
 * ContentServer on stubs/server/packs providing the downloads. Each test first marks the game
 * installed and storage granted. The tests then check the files that land under the game folder on
 * external storage, the dialogs shown after installing, the guards for a missing game, for storage
 * permission and for the network, and the rating prompt counted in default SharedPreferences.
 * openDetails and openDetailsOfMoreTools reach the details screen as a user does, and install
 * presses the button and then lets the main looper run briefly.
 */
package com.dradevik.textures.pack;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dradevik.textures.pack.ui.MainScreen;
import com.dradevik.textures.pack.ui.TextureDetailsActivity;
import com.dradevik.textures.pack.utils.downloadutils.ApplyMcpeTexture;

import contentserver.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** The details screen and what its install button does, from the content server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class InstallTest {
    /**
     * Relative path of the game's data folder, which installed() joins under external storage.
     */
    private static final File GAMES = new File("games/com.mojang");
    private ContentServer server;

    @Before
    public void setUp() throws Exception {
        TestUtil.installPicassoProvider();
        TestUtil.markInstalled(TestUtil.GAME);
        TestUtil.grantStorage();
        server = ContentServer.start(new File("stubs/server/packs"), ContentServer.PORT);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens an item's details from the main list, its type's tile tapped first, as a first tap does. */
    static TextureDetailsActivity openDetails(String typeTile, String name) throws InterruptedException {
        // setup() takes the activity through create, start and resume, so its lists are laid out
        // before any row is tapped.
        MainScreen main = Robolectric.buildActivity(MainScreen.class).setup().get();
        // The type tile is tapped first so that the list shows that type's items before the item
        // row is looked up by name.
        TestUtil.tapRow(main.findViewById(R.id.rv_types), R.id.tv_type_name, typeTile);
        TestUtil.tapRow(main.findViewById(R.id.rv_list), R.id.tv_addon_name_mm, name);
        return TestUtil.startNext(main, TextureDetailsActivity.class);
    }

    private static File installed(String path) {
        return new File(Environment.getExternalStorageDirectory(), new File(GAMES, path).getPath());
    }

    private static boolean arrives(File file) throws InterruptedException {
        return TestUtil.idleMainLooperUntil(file::isFile, 10_000);
    }

    private static void install(TextureDetailsActivity details) throws InterruptedException {
        details.findViewById(R.id.btn_addon_install).performClick();
        // The condition never holds, so the call waits the full 100 ms and lets the work posted by
        // the click run; the tests then wait separately for files.
        TestUtil.idleMainLooperUntil(() -> false, 100);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void theDetailsShowTheNameTheDescriptionCardsAndAnInstallButtonForTheType() throws Exception {
        TextureDetailsActivity details = openDetails("Textures", "Crystal Clear");

        assertEquals("Crystal Clear", text(details.findViewById(R.id.addon_toolbar_title)));
        RecyclerView cards = details.findViewById(R.id.rv_gun_addon_details);
        // Crystal Clear has two description cards: the first card's text starts with the item
        // name, and its preview image must load.
        assertEquals(2, cards.getAdapter().getItemCount());
        TestUtil.idleMainLooperUntil(() -> cards.getChildCount() > 0, 5_000);
        assertTrue(text(cards.getChildAt(0).findViewById(R.id.tv_desc_mm)).startsWith("Crystal Clear"));
        ImageView image = cards.getChildAt(0).findViewById(R.id.img_desc_preview_mm);
        assertTrue(TestUtil.idleMainLooperUntil(() -> image.getDrawable() != null, 5_000));
        assertEquals("Install Texture", text(details.findViewById(R.id.btn_addon_install)));

        // The button label follows the item's type: Texture, Addon or Map.
        assertEquals("Install Addon", text(openDetails("Addons", "Farm Animals").findViewById(R.id.btn_addon_install)));
        assertEquals("Install Map", text(openDetails("Maps", "Sky Island").findViewById(R.id.btn_addon_install)));
    }

    @Test
    public void installsATextureIntoTheResourcePacksFolderThenOffersToPlay() throws Exception {
        TextureDetailsActivity details = openDetails("Textures", "Crystal Clear");
        install(details);

        File pack = installed("resource_packs/crystal_clear.mcpack");
        File served = new File("stubs/server/packs/crystal_clear.mcpack");
        // Waiting for equal length first keeps the byte comparison from reading a file that is
        // still being written.
        assertTrue(TestUtil.idleMainLooperUntil(() -> pack.length() == served.length(), 10_000));
        assertArrayEquals(Files.readAllBytes(served.toPath()), Files.readAllBytes(pack.toPath()));

        assertTrue(TestUtil.idleMainLooperUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_d_play_ok) != null, 5_000));
        Dialog play = ShadowDialog.getLatestDialog();
        assertEquals(details.getString(R.string.dialog_texture_installed_message_mm), text(play.findViewById(R.id.d_play_desc_mm)));
        play.findViewById(R.id.btn_d_play_ok).performClick();
        // The play button starts the game, so the package of the next started activity must be the
        // game package.
        assertEquals(TestUtil.GAME, shadowOf(details).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void theTextureDownloaderMakesItsOwnDialogWhenGivenNone() throws Exception {
        File folder = installed("resource_packs");
        // Null is passed for both dialog arguments and the download must still happen. The folder
        // is given as a path ending in a separator, and the file is expected at that folder under
        // the given name.
        new ApplyMcpeTexture().applyTexture(Robolectric.buildActivity(Activity.class).setup().get(),
                "http://localhost:" + ContentServer.PORT + "/crystal_clear.mcpack", null, null, "crystal_clear.mcpack", folder.getPath() + "/", 1);
        assertTrue(arrives(new File(folder, "crystal_clear.mcpack")));
    }

    @Test
    public void installsAnAddonsBehaviourPackAndResourcePack() throws Exception {
        install(openDetails("Addons", "Farm Animals"));

        // An add-on install is checked by one manifest in each of its two pack folders, behaviour
        // and resource.
        assertTrue(arrives(installed("behavior_packs/farm_animals_bp/manifest.json")));
        assertTrue(arrives(installed("resource_packs/farm_animals_rp/manifest.json")));
    }

    @Test
    public void anAddonWithSeveralResourcePacksOffersThemByNameInTheirColours() throws Exception {
        TextureDetailsActivity details = openDetailsOfMoreTools();
        install(details);

        RecyclerView picker = ShadowDialog.getLatestDialog().findViewById(R.id.rv_dialog_textures);
        TestUtil.idleMainLooperUntil(() -> picker.getChildCount() == 2, 5_000);
        assertEquals("Classic look", text(picker.getChildAt(0).findViewById(R.id.tv_texture_name)));
        assertEquals("Shiny look", text(picker.getChildAt(1).findViewById(R.id.tv_texture_name)));
        // The second card's background must equal the colour value given here, which shows that
        // each pack's colour reaches the picker.
        assertEquals(0xFFC62828, ((CardView) picker.getChildAt(1).findViewById(R.id.card_resource)).getCardBackgroundColor().getDefaultColor());
        // Tapping a pack row chooses that pack: only that resource pack is installed along with
        // the behaviour pack, and the other one must not exist.
        picker.getChildAt(1).performClick();

        assertTrue(arrives(installed("resource_packs/more_tools_rp_shiny/manifest.json")));
        assertTrue(arrives(installed("behavior_packs/more_tools_bp/manifest.json")));
        assertFalse(installed("resource_packs/more_tools_rp_classic").exists());
    }

    private static TextureDetailsActivity openDetailsOfMoreTools() throws InterruptedException {
        MainScreen main = Robolectric.buildActivity(MainScreen.class).setup().get();
        TestUtil.tapRow(main.findViewById(R.id.rv_types), R.id.tv_type_name, "Addons");
        // Waits the full 2 seconds so the subtype spinner is filled for Addons before a selection
        // is made.
        TestUtil.idleMainLooperUntil(() -> false, 2_000);
        ((Spinner) main.findViewById(R.id.sp_subtype)).setSelection(1); // Tools
        TestUtil.tapRow(main.findViewById(R.id.rv_list), R.id.tv_addon_name_mm, "More Tools");
        return TestUtil.startNext(main, TextureDetailsActivity.class);
    }

    @Test
    public void installsABehaviourOnlyAddonIntoTheBehaviourPacksFolder() throws Exception {
        install(openDetails("Addons", "Guard Dogs"));

        assertTrue(arrives(installed("behavior_packs/guard_dogs_bp/manifest.json")));
    }

    @Test
    public void installsAMapIntoTheWorldsFolder() throws Exception {
        TextureDetailsActivity details = openDetails("Maps", "Sky Island");
        install(details);

        // A map arrives as a world folder with its level name file and its database files, so the
        // archive is unpacked into minecraftWorlds.
        assertTrue(arrives(installed("minecraftWorlds/sky_island/levelname.txt")));
        assertTrue(arrives(installed("minecraftWorlds/sky_island/db/CURRENT")));
    }

    @Test
    public void theInstallGuardsAskForTheGameThePermissionTheNetworkAndReportAFailedDownload() throws Exception {
        // Storage is denied before the details open, so opening them requests permissions, and
        // storage is the second entry of that request.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TextureDetailsActivity details = openDetails("Textures", "Retro Pixels");
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(details).getLastRequestedPermission().requestedPermissions[1]);
        // Clears the started activities so the later getNextStartedActivity checks see only what
        // the following steps start.
        TestUtil.clearStarted(details);

        // Without the game installed, install shows an error dialog whose neutral button opens the
        // game's store page.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage(TestUtil.GAME);
        install(details);
        assertEquals(details.getString(R.string.app_mcpe_error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_NEUTRAL).performClick();
        // The start caused by the neutral button may be posted, so the main looper is idled before
        // the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=" + TestUtil.GAME + "&hl=en", shadowOf(details).getNextStartedActivity().getDataString());

        TestUtil.markInstalled(TestUtil.GAME);
        TestUtil.clearStarted(details);
        install(details);
        // With the game back but storage still denied, install asks for storage again and writes
        // nothing.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(details).getLastRequestedPermission().requestedPermissions[1]);
        assertFalse(installed("resource_packs").exists());

        TestUtil.grantStorage();
        install(details); // the permission is now seen; the next press installs
        // Stopping the server makes the next download fail, which must bring up the retry toast.
        server.stop();
        install(details);
        assertTrue(TestUtil.idleMainLooperUntil(() -> "Error while downloading! Retry".equals(ShadowToast.getTextOfLatestToast()), 10_000));

        // When offline, install stops at a network error dialog; resetting first makes sure the
        // dialog read here is the new one.
        TestUtil.goOffline();
        ShadowAlertDialog.reset();
        install(details);
        assertEquals(details.getString(R.string.app_network_error_msg), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void storageDeniedInThePromptKeepsTheInstallFromDownloadingThoughLocationIsGranted() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TextureDetailsActivity details = openDetails("Textures", "Retro Pixels");
        ShadowActivity.PermissionsRequest asked = shadowOf(details).getLastRequestedPermission();
        // Answers the request by hand with the first permission granted and the second one,
        // storage, denied.
        details.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});

        install(details);
        // With assertFalse, the folder must not appear within 3 seconds.
        assertFalse(TestUtil.idleMainLooperUntil(() -> installed("resource_packs").exists(), 3_000));
    }

    @Test
    public void laterAsksForARatingWhoseCancelsAreCountedAndTwoOfferDontAskAgain() throws Exception {
        TextureDetailsActivity details = openDetails("Textures", "Pastel Blocks");
        // Runs three cancels of the play dialog. The first two show the rating prompt without the
        // don't-ask button and count each cancel in ratingCount; the third shows that button, and
        // pressing it sets the rating preference to false.
        for (int cancels = 0; cancels < 3; cancels++) {
            details.playGame(1);
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_d_play_cancel).performClick();
            Dialog rating = ShadowDialog.getLatestDialog();
            assertEquals(cancels >= 2 ? View.VISIBLE : View.GONE, rating.findViewById(R.id.btn_d_do_not_mm).getVisibility());
            if (cancels < 2) {
                rating.findViewById(R.id.btn_d_cancel_mm).performClick();
                assertEquals(cancels + 1, PreferenceManager.getDefaultSharedPreferences(details).getInt("ratingCount", 0));
                // A new details activity is built from the same intent so each round starts on a
                // fresh screen that reads the saved count.
                details = Robolectric.buildActivity(TextureDetailsActivity.class, details.getIntent()).setup().get();
            } else {
                rating.findViewById(R.id.btn_d_do_not_mm).performClick();
            }
        }
        assertFalse(PreferenceManager.getDefaultSharedPreferences(details).getBoolean("rating", true));

        details.playGame(1);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_d_play_cancel).performClick();
        // Once the rating prompt is turned off, cancelling the play dialog no longer brings it up,
        // so the latest dialog has no rate button.
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.btn_d_rate_us_mm));
    }
}
