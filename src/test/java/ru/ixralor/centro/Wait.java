/*
 * Polls a condition for up to twenty seconds, draining the main looper before every check so that
 * results posted from background threads get delivered, and fails the test, naming what was
 * awaited, once time runs out.
 */
package ru.ixralor.centro;

import android.os.Looper;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the main looper until a condition holds: the app's commands run in AsyncTasks on real
 * background threads and post their results to the main looper.
 */
public final class Wait {

    private Wait() {
    }

    public static void until(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
