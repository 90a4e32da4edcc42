/*
 * Builds one zip holding a folder entry, a file inside it, a file whose parent folders have no
 * entries, and an entry named "../outside.txt", then serves it from a local ContentServer and
 * hands it to each unpacker. Every test passes the shared listener, which stores "complete" or
 * "failure" in outcome, and assertKeptInside waits on the main looper for that outcome before
 * checking the files. setUp creates the zip, the server and a bare activity before each test, and
 * tearDown stops the server.
 */
package com.dradevik.textures.pack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.dradevik.textures.pack.utils.downloadutils.ApplyMcpeBehavior;
import com.dradevik.textures.pack.utils.downloadutils.ApplyTexturePack;
import com.dradevik.textures.pack.utils.downloadutils.GetMcpeMap;
import com.dradevik.textures.pack.utils.downloadutils.ImportMcpeMod;
import com.dradevik.textures.pack.utils.downloadutils.ImportModTextureFile;
import com.dradevik.textures.pack.utils.downloadutils.MCPEZipUtils;
import com.dradevik.textures.pack.utils.downloadutils.OnDownloadCompleteListener;

import contentserver.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Every unpacker writes a zip's entries inside its folder and refuses one that would leave it. */
@RunWith(RobolectricTestRunner.class)
public class ZipTest {
    /**
     * The path "/escape.zip" names the file that setUp writes into the folder the server serves.
     */
    private static final String URL = "http://localhost:" + ContentServer.PORT + "/escape.zip";
    /**
     * Each test folder built by folder() sits under the unpack subfolder of this directory.
     */
    private final File storage = Environment.getExternalStorageDirectory();
    private File zip;
    private ContentServer server;
    private Activity activity;
    /**
     * Null until the listener reports; JUnit creates a new instance for each test, so it starts
     * null every time.
     */
    private String outcome;

    /**
     * The type passed to onDownloadComplete is ignored; only success or failure matters to the
     * checks.
     */
    private final OnDownloadCompleteListener listener = new OnDownloadCompleteListener() {
        @Override
        public void onDownloadComplete(int type) {
            outcome = "complete";
        }

        @Override
        public void onDownloadFailure() {
            outcome = "failure";
        }
    };

    @Before
    public void setUp() throws Exception {
        // A fresh temporary folder for each test, so no zip from an earlier run is served.
        File served = Files.createTempDirectory("served").toFile();
        zip = new File(served, "escape.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("pack/"));
            out.putNextEntry(new ZipEntry("pack/inside.txt"));
            out.write("inside".getBytes());
            out.putNextEntry(new ZipEntry("world/db/CURRENT")); // no entries for its folders, as is common
            out.write("nested".getBytes());
            // The escaping entry comes last, after the entries that belong inside; for
            // folder("map"), ".../unpack/map/" would resolve it to ".../unpack/outside.txt".
            out.putNextEntry(new ZipEntry("../outside.txt"));
            out.write("outside".getBytes());
        }
        // Started on the folder that holds escape.zip, so the URL above resolves to that zip.
        server = ContentServer.start(served, ContentServer.PORT);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Checks what an unpacker left in {@code folder} (a path ending in "/") once it reported. */
    private void assertKeptInside(String folder) throws InterruptedException {
        // Waits up to 10 seconds; an unpacker that never reports fails here, before any file is
        // checked.
        assertTrue(TestUtil.idleMainLooperUntil(() -> outcome != null, 10_000));
        // Failure is expected because of "../outside.txt", yet the entries that come before it
        // must already be written.
        assertEquals("failure", outcome);
        assertTrue(new File(folder, "pack/inside.txt").isFile());
        // No zip entries exist for world/ or world/db/, so this passes only if the unpacker
        // creates the missing parent folders.
        assertTrue(new File(folder, "world/db/CURRENT").isFile());
        // The parent of the folder is exactly where "../outside.txt" would have landed.
        assertFalse(new File(new File(folder).getParentFile(), "outside.txt").exists());
    }

    private String folder(String name) {
        // Example: folder("map") gives "<storage>/unpack/map/", ending in "/" as assertKeptInside
        // expects.
        return new File(storage, "unpack/" + name).getPath() + "/";
    }

    @Test
    public void theTexturePackUnpacker() throws Exception {
        new ApplyTexturePack().applyTexture(activity, URL, new Dialog(activity), listener, folder("cache"), folder("texture"), 1);
        assertKeptInside(folder("texture"));
    }

    @Test
    public void theMapUnpacker() throws Exception {
        new GetMcpeMap(activity).getMap(URL, new Dialog(activity), listener, folder("cache"), folder("map"), 0);
        assertKeptInside(folder("map"));
    }

    @Test
    public void theBehaviourPackUnpacker() throws Exception {
        new ApplyMcpeBehavior().applyBehavior(URL, listener, folder("cache"), folder("behaviour"), 1);
        assertKeptInside(folder("behaviour"));
    }

    @Test
    public void theModTextureUnpacker() throws Exception {
        new ImportModTextureFile(activity).importTexture(URL, new Dialog(activity), listener, folder("cache"), 0);
        // Only the cache folder is passed here, so the check looks in the minecraftWorlds folder
        // under storage instead of a folder() path.
        assertKeptInside(new File(storage, "games/com.mojang/minecraftWorlds").getPath() + "/");
    }

    @Test
    public void theModUnpacker() throws Exception {
        // The mod importer writes its script as it comes; its unpacker is not reached from the app.
        Method unpack = ImportMcpeMod.class.getDeclaredMethod("unpackZip", byte[].class, String.class, String.class,
                OnDownloadCompleteListener.class, NumberProgressBar.class, Dialog.class);
        // Needed because getDeclaredMethod can return a method that is not public, which invoke
        // would otherwise refuse.
        unpack.setAccessible(true);
        unpack.invoke(new ImportMcpeMod(activity), Files.readAllBytes(zip.toPath()), folder("mod"), folder("cache"),
                listener, new NumberProgressBar(activity), new Dialog(activity));
        assertKeptInside(folder("mod"));
    }

    @Test
    public void theZipFileUnpacker() throws Exception {
        File target = new File(folder("sounds"));
        // This unpacker receives an existing File rather than a path string, so the folder is
        // created first.
        target.mkdirs();
        // The result is returned directly, so the test sets outcome itself and the wait in
        // assertKeptInside succeeds at once.
        outcome = MCPEZipUtils.unpackZip(zip, target) ? "complete" : "failure";
        assertKeptInside(target.getPath() + "/");
    }
}
