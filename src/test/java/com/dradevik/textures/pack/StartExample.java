package com.dradevik.textures.pack;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start example (README: start command): starts the app as Android would, from each of its
 * launcher entries in the manifest's order, and follows every activity the app starts by itself,
 * printing each screen's texts and writing its screenshot under target/start/. It does the device's part only: Picasso's provider,
 * the game marked installed, the storage permissions granted.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartExample {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestUtil.installPicassoProvider();
        TestUtil.markInstalled(TestUtil.GAME);
        TestUtil.grantStorage();

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        int screen = 0;
        PackageManager packages = app.getPackageManager();
        List<String> entries = new ArrayList<>();
        for (ResolveInfo entry : packages.queryIntentActivities(launcher, 0)) {
            entries.add(entry.activityInfo.name);
        }
        // The package lists its activities in the manifest's order.
        for (ActivityInfo declared : packages.getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
            if (!entries.contains(declared.name)) {
                continue;
            }
            Intent intent = new Intent(launcher).setClassName(app, declared.name);
            while (intent != null) {
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                Activity activity = Robolectric.buildActivity(type, intent).setup().get();
                show(activity, ++screen);
                intent = nextStarted(activity, 10_000);
            }
            System.out.println("From " + declared.name + ", the app started nothing more by itself.");
        }
    }

    /** The next activity of this app that the screen starts by itself, or null when none comes in time. */
    private static Intent nextStarted(Activity activity, long timeoutMillis) throws InterruptedException {
        Intent[] next = new Intent[1];
        TestUtil.idleMainLooperUntil(() -> {
            Intent started = shadowOf(activity).getNextStartedActivity();
            while (started != null && started.getComponent() == null) {
                System.out.println("  (the app opened " + started + ")");
                started = shadowOf(activity).getNextStartedActivity();
            }
            next[0] = started;
            return started != null;
        }, timeoutMillis);
        return next[0];
    }

    private static void show(Activity activity, int screen) throws Exception {
        // A moment for the main looper and the background threads, so that Picasso's images are drawn.
        TestUtil.idleMainLooperUntil(() -> false, 1_000);
        String name = activity.getClass().getSimpleName();
        View decor = activity.getWindow().getDecorView();
        System.out.println("== " + name);
        List<String> texts = new ArrayList<>();
        collectTexts(decor, texts);
        for (String text : texts) {
            System.out.println("  " + text);
        }
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/start/" + screen + "-" + name + ".png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  screenshot " + png.getPath());
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
