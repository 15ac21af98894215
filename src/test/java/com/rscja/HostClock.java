package com.rscja;

import android.os.SystemClock;

/**
 * Test helper: lets the host's SystemClock run with real time, as on a device, for code that
 * waits on it without sleeping through it (Robolectric's clock otherwise stands still).
 */
public final class HostClock implements AutoCloseable {

    private volatile boolean running = true;

    public HostClock() {
        Thread tick = new Thread(() -> {
            while (running) {
                SystemClock.sleep(1);
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "host-clock");
        tick.setDaemon(true);
        tick.start();
    }

    @Override
    public void close() {
        running = false;
    }
}
