package com.dradevik.textures.pack;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;

import com.dradevik.textures.pack.ui.MainScreen;
import com.dradevik.textures.pack.ui.TextureDetailsActivity;

import contentserver.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class InstallTest {
    private ContentServer server;

    @Before
    public void setUp() throws Exception {
        TestUtil.installPicassoProvider();
        TestUtil.markInstalled(TestUtil.GAME);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        server = ContentServer.start(new File("stubs/server/packs"), ContentServer.PORT);
        TextureApplication.currentAdNo = 0;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens an item's details from the main list, its type's tile tapped first, as a first tap does. */
    static TextureDetailsActivity openDetails(String typeTile, String name) throws InterruptedException {
        MainScreen main = Robolectric.buildActivity(MainScreen.class).setup().get();
        TestUtil.tapRow(main.findViewById(R.id.rv_types), R.id.tv_type_name, typeTile);
        TestUtil.tapRow(main.findViewById(R.id.rv_list), R.id.tv_addon_name_mm, name);
        return TestUtil.startNext(main, TextureDetailsActivity.class);
    }

    @Test
    public void installsATextureIntoTheResourcePacksFolder() throws Exception {
        TextureDetailsActivity details = openDetails("Textures", "Crystal Clear");
        details.findViewById(R.id.btn_addon_install).performClick();

        File pack = new File(Environment.getExternalStorageDirectory(), "games/com.mojang/resource_packs/crystal_clear.mcpack");
        File served = new File("stubs/server/packs/crystal_clear.mcpack");
        assertTrue(TestUtil.idleMainLooperUntil(() -> pack.length() == served.length(), 10_000));
    }

    @Test
    public void installsABehaviourOnlyAddonIntoTheBehaviourPacksFolder() throws Exception {
        TextureDetailsActivity details = openDetails("Addons", "Guard Dogs");
        details.findViewById(R.id.btn_addon_install).performClick();

        File manifest = new File(Environment.getExternalStorageDirectory(), "games/com.mojang/behavior_packs/guard_dogs_bp/manifest.json");
        assertTrue(TestUtil.idleMainLooperUntil(manifest::isFile, 10_000));
    }
}
