package net.lantavel;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/**
 * The SDK answers on the main looper from its worker threads: runs the main looper until the
 * answer has arrived.
 */
public final class Wait {

    /**
     * Runs queued main-looper work between checks, sleeping 5 ms so worker threads can answer, and
     * fails the test if the condition is still false after 10 s.
     */
    public static void until(BooleanSupplier arrived) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!arrived.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        assertTrue("no answer within 10 s", arrived.getAsBoolean());
    }
}
