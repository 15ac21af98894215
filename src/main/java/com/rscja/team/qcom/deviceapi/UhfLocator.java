/*
 * Turns the signal strength of one filtered tag into a proximity level from 0 to 100.
 * startLocation2 narrows the reader to one EPC and starts inventory. A TagReadThread then polls
 * the reader buffer while the volatile locating flag stays set, averages the RSSI of each pass and
 * posts it to LocationHandler. The handler maps the average through toLevel and reports it as
 * fresh. If no value follows within a second, it lowers the level in steps reported as stale.
 * stopLocation ends the thread and rewrites the filter.
 */
package com.rscja.team.qcom.deviceapi;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.deviceapi.interfaces.IUHF;
import com.rscja.deviceapi.interfaces.IUHFInventoryCallback;
import com.rscja.deviceapi.interfaces.IUHFLocationCallback;
import com.rscja.deviceapi.interfaces.IUhfBle;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.NumberUtility;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UhfLocator {
    public IUHF uhfReader;
    public IUhfBle bleUhfReader;
    public LocationHandler handler;
    public IUHFLocationCallback locationCallback;
    public TagReadThread locationThread;
    public int rssiLevel = 0;
    public volatile boolean locating = false;
    public String logTag = "UhfLocation";
    /**
     * Message codes of LocationHandler.
     */
    public final int MSG_DECREASE = 1;
    public final int MSG_VALUE = 0;
    public final int MSG_RESET = 2;

    /**
     * The handler is bound to the main looper of context, so its callback calls run on the main
     * thread. bleUhfReader is set only when the reader also implements IUhfBle, which switches the
     * read thread to list reads.
     */
    public UhfLocator(Context context, IUHF reader) {
        this.handler = new LocationHandler(context);
        this.uhfReader = reader;
        if (reader instanceof IUhfBle) {
            this.bleUhfReader = (IUhfBle)reader;
        }
    }

    /**
     * Returns false without starting when there is no reader, an inventory is already running, the
     * reader is not connected, or the filter or start fails; an empty epc throws instead. The
     * callback is stored before these checks, so it is replaced even when the start fails.
     */
    public boolean startLocation2(String epc, int matchType, int startBits, IUHFLocationCallback callback) {
        if (!TextUtils.isEmpty(epc)) {
            // The filter length is given in bits at 4 per character, so an odd length is padded to
            // whole bytes: "ABC" becomes "ABC0" and a 16-bit filter.
            if (epc.length() % 2 == 1) {
                epc = epc + "0";
            }

            this.locationCallback = callback;
            if (this.uhfReader != null) {
                if (this.uhfReader.isInventorying()) {
                    LogUtility_qcom.myLogDebug(this.logTag, "startLocation() already start!");
                    return false;
                } else if (this.uhfReader.getConnectStatus() != ConnectionStatus.CONNECTED) {
                    LogUtility_qcom.myLogDebug(this.logTag, "startLocation() DISCONNECTED ");
                    return false;
                } else if (!this.uhfReader.setFilter(matchType, startBits, epc.length() * 4, epc)) {
                    LogUtility_qcom.myLogDebug(this.logTag, "setFilter() fail!");
                    return false;
                } else {
                    // No inventory callback is set; tags are taken from the reader's buffer by the
                    // read thread instead.
                    this.uhfReader.setInventoryCallback((IUHFInventoryCallback)null);
                    if (this.uhfReader.startInventoryTag()) {
                        LogUtility_qcom.myLogDebug(this.logTag, "startLocation true");
                        this.locating = true;
                        // A thread left from an earlier start is reused rather than a second one
                        // started; stopLocation joins it and then sets it to null.
                        if (this.locationThread == null) {
                            LogUtility_qcom.myLogDebug(this.logTag, "startLocation 111");
                            this.locationThread = new TagReadThread();
                            this.locationThread.start();
                        }

                        return true;
                    } else {
                        LogUtility_qcom.myLogDebug(this.logTag, "startLocation fail");
                        return false;
                    }
                }
            } else {
                return false;
            }
        } else {
            throw new IllegalArgumentException("label is null!");
        }
    }

    /**
     * Does nothing when no location is running, and returns true in every case, whatever
     * stopInventory reports.
     */
    public boolean stopLocation() {
        if (this.locating) {
            // Cleared first so the read loop ends. The thread is joined before it is dropped.
            this.locating = false;
            if (this.uhfReader != null) {
                boolean isOK = this.uhfReader.stopInventory();
                LogUtility_qcom.myLogDebug(this.logTag, "stopLocation result=" + isOK);
                if (this.locationThread != null) {
                    try {
                        this.locationThread.join();
                    } catch (InterruptedException e) {
                        // Restores the interrupt flag; the thread reference is still dropped
                        // below.
                        Thread.currentThread().interrupt();
                    }
                    this.locationThread = null;
                }

                // After a 100 ms pause the filter is rewritten with a length of 0 bits.
                SystemClock.sleep(100L);
                this.uhfReader.setFilter(1, 32, 0, "00");
            }
        }

        return true;
    }

    // maps an RSSI value to a level between 1 and 100
    public final int toLevel(float rssi) {
        // The level is twice the sum of RSSI and 80, then clamped and truncated: -60 gives 40, -30
        // gives 100 and stays 100, -85 gives -10 and is raised to 1.
        float v = NumberUtility.round(2, (rssi + 100.0F - 20.0F) * 2.0F);
        if (v > 100.0F) {
            v = 100.0F;
        } else if (v < 1.0F) {
            v = 1.0F;
        }

        return (int)v;
    }

    /**
     * Polls the reader until locating is cleared; each pass reads either one tag or, for a BLE
     * reader, a whole list.
     */
    public class TagReadThread extends Thread {
        public TagReadThread() {
        }

        @Override
        public void run() {
            List<UHFTAGInfo> cacheTags = new ArrayList();
            SystemClock.uptimeMillis();

            while(UhfLocator.this.locating) {
                if (UhfLocator.this.bleUhfReader != null) {
                    List<UHFTAGInfo> bleList = UhfLocator.this.bleUhfReader.readTagFromBufferList_EpcTidUser();
                    if (bleList != null && bleList.size() > 0) {
                        Iterator iterator = bleList.iterator();

                        while(iterator.hasNext()) {
                            UHFTAGInfo tag = (UHFTAGInfo)iterator.next();
                            // Tags whose RSSI is empty or "N/A" are skipped so the parse below
                            // gets only numbers.
                            if (!TextUtils.isEmpty(tag.getRssi()) && !tag.getRssi().equals("N/A")) {
                                cacheTags.add(tag);
                            }
                        }
                    } else {
                        // An empty read sleeps 1 ms so the loop does not spin at full speed.
                        SystemClock.sleep(1L);
                    }
                } else {
                    UHFTAGInfo tag = UhfLocator.this.uhfReader.readTagFromBuffer();
                    if (tag != null) {
                        if (!TextUtils.isEmpty(tag.getRssi()) && !tag.getRssi().equals("N/A")) {
                            cacheTags.add(tag);
                        }
                    } else {
                        SystemClock.sleep(1L);
                    }
                }

                if (cacheTags.size() > 0) {
                    float sum = 0.0F;

                    float rssi;
                    for(int i = 0; i < cacheTags.size(); ++i) {
                        String rssiString = cacheTags.get(i).getRssi();
                        // A comma decimal separator is turned into a dot so Float.parseFloat
                        // accepts it: "-55,5" and "-60" average to -57.75, which toLevel turns
                        // into 44.5 and truncates to 44.
                        rssiString = rssiString.replace(",", ".");
                        rssi = Float.parseFloat(rssiString);
                        sum += rssi;
                    }

                    rssi = NumberUtility.round(2, sum / (float)cacheTags.size());
                    Message msg = UhfLocator.this.handler.obtainMessage(MSG_VALUE, rssi);
                    UhfLocator.this.handler.sendMessage(msg);
                }

                SystemClock.uptimeMillis();
                // Clearing here means each posted average covers only the tags of one pass, never
                // older ones.
                cacheTags.clear();
            }

        }
    }

    /**
     * Runs on the main looper, so the level updates and callback calls below all happen on the
     * main thread while values come in from the read thread.
     */
    public class LocationHandler extends Handler {
        public LocationHandler(Context context) {
            super(context.getMainLooper());
        }

        public void handleMessage(Message msg) {
            if (msg.what == MSG_VALUE) {
                // Cancels any pending decay step, so the decay timer restarts from each new value.
                UhfLocator.this.handler.removeMessages(MSG_DECREASE);
                UhfLocator.this.rssiLevel = UhfLocator.this.toLevel((Float)msg.obj);
                if (UhfLocator.this.rssiLevel < 0) {
                    UhfLocator.this.rssiLevel = 0;
                }

                if (UhfLocator.this.locationCallback != null) {
                    UhfLocator.this.locationCallback.getLocationValue(UhfLocator.this.rssiLevel, true);
                }

                // If no further value arrives within 1000 ms, the first decay step runs.
                UhfLocator.this.handler.sendEmptyMessageDelayed(MSG_DECREASE, 1000L);
            } else if (msg.what == MSG_DECREASE) {
                // decay the level step by step while no new values arrive
                // For example, level 70 reports 50, 30, 10 and then 0, with each step 100 after
                // the previous one. The steps stop at 0.
                UhfLocator.this.rssiLevel -= 20;
                if (UhfLocator.this.rssiLevel < 0) {
                    UhfLocator.this.rssiLevel = 0;
                }

                if (UhfLocator.this.locationCallback != null) {
                    UhfLocator.this.locationCallback.getLocationValue(UhfLocator.this.rssiLevel, false);
                }

                if (UhfLocator.this.rssiLevel > 0) {
                    UhfLocator.this.handler.sendEmptyMessageDelayed(MSG_DECREASE, 100L);
                }
            } else if (msg.what == MSG_RESET && UhfLocator.this.locationCallback != null) {
                UhfLocator.this.locationCallback.getLocationValue(0, false);
            }

        }
    }
}
