/*
 * Tracks a caller-supplied set of UHF tags during inventory and reports a signal level for each
 * tag as it is read. startMultiTagsLocate fills the tag list and installs an inventory callback.
 * That callback matches each read to a list entry by TID, EPC or user data, then posts the matched
 * entry to a Handler bound to the main looper. The handler turns RSSI into a level, stamps the
 * entry with the time and calls back the caller. A tick message repeated every 50 ms lowers the
 * stored level of entries not seen for over a second; once inventory has stopped, the next tick
 * reports level 0 for every tag and does not reschedule itself.
 */
package com.rscja.team.qcom.deviceapi;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.rscja.deviceapi.entity.TagLocationEntity;
import com.rscja.deviceapi.entity.TagLocationInfo;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.deviceapi.interfaces.ITagLocate;
import com.rscja.deviceapi.interfaces.ITagLocationCallback;
import com.rscja.deviceapi.interfaces.IUHF;
import com.rscja.deviceapi.interfaces.IUHFInventoryCallback;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.NumberUtility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MultiTagLocator implements ITagLocate {
    private IUHF reader = null;
    // Handler message: signal update of a located tag
    private final int msgSignal = 0x01;
    // Handler message: periodic signal decay check
    private final int msgTick = 0x02;
    /**
     * Created on the context's main looper, so every location callback from both message types is
     * delivered on the main thread.
     */
    private LocateHandler handler = null;
    private ITagLocationCallback<TagLocationEntity> callback;
    /**
     * Tags being located; entries are the caller's objects, and signal updates write RSSI, the
     * "signalValue" extra and the timestamp into them.
     */
    private List<UHFTAGInfo> tagInfoList = Collections.synchronizedList(new ArrayList<UHFTAGInfo>());
    private Context context;

    private String logTag = "UhfMultiTagsLocate_qcom";

    public MultiTagLocator(Context context, IUHF reader) {
        super();
        this.context = context;
        this.handler = new LocateHandler(context);
        this.reader = reader;

    }

    @Override
    public boolean startMultiTagsLocate(List<UHFTAGInfo> uhftagInfoList, final ITagLocationCallback<TagLocationEntity> callback) {
        // The list and callback are replaced only once the checks pass, so a refused start keeps
        // the previous tags.
        if (reader == null) return false;
        // A running inventory means another locate or scan owns the reader, so the start is
        // refused rather than replacing its callback.
        if (reader.isInventorying()) {
            LogUtility_qcom.myLogDebug(logTag, "startLocation() already start!");
            return false;
        }

        if (reader.getConnectStatus() != ConnectionStatus.CONNECTED) {
            LogUtility_qcom.myLogDebug(logTag, "startRadarLocation() DISCONNECTED ");
            return false;
        }

        // The previous session's tags are dropped before the new ones are added, so duplicates and
        // tags with no identifier are filtered by addTag.
        this.tagInfoList.clear();
        this.callback = callback;
        if (uhftagInfoList != null) {
            for (UHFTAGInfo tagInfo : uhftagInfoList) {
                addTag(tagInfo);
            }
        }

        reader.setInventoryCallback(new IUHFInventoryCallback() {
            @Override
            public void callback(UHFTAGInfo tagInfo) {
                // Only reads that match a listed tag are reported; the RSSI is copied onto the
                // list entry so the decay tick later works on the same object.
                UHFTAGInfo foundTag = findTag(tagInfo);
                if (foundTag == null) {
                    return;
                }
                foundTag.setRssi(tagInfo.getRssi());
                handler.sendMessage(handler.obtainMessage(msgSignal, foundTag));
            }
        });

        if (reader.startInventoryTag()) {
            LogUtility_qcom.myLogInfo(logTag, "startRadarLocation startInventoryTag true");
            // Any tick left from an earlier session is cleared before the first one is scheduled
            // 200 ms out, so only one tick chain runs.
            handler.removeMessages(msgTick);
            handler.sendEmptyMessageDelayed(msgTick, 200);
           return true;

        } else {
            // The callback is removed again when inventory fails to start, leaving the reader as
            // it was apart from the tag list.
            reader.setInventoryCallback(null);
            LogUtility_qcom.myLogDebug(logTag, "startRadarLocation startInventoryTag fail");
            return false;
        }

    }

    @Override
    public boolean stopMultiTagsLocate() {

        if (reader != null) {
            reader.stopInventory();
            reader.setInventoryCallback(null);
        }

        return true;
    }

    /**
     * Removes the entry matched by indexOfTag; returns false when nothing matches or the tag has
     * no identifier (-2).
     */
    private boolean removeTag(UHFTAGInfo tagInfo) {
        int indexTag = indexOfTag(tagInfo);
        if (indexTag >= 0) {
            tagInfoList.remove(indexTag);
            LogUtility_qcom.myLogDebug(logTag, "removeTagToLocate uhftagInfoList.size=" + tagInfoList.size());
            return true;
        }
        return false;
    }

    /**
     * Adds only when indexOfTag returns -1, so a duplicate (index >= 0) or a tag without any
     * identifier (-2) is rejected.
     */
    private boolean addTag(UHFTAGInfo tagInfo) {

        int indexTag = indexOfTag(tagInfo);
        if (indexTag == -1) {
            tagInfoList.add(tagInfo);
            LogUtility_qcom.myLogDebug(logTag, "addTagToLocate uhftagInfoList.size=" + tagInfoList.size());
            return true;
        }
        return false;
    }


    /**
     * Two null arrays count as equal, one null as different; otherwise lengths and every byte must
     * match.
     */
    private static boolean bytesEqual(byte[] left, byte[] right) {
        if (left == null && right == null) return true;
        if (left == null || right == null) return false;
        if (left.length != right.length) return false;
        for (int i = 0; i < left.length; i++) {
            if ((left[i] & 0xFF) != (right[i] & 0xFF)) return false;
        }
        return true;
    }

    // Returns the list index of a matching tag, -1 if none matches, -2 if the tag has no identifying data
    private int indexOfTag(UHFTAGInfo tagInfo) {
        // The first identifier present on the query, in the order TID bytes, TID string, EPC
        // bytes, EPC string, user bytes, user string, is the only field compared. For example, a
        // query with TID bytes is matched on TID bytes alone, even if its EPC equals a listed
        // tag's EPC.
        if (tagInfo == null ) return -2;
        if (tagInfo.getTidBytes() == null
                && TextUtils.isEmpty(tagInfo.getTid())
                && tagInfo.getEpcBytes() == null
                && TextUtils.isEmpty(tagInfo.getEPC())
                && tagInfo.getUserBytes() == null
                && TextUtils.isEmpty(tagInfo.getUser())) return -2;
        for (int i = 0; i < tagInfoList.size(); i++) {
            UHFTAGInfo tagInfoInList = tagInfoList.get(i);
            if (tagInfo.getTidBytes()!=null) {
                if (bytesEqual(tagInfo.getTidBytes(), tagInfoInList.getTidBytes())) {
                    LogUtility_qcom.myLogDebug(logTag, "addTagToLocate tag already existed");
                    return i;
                }
            }else if(!TextUtils.isEmpty(tagInfo.getTid())){
                if (tagInfo.getTid().equals(tagInfoInList.getTid())) {
                    LogUtility_qcom.myLogDebug(logTag, "addTagToLocate tag already existed");
                    return i;
                }
            }else if (tagInfo.getEpcBytes()!=null){
                if (bytesEqual(tagInfo.getEpcBytes(),tagInfoInList.getEpcBytes())) {
                    LogUtility_qcom.myLogDebug(logTag, "addTagToLocate tag already existed");
                    return i;
                }
            }else if (!TextUtils.isEmpty(tagInfo.getEPC())){
                if (tagInfo.getEPC().equals(tagInfoInList.getEPC())) {
                    LogUtility_qcom.myLogDebug(logTag, "addTagToLocate tag already existed");
                    return i;
                }
            }else if(tagInfo.getUserBytes()!=null){
                if (bytesEqual(tagInfo.getUserBytes(),tagInfoInList.getUserBytes())) {
                    LogUtility_qcom.myLogDebug(logTag, "addTagToLocate tag already existed");
                    return i;
                }
            }else if (!TextUtils.isEmpty(tagInfo.getUser())){
                if (tagInfo.getUser().equals(tagInfoInList.getUser())) {
                    LogUtility_qcom.myLogDebug(logTag, "addTagToLocate tag already existed");
                    return i;
                }
            }
        }
        return -1;
    }


    /**
     * Same matching rules as indexOfTag, but returns the stored list entry instead of its index,
     * or null where indexOfTag gives -1 or -2.
     */
    private UHFTAGInfo findTag(UHFTAGInfo tagInfo) {
        if (tagInfo == null ) return null;
        if (tagInfo.getTidBytes() == null
                && TextUtils.isEmpty(tagInfo.getTid())
                && tagInfo.getEpcBytes() == null
                && TextUtils.isEmpty(tagInfo.getEPC())
                && tagInfo.getUserBytes() == null
                && TextUtils.isEmpty(tagInfo.getUser()) ) return null;
        for (int i = 0; i < tagInfoList.size(); i++) {
            UHFTAGInfo tagInfoInList = tagInfoList.get(i);
            if (tagInfo.getTidBytes()!=null) {
                if (bytesEqual(tagInfo.getTidBytes(), tagInfoInList.getTidBytes())) {
                    LogUtility_qcom.myLogDebug(logTag, "addTagToLocate tag already existed");
                    return tagInfoInList;
                }
            }else if(!TextUtils.isEmpty(tagInfo.getTid())){
                if (tagInfo.getTid().equals(tagInfoInList.getTid())) {
                    LogUtility_qcom.myLogDebug(logTag, "addTagToLocate tag already existed");
                    return tagInfoInList;
                }
            }else if (tagInfo.getEpcBytes()!=null){
                if (bytesEqual(tagInfo.getEpcBytes(),tagInfoInList.getEpcBytes())) {
                    LogUtility_qcom.myLogDebug(logTag, "addTagToLocate tag already existed");
                    return tagInfoInList;
                }
            }else if (!TextUtils.isEmpty(tagInfo.getEPC())){
                if (tagInfo.getEPC().equals(tagInfoInList.getEPC())) {
                    LogUtility_qcom.myLogDebug(logTag, "addTagToLocate tag already existed");
                    return tagInfoInList;
                }
            }else if(tagInfo.getUserBytes()!=null){
                if (bytesEqual(tagInfo.getUserBytes(),tagInfoInList.getUserBytes())) {
                    LogUtility_qcom.myLogDebug(logTag, "addTagToLocate tag already existed");
                    return tagInfoInList;
                }
            }else if (!TextUtils.isEmpty(tagInfo.getUser())){
                if (tagInfo.getUser().equals(tagInfoInList.getUser())) {
                    LogUtility_qcom.myLogDebug(logTag, "addTagToLocate tag already existed");
                    return tagInfoInList;
                }
            }
        }
        return null;
    }

    // Maps an RSSI value to a signal level in the range 1..100
    private int toSignalLevel(float rssi) {
        // The level is (rssi + 80) * 2 rounded by NumberUtility, then clamped. For example, -60
        // gives 40 and -40 gives 80. Anything at or above -30 caps at 100, and -80 or lower yields
        // 1.
        float v = NumberUtility.round(2, (100 + rssi - 20) * 2);
        if (v > 100) {
            v = 100;
        } else if (v < 1) {
            v = 1;
        }
        return (int) v;
    }


    /**
     * Handles two messages: msgSignal carries a matched list entry to report, and msgTick drives
     * the periodic decay and the final zero report.
     */
    class LocateHandler extends Handler {

        LocateHandler(Context context) {
            super(context.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case msgSignal: {
                    // With no callback, no level is stored and no timestamp is set, so the tick
                    // never decays this entry.
                    if (callback == null) {
                        return;
                    }
                    UHFTAGInfo tagInfo = (UHFTAGInfo) msg.obj;
                    // Reads without a usable RSSI ("N/A" or empty) are dropped before parsing.
                    if (TextUtils.isEmpty(tagInfo.getRssi()) || tagInfo.getRssi().equals("N/A")) {
                        return;
                    }
                    // A decimal comma is turned into a dot so Float.parseFloat accepts RSSI
                    // strings formatted with a comma.
                    float rssi = Float.parseFloat(tagInfo.getRssi().replace(",", "."));
                    int signalLevel = MultiTagLocator.this.toSignalLevel(rssi);

                    // The level is kept as a string extra, which the tick parses back with
                    // Integer.parseInt.
                    tagInfo.setExtraData("signalValue",signalLevel+"");
                    // This timestamp is the last-seen time the tick compares against its
                    // one-second limit; decay never updates it.
                    tagInfo.setTimestamp(System.currentTimeMillis());
                    callback.tagLocationCallback(new TagLocationEntity(tagInfo, new TagLocationInfo(signalLevel, true)));
                }
                break;
                case msgTick: {
                    // While inventory runs, each tick lowers the level by 10 for tags unseen for
                    // over a second and reports it as not currently seen. For example, 40 falls to
                    // 30, 20, 10, then 0 over four ticks, about 200 ms.
                    if (reader.isInventorying()) {
                        for (int i = 0; i < tagInfoList.size(); i++) {
                            UHFTAGInfo tagInfo = tagInfoList.get(i);
                            String signalvalue = tagInfo.getExtraData("signalValue");
                            if (signalvalue != null) {
                                if ((System.currentTimeMillis() - tagInfo.getTimestamp()) > 1000) {//超过1秒
                                    int value = Integer.parseInt(signalvalue);
                                    // Once a level reaches 0 it is neither lowered nor reported
                                    // again until a new read sets it.
                                    if(value>0) {
                                        value = value - 10;
                                        if (value < 0) {
                                            value = 0;
                                        }
                                        tagInfo.setExtraData("signalValue", value+"");


                                        if (callback != null) {
                                            callback.tagLocationCallback(new TagLocationEntity(tagInfo, new TagLocationInfo(value, false)));
                                        }

                                    }
                                }

                            }
                        }

                        // Reschedules itself every 50 ms only while inventorying, so the chain
                        // ends by itself once inventory stops.
                        handler.sendEmptyMessageDelayed(msgTick, 50);
                    } else {
                        // Inventory has ended, so every listed tag is reported once at level 0,
                        // including tags never read in this session.
                        handler.removeMessages(msgTick);
                        for (int i = 0; i < tagInfoList.size(); i++) {
                            UHFTAGInfo tagInfo = tagInfoList.get(i);

                            if (callback != null) {
                                callback.tagLocationCallback(new TagLocationEntity(tagInfo, new TagLocationInfo(0, false)));
                            }
                        }
                    }
                }
                break;
            }
        }
    }
}
