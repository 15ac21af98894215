package com.rscja;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

import java.time.Duration;

/**
 * Test shadow of SystemClock: sleep waits in real time and moves the simulated clock on by as
 * much, so the polling loops of the link readers (sleep, then check elapsedRealtime) wait for
 * replies that come over real sockets.
 */
@Implements(SystemClock.class)
public class RealSleepClock extends ShadowPausedSystemClock {

    @Implementation
    protected static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        ShadowPausedSystemClock.advanceBy(Duration.ofMillis(millis));
    }
}
