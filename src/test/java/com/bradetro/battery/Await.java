package com.bradetro.battery;

import android.os.Looper;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A polling helper for Robolectric tests. Each pass checks the condition, runs the main looper's
 * pending tasks and sleeps 10 ms. The test fails once 10 s pass without the condition holding; a
 * condition already true returns without idling.
 */
public final class Await {
    /**
     * Idles the main looper until done holds, for 10 s at most.
     */
    public static void until(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
