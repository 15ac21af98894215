package com.rscja.deviceapi;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: runs the main looper, where the workers' callbacks arrive, until done. */
final class MainLooper {

    private MainLooper() {
    }

    /** What the last callback of a worker reported: its result and up to two values. */
    static final class Outcome {
        private volatile boolean done;
        private boolean result;
        Object first;
        Object second;

        void done(boolean result, Object first, Object second) {
            this.result = result;
            this.first = first;
            this.second = second;
            this.done = true;
        }

        /** Waits for the callback of the operation just started, and for its worker to end. */
        boolean await() throws InterruptedException {
            runUntil(() -> done);
            done = false;
            Thread.sleep(100);
            return result;
        }
    }

    static void runUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no callback in time");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
