/*
 * Drives the app under Robolectric through up to three screens. It positions the device and builds
 * the launcher activity through create, start and resume. For each screen it advances the main
 * looper in 50 ms steps while checking for a newly started activity, snapshots the screen partway
 * through with show, and builds the next activity from the started intent. show draws the decor
 * view into a PNG and prints every visible non-empty text that collectTexts finds.
 */
package ru.ixralor.centro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a start, not a test: sets where the device is (-Dlat, -Dlong), launches the
 * app's launcher activity, lets it run, and shows what each screen holds: its texts, and a PNG in
 * target/. Run by the README's start command (-Dtest=StartApp).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The native graphics runtime sets up its java.nio buffer classes on first use; on a worker
        // thread (the main screen's image loads) that setup can abort the JVM, so do it here first.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
        Context context = RuntimeEnvironment.getApplication();
        // Without -Dlat or -Dlong the defaults 55.75 and 37.62 are used.
        Device.standAt(Double.parseDouble(System.getProperty("lat", "55.75")),
                Double.parseDouble(System.getProperty("long", "37.62")));

        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity screen = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        for (int shown = 1; screen != null && shown <= 3; shown++) {
            Intent next = null;
            // Runs up to 100 rounds of a 50 ms real sleep, which lets worker threads run, and a 50
            // ms advance of the main looper's clock, about 5 seconds in all.
            for (int i = 0; i < 100 && next == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                next = shadowOf(screen).getNextStartedActivity();
                // The snapshot comes on round 40, about 2 seconds in, so a screen that starts the
                // next one sooner is never shown.
                if (i == 40) {
                    show(screen, shown);
                }
            }
            // A screen that starts nothing within the wait ends the run.
            if (next == null) {
                return;
            }
            screen = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
    }

    private static void show(Activity screen, int shown) throws Exception {
        View root = screen.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        // Named by step and activity, e.g. target/start-2-<simple class name>.png.
        File png = new File("target/start-" + shown + "-" + screen.getClass().getSimpleName() + ".png");
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("== " + screen.getClass().getSimpleName() + " (" + png + ")\n" + texts);
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // An invisible or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
