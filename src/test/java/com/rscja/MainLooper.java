package com.rscja;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Test helper: runs the main looper, where the workers' callbacks arrive, until done. */
public final class MainLooper {

    private MainLooper() {
    }

    /** What the last callback of a worker reported: its result and up to two values. */
    public static final class Outcome {
        private volatile boolean done;
        private boolean result;
        public Object first;
        public Object second;

        public void done(boolean result, Object first, Object second) {
            this.result = result;
            this.first = first;
            this.second = second;
            this.done = true;
        }

        /**
         * Waits for the callback of the operation just started, and for the fingerprint module's
         * worker threads to end (a new operation is refused while one runs).
         */
        public boolean await() {
            runUntil(() -> done);
            done = false;
            runUntil(() -> Thread.getAllStackTraces().keySet().stream()
                    .noneMatch(t -> t.getClass().getName().contains("Fingerprint")));
            return result;
        }
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void runUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("not done in time");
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
