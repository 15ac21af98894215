/*
 * Stand-in of the iData scan engine manager of the iData decoder SDK (shipped with obfuscated
 * names: b() opens, a() closes, c() starts and d() stops a scan; g holds the symbology
 * properties), with the members the iData decoders call. A scan reads the label in front of the
 * scan window (ScanWindow) and sends it to the handler as message 4080 (arg1 length, arg2
 * symbology, obj data); with the window empty nothing is read and the decoder's own timeout ends
 * the scan.
 */
package com.idata.scanner.decoder;

import android.content.Context;
import android.os.Handler;

import com.rscja.stubs.barcode.ScanWindow;

import java.util.HashMap;
import java.util.Map;

public class b {

    static final int MSG_DECODED = 4080;

    private final Handler handler;
    private boolean open;
    private boolean scanning;

    public b(Context context, Handler handler) {
        this.handler = handler;
    }

    /** Opens the engine. */
    public boolean b() {
        open = true;
        return true;
    }

    /** Closes the engine. */
    public void a() {
        open = false;
        scanning = false;
    }

    /** Starts a scan. */
    public boolean c() {
        if (!open) {
            return false;
        }
        scanning = true;
        byte[] label = ScanWindow.data();
        if (label != null) {
            scanning = false;
            handler.obtainMessage(MSG_DECODED, label.length, ScanWindow.symbology(), label).sendToTarget();
        }
        return true;
    }

    /** Stops a scan. */
    public void d() {
        scanning = false;
    }

    /** The engine's symbology properties. */
    public static class g {
        private static final Map<Integer, Integer> properties = new HashMap<>();

        public static synchronized int setProperty(int which, int value) {
            properties.put(which, value);
            return 0;
        }

        /** The value set for a property, or -1. */
        public static synchronized int getProperty(int which, int propertyId) {
            Integer value = properties.get(which);
            return value == null ? -1 : value;
        }
    }
}
