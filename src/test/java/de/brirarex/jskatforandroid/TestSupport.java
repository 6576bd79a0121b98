package de.brirarex.jskatforandroid;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import skatserver.SkatServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared by the tests: the stand-in server on free ports, the app pointed at it, and waiting for answers. */
public final class TestSupport {
    private TestSupport() {}

    /** Starts the stand-in Skat server with a data file and points the app's "serverUrl" at it. */
    public static SkatServer startServer(String dataFile) throws Exception {
        // Both ports are 0 so the server runs on free ports. The app learns them through
        // getBaseUrl() and getWsPort().
        SkatServer server = new SkatServer(0, 0, dataFile);
        server.start();
        // commit() stores the URL synchronously, before any screen reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("prefs", Context.MODE_PRIVATE).edit()
                .putString("serverUrl", server.getBaseUrl()).commit();
        return server;
    }

    /**
     * Idles the main looper until the condition holds (answers of the servers arrive on other threads).
     * The bound is measured on the monotonic clock, so a step of the machine's wall clock does not end it.
     */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // A 30 second bound. Comparing by difference stays correct even if nanoTime wraps around.
        long end = System.nanoTime() + 30_000_000_000L;
        while (true) {
            // Pending work runs before the check, so even a condition that is already true costs
            // one idle.
            shadowOf(getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting", System.nanoTime() - end < 0);
            // The pause lets server threads deliver their answers.
            Thread.sleep(20);
        }
    }

    /** Idles the main looper for a while, so that answers that are on their way arrive and are handled. */
    public static void idleFor(long millis) throws InterruptedException {
        long end = System.nanoTime() + millis * 1_000_000L;
        // Bounded by idleUntil's 30 seconds: idleFor(40000) fails with "timed out waiting".
        idleUntil(() -> System.nanoTime() - end > 0);
    }
}
