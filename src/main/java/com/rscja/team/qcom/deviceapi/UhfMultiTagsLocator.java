/*
 * Locates several chosen tags at once by turning their live RSSI into a 1–100 signal level and
 * fading that level out while they go unseen. startMultiTagsLocate checks that the reader is idle
 * and connected, then replaces the tag list and the callback. It installs an inventory callback
 * that matches each read against the list, copies the RSSI onto the stored entry and posts it to a
 * handler on the main looper. The handler reports fresh levels. A poll message, first sent 200 ms
 * after start and then every 50 ms, lowers the level of each stale tag by 10. Once the reader
 * stops inventorying, the poll reports 0 for every listed tag and ends. tagList and callback are
 * shared by the inventory callback and the handler.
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 多标签定位接口
 */
public class UhfMultiTagsLocator implements ITagLocate {

    private Context context = null;
    private String logTag = "UhfMultiTagsLocate_qcom";
    private IUHF reader = null;
    private LocateHandler handler = null;
    /**
     * Replaced on each accepted start and read on the main thread by the handler.
     */
    private ITagLocationCallback<TagLocationEntity> callback;// 范围定位回调
    /**
     * Handler message codes: a fresh read to report, and the periodic decay poll.
     */
    private final int messageRssi = 1;
    private final int messagePoll = 2;
    /**
     * 需要盘存的标签
     */
    private  List<UHFTAGInfo> tagList = Collections.synchronizedList(new ArrayList<UHFTAGInfo>());

    /**
     * 将一个标签从定位列表移除
     *
     * @param uhftagInfo 标签信息
     * @return true：移除成功；false：不在列表中或参数错误
     */
    private boolean removeTagToLocate(UHFTAGInfo uhftagInfo) {
        // Returns false both when the tag is absent and when findTagIndex reports -2 for a null or
        // identifier-less tag.
        int tagIndex = findTagIndex(uhftagInfo);
        if (tagIndex >= 0) {
            tagList.remove(tagIndex);
            LogUtility_qcom.myLogDebug(logTag, "removeTagToLocate uhftagInfoList.size=" + tagList.size());
            return true;
        }
        return false;
    }
    private boolean addTagToLocate(UHFTAGInfo uhftagInfo) {
        boolean result = false;
        int tagIndex = findTagIndex(uhftagInfo);
        // A -2 result, meaning no usable identifier, matches neither branch, so such tags are
        // never added; duplicates are skipped too.
        if (tagIndex == -1) {
            tagList.add(uhftagInfo);
            LogUtility_qcom.myLogDebug(logTag, "addTagToLocate uhftagInfoList.size=" + tagList.size());
            result = true;
        }else if(tagIndex >= 0) {
            result = false;
        }
        return result;
    }
    /**
     *
     * tagIndex-2：参数错误；-1：不在列表里；>=0： 对应 tagList 中下标
     */
    private int findTagIndex(UHFTAGInfo UHFTagInfo){
        if (UHFTagInfo == null) {
            return -2;
        }
        if (UHFTagInfo.getTidBytes() == null && TextUtils.isEmpty(UHFTagInfo.getTid())
                && UHFTagInfo.getEpcBytes() == null && TextUtils.isEmpty(UHFTagInfo.getEPC())
                && UHFTagInfo.getUserBytes() == null && TextUtils.isEmpty(UHFTagInfo.getUser())) {
            return -2;
        }

        // Only the first identifier present on the query is compared, in the order TID bytes, TID
        // string, EPC bytes, EPC string, user bytes, user string. A query holding TID bytes
        // therefore never matches on EPC, even when the EPCs are equal. The first matching index
        // wins.
        int tagIndex = -1;
        for (int index = 0; index < tagList.size(); index++) {
            UHFTAGInfo uhftagInfo = tagList.get(index);
            if (UHFTagInfo.getTidBytes() != null) {
                if (bytesEqual(UHFTagInfo.getTidBytes(), uhftagInfo.getTidBytes())) {
                    LogUtility_qcom.myLogDebug(logTag, "addTagToLocate tag already existed");
                    tagIndex = index;
                    break;
                }
            } else if (!TextUtils.isEmpty(UHFTagInfo.getTid())) {
                if (UHFTagInfo.getTid().equals(uhftagInfo.getTid())) {
                    LogUtility_qcom.myLogDebug(logTag, "addTagToLocate tag already existed");
                    tagIndex = index;
                    break;
                }
            } else if (UHFTagInfo.getEpcBytes() != null) {
                if (bytesEqual(UHFTagInfo.getEpcBytes(), uhftagInfo.getEpcBytes())) {
                    LogUtility_qcom.myLogDebug(logTag, "addTagToLocate tag already existed");
                    tagIndex = index;
                    break;
                }
            } else if (!TextUtils.isEmpty(UHFTagInfo.getEPC())) {
                if (UHFTagInfo.getEPC().equals(uhftagInfo.getEPC())) {
                    LogUtility_qcom.myLogDebug(logTag, "addTagToLocate tag already existed");
                    tagIndex = index;
                    break;
                }
            } else if (UHFTagInfo.getUserBytes() != null) {
                if (bytesEqual(UHFTagInfo.getUserBytes(), uhftagInfo.getUserBytes())) {
                    LogUtility_qcom.myLogDebug(logTag, "addTagToLocate tag already existed");
                    tagIndex = index;
                    break;
                }
            } else if (!TextUtils.isEmpty(UHFTagInfo.getUser())) {
                if (UHFTagInfo.getUser().equals(uhftagInfo.getUser())) {
                    LogUtility_qcom.myLogDebug(logTag, "addTagToLocate tag already existed");
                    tagIndex = index;
                    break;
                }
            }
        }
        return tagIndex;
    }
    /**
     * Same matching rule as findTagIndex, but it returns the stored object, so RSSI, timestamp and
     * signal value are written onto the listed entry that the poll later decays.
     */
    private UHFTAGInfo findExistingTag(UHFTAGInfo UHFTagInfo){
        if (UHFTagInfo == null) {
            return null;
        }
        if (UHFTagInfo.getTidBytes() == null && TextUtils.isEmpty(UHFTagInfo.getTid())
                && UHFTagInfo.getEpcBytes() == null && TextUtils.isEmpty(UHFTagInfo.getEPC())
                && UHFTagInfo.getUserBytes() == null && TextUtils.isEmpty(UHFTagInfo.getUser())) {
            return null;
        }

        UHFTAGInfo existedTagInfo = null;
        for (int index = 0; index < tagList.size(); index++) {
            UHFTAGInfo uhftagInfo = tagList.get(index);
            if (UHFTagInfo.getTidBytes() != null) {
                if (bytesEqual(UHFTagInfo.getTidBytes(), uhftagInfo.getTidBytes())) {
                    LogUtility_qcom.myLogDebug(logTag, "addTagToLocate tag already existed");
                    existedTagInfo =uhftagInfo;
                    break;
                }
            } else if (!TextUtils.isEmpty(UHFTagInfo.getTid())) {
                if (UHFTagInfo.getTid().equals(uhftagInfo.getTid())) {
                    LogUtility_qcom.myLogDebug(logTag, "addTagToLocate tag already existed");
                    existedTagInfo =uhftagInfo;
                    break;
                }
            } else if (UHFTagInfo.getEpcBytes() != null) {
                if (bytesEqual(UHFTagInfo.getEpcBytes(), uhftagInfo.getEpcBytes())) {
                    LogUtility_qcom.myLogDebug(logTag, "addTagToLocate tag already existed");
                    existedTagInfo =uhftagInfo;
                    break;
                }
            } else if (!TextUtils.isEmpty(UHFTagInfo.getEPC())) {
                if (UHFTagInfo.getEPC().equals(uhftagInfo.getEPC())) {
                    LogUtility_qcom.myLogDebug(logTag, "addTagToLocate tag already existed");
                    existedTagInfo =uhftagInfo;
                    break;
                }
            } else if (UHFTagInfo.getUserBytes() != null) {
                if (bytesEqual(UHFTagInfo.getUserBytes(), uhftagInfo.getUserBytes())) {
                    LogUtility_qcom.myLogDebug(logTag, "addTagToLocate tag already existed");
                    existedTagInfo =uhftagInfo;
                    break;
                }
            } else if (!TextUtils.isEmpty(UHFTagInfo.getUser())) {
                if (UHFTagInfo.getUser().equals(uhftagInfo.getUser())) {
                    LogUtility_qcom.myLogDebug(logTag, "addTagToLocate tag already existed");
                    existedTagInfo =uhftagInfo;
                    break;
                }
            }
        }
        return existedTagInfo;
    }
    /**
     * Two null arrays count as equal; a null and a non-null array do not.
     */
    private static boolean bytesEqual(byte[] data1, byte[] data2) {
        if (data1 == null && data2 == null) {
            return true;
        }
        if (data1 == null || data2 == null) {
            return false;
        }
        if (data1.length != data2.length) {
            return false;
        }
        for (int i = 0; i < data1.length; i++) {
            if ((data1[i] & 0xff) != (data2[i] & 0xff)) {
                return false;
            }
        }
        return true;
    }

    // 将RSSI值转换为1-100之间
    private int rssiToLevel(float rssi) {
        // Level = (rssi + 80) × 2, clamped to 1..100 and truncated to int. For example, -60 gives
        // 40, -30 gives 100, and -85 gives -10, which is raised to 1.
        float displayOfReal = rssi + 100;
        displayOfReal = displayOfReal - 20;
        displayOfReal *= 2f;
        float per = com.rscja.utility.NumberUtility.round(2, displayOfReal);
        if (per > 100)
            per = 100;
        else if (per < 1)
            per = 1;
        return (int) per;
    }

    public UhfMultiTagsLocator(Context context, IUHF reader) {
        this.context = context;
        // The handler is bound to the context's main looper, so context must not be null and all
        // location callbacks run on the main thread.
        handler = new LocateHandler(context);
        this.reader = reader;
    }

    @Override
    public boolean startMultiTagsLocate(List<UHFTAGInfo> uhftagInfoList, ITagLocationCallback<TagLocationEntity> callback) {
        // The list is cleared and the callback replaced only once start is accepted, so a
        // refused call keeps the previous tag set.
        if (reader != null) {
            // Refuses while an inventory is already running or the reader is not connected; these
            // two checks come before any state changes.
            if (reader.isInventorying()) {
                LogUtility_qcom.myLogDebug(logTag, "startLocation() already start!");
                return false;
            }

            if (reader.getConnectStatus() != ConnectionStatus.CONNECTED) {
                LogUtility_qcom.myLogDebug(logTag, "startRadarLocation() DISCONNECTED ");
                return false;
            }
            // The old set is dropped before the new tags are added, so a start replaces the set
            // rather than extending it.
            tagList.clear();
            this.callback = callback;
            if (uhftagInfoList != null) {
                for (UHFTAGInfo uhftagInfo : uhftagInfoList) {
                    addTagToLocate(uhftagInfo);
                }
            }
            reader.setInventoryCallback(new IUHFInventoryCallback() {

                @Override
                public void callback(UHFTAGInfo uhftagInfo) {
                    UHFTAGInfo existedTagInfo = findExistingTag(uhftagInfo);
                    // 判断是否为设置的扫描的标签
                    if (existedTagInfo == null) {
                        return;
                    }
                    // 更新rssi并转发给handler
                    existedTagInfo.setRssi(uhftagInfo.getRssi());
                    handler.sendMessage(handler.obtainMessage(messageRssi, existedTagInfo));

                }
            });
            if (reader.startInventoryTag()) {
                LogUtility_qcom.myLogInfo(logTag, "startRadarLocation startInventoryTag true");
                // Clears any pending poll before scheduling a new one, so repeated starts do not
                // run parallel poll chains.
                handler.removeMessages(messagePoll);
                handler.sendEmptyMessageDelayed(messagePoll, 200);
                return true;
            } else {
                // On a failed start the inventory callback is removed so no reads are routed. The
                // tag list and callback set above stay replaced.
                reader.setInventoryCallback(null);
                LogUtility_qcom.myLogDebug(logTag, "startRadarLocation startInventoryTag fail");
                return false;
            }
        }
        return false;
    }

    @Override
    public boolean stopMultiTagsLocate() {
        if (reader != null) {
            // Poll messages are left queued; the next poll that finds the reader not inventorying
            // reports 0 for each tag and ends the chain. Always returns true.
            reader.stopInventory();
            reader.setInventoryCallback(null);
        }
        return true;
    }

    private class LocateHandler extends Handler {

        public LocateHandler(Context context) {
            super(context.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case messageRssi:
                    if (callback != null) {
                        UHFTAGInfo uhftagInfo = (UHFTAGInfo) msg.obj;
                        // Empty or "N/A" RSSI is not reported. A comma decimal separator is
                        // accepted, so "-55,3" parses as -55.3.
                        if (!TextUtils.isEmpty(uhftagInfo.getRssi()) && !uhftagInfo.getRssi().equals("N/A")) {
                            float rssi = Float.parseFloat(uhftagInfo.getRssi().replace(",", "."));
                            int signalValue = rssiToLevel(rssi);
                            // The level is stored as a string extra and stamped with the current
                            // time. The poll uses both to decide which tags are stale.
                            uhftagInfo.setExtraData("signalValue", signalValue + "");
                            uhftagInfo.setTimestamp(System.currentTimeMillis());
                            // Fresh reads carry true in TagLocationInfo; decayed and final reports
                            // carry false.
                            callback.tagLocationCallback(new TagLocationEntity(uhftagInfo, new TagLocationInfo(signalValue, true)));
                        }
                    }
                    break;
                case messagePoll:
                    // 盘存中：超过1秒未读到的标签信号值逐步衰减
                    if (reader.isInventorying()) {
                        for (int index = 0; index < tagList.size(); index++) {
                            UHFTAGInfo uhftagInfo = tagList.get(index);
                            // Tags never read since start have no signalValue, so they are skipped
                            // until first seen.
                            String signalValue = uhftagInfo.getExtraData("signalValue");
                            if (signalValue != null) {
                                long timestamp = uhftagInfo.getTimestamp();
                                // The timestamp is not refreshed on decay, so a stale tag loses 10
                                // on every 50 ms poll. A level of 35 goes 25, 15, 5, 0, and after
                                // it reaches 0 it is no longer reported.
                                if (System.currentTimeMillis() - timestamp > 1000) {
                                    int currSignal = Integer.parseInt(signalValue);
                                    if (currSignal > 0) {
                                        currSignal -= 10;
                                        if (currSignal < 0) {
                                            currSignal = 0;
                                        }
                                        uhftagInfo.setExtraData("signalValue", currSignal + "");
                                        if (callback != null) {
                                            callback.tagLocationCallback(new TagLocationEntity(uhftagInfo, new TagLocationInfo(currSignal, false)));
                                        }
                                    }
                                }
                            }
                        }
                        // Reschedules itself only while inventorying, which keeps the chain
                        // running during locating.
                        handler.sendEmptyMessageDelayed(messagePoll, 50);
                    } else {// 已停止盘存：所有标签信号值置0
                        // This branch does not reschedule, so the poll chain ends. Each listed
                        // tag, including never-read ones, gets a final level of 0.
                        handler.removeMessages(messagePoll);
                        for (int index = 0; index < tagList.size(); index++) {
                            UHFTAGInfo uhftagInfo = tagList.get(index);
                            if (callback != null) {
                                callback.tagLocationCallback(new TagLocationEntity(uhftagInfo, new TagLocationInfo(0, false)));
                            }
                        }
                    }
                    break;
            }
        }
    }
}
