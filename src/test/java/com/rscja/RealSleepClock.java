package com.rscja;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

import java.time.Duration;

/**
 * Test shadow of SystemClock: sleep waits in real time and moves the simulated clock on to the
 * end of that wait, so the polling loops of the link readers (sleep, then check elapsedRealtime)
 * wait for replies that come over real sockets. Threads that sleep at once move it on together,
 * not each by its own wait, so time-outs keep their length; a thread that slept across a test's
 * clock reset moves it on by its own wait at most. It is the shadow of every test
 * (robolectric.properties): a shadow set per class is bound late by threads that run on from an
 * earlier test, so a class could find the stock sleep, which moves the clock on without waiting.
 */
@Implements(SystemClock.class)
public class RealSleepClock extends ShadowPausedSystemClock {

    @Implementation
    protected static void sleep(long millis) {
        long end = SystemClock.uptimeMillis() + millis;
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        synchronized (RealSleepClock.class) {
            long behind = Math.min(millis, end - SystemClock.uptimeMillis());
            if (behind > 0) {
                ShadowPausedSystemClock.advanceBy(Duration.ofMillis(behind));
            }
        }
    }
}
