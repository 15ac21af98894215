/*
 * Stand-in of the maker's own 2D decode library's Decoder (the CW engine), with the members the
 * CW decoders call. A scan reads the label in front of the scan window (ScanWindow) and reports
 * it, or a timeout when the window is empty; stopping a running scan reports it canceled.
 * Results come on the main thread.
 */
package com.rscja.cwq.decodeapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.rscja.stubs.barcode.ScanWindow;

import java.util.HashMap;
import java.util.Map;

public class Decoder {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<Integer, Integer> parameters = new HashMap<>();
    private DecodeCallback callback;
    private boolean open;
    private boolean handsFree;
    private int timeOut = 5;
    private Runnable pendingScan;

    public boolean isOpen() {
        return open;
    }

    public boolean open(Context context) {
        open = context != null;
        return open;
    }

    public void close() {
        pendingScan = null;
        open = false;
    }

    public void setDecodeCallback(DecodeCallback callback) {
        this.callback = callback;
    }

    public synchronized boolean startScan() {
        if (!open || pendingScan != null) {
            return false;
        }
        final byte[] label = ScanWindow.data();
        final long start = SystemClock.uptimeMillis();
        pendingScan = new Runnable() {
            @Override
            public void run() {
                synchronized (Decoder.this) {
                    if (pendingScan != this) {
                        return;
                    }
                    pendingScan = null;
                }
                report(new SymbologyInfo(label == null ? 0 : 1, label, (int) (SystemClock.uptimeMillis() - start)));
            }
        };
        mainHandler.post(pendingScan);
        return true;
    }

    public synchronized void stopScan() {
        if (pendingScan != null) {
            pendingScan = null;
            report(new SymbologyInfo(-1, null, 0));
        }
        handsFree = false;
    }

    public boolean startHandsFree() {
        handsFree = true;
        return startScan();
    }

    public boolean stopHandsFree() {
        stopScan();
        return true;
    }

    public boolean setParameter(int paramNum, int paramVal) {
        if (!open) {
            return false;
        }
        parameters.put(paramNum, paramVal);
        return true;
    }

    public int getNumParameter(int paramNum) {
        Integer value = parameters.get(paramNum);
        return value == null ? -1 : value;
    }

    public void setTimeOut(int timeOut) {
        this.timeOut = timeOut;
    }

    private void report(final SymbologyInfo info) {
        final DecodeCallback cb = callback;
        if (cb != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    cb.onDecodeComplete(info);
                }
            });
        }
    }
}
