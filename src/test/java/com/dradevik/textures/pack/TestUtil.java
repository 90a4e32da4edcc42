package com.dradevik.textures.pack;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pridavan.me.AdHelper;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/** What the device does for the app under Robolectric, shared by the tests and the start example. */
public final class TestUtil {
    public static final String GAME = "com.mojang.minecraftpe";
    public static final String LAUNCHER = "net.zhuoweizhang.mcpelauncher";

    private TestUtil() {}

    /**
     * Robolectric does not create the manifest's content providers, so PicassoProvider never gets its
     * context. Also drops what an earlier test left in the singletons and counters that a process
     * keeps, as a freshly started app has none.
     */
    public static void installPicassoProvider() throws ReflectiveOperationException {
        clearStatic(Picasso.class, "singleton");
        clearStatic(AdHelper.class, "instance");
        TextureApplication.currentAdNo = 0;
        TextureApplication.value = 0;
        Robolectric.setupContentProvider(PicassoProvider.class, "com.dradevik.textures.pack.com.squareup.picasso");
    }

    private static void clearStatic(Class<?> type, String name) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Marks a host app installed as a device has it: a launcher activity, sourceDir equal to publicSourceDir. */
    public static void markInstalled(String packageName) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.sourceDir = "/data/app/" + packageName + "/base.apk";
        info.applicationInfo.publicSourceDir = info.applicationInfo.sourceDir;
        pm.installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".MainActivity");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(main, filter);
    }

    /** The user has granted the app the storage permissions. */
    public static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Takes the device off the network. */
    public static void goOffline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** Starts, as Android would, the next activity that {@code from} starts, once it does. */
    public static <T extends Activity> T startNext(Activity from, Class<T> type) throws InterruptedException {
        Intent[] next = new Intent[1];
        idleMainLooperUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null, 5_000);
        Intent intent = next[0];
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to be started, got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Forgets the activities started so far, such as the system's permission screens. */
    public static void clearStarted(Activity activity) {
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // dropped
        }
    }

    /** Taps the row of a list whose name view shows {@code name}, once the list shows it. */
    public static void tapRow(RecyclerView list, int nameId, String name) throws InterruptedException {
        View[] row = new View[1];
        idleMainLooperUntil(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView text = list.getChildAt(i).findViewById(nameId);
                if (text != null && name.contentEquals(text.getText())) {
                    row[0] = list.getChildAt(i);
                    return true;
                }
            }
            return false;
        }, 10_000);
        if (row[0] == null) {
            throw new AssertionError(name + " is not shown");
        }
        row[0].performClick();
    }

    /**
     * Runs the paused main looper, moving the fake clock on, until the condition holds; background
     * threads post their results there.
     */
    public static boolean idleMainLooperUntil(BooleanSupplier done, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return done.getAsBoolean();
    }

    /** Opens a screen, closes it, and tells whether the closed activity can then be garbage-collected. */
    public static boolean isFreedOnceClosed(Supplier<ActivityController<? extends Activity>> open) throws InterruptedException {
        ActivityController<? extends Activity> screen = open.get();
        WeakReference<Activity> closed = new WeakReference<>(screen.get());
        screen.pause().stop().destroy();
        screen = null;
        return idleMainLooperUntil(() -> {
            System.gc();
            return closed.get() == null;
        }, 5_000);
    }
}
