/*
 * Tracks a chosen set of UHF tags during an inventory and reports a signal level from 1 to 100 for
 * each one to a callback. startMultiTagsLocate fills the synchronized tag list and installs an
 * inventory callback. That callback matches each read against the list by TID, EPC or user data,
 * copies its RSSI onto the stored entry and posts the entry to a handler on the main looper. The
 * handler turns the RSSI into a level and reports it. A repeating query message ages out tags that
 * have not been read recently, and once inventory has stopped it reports every tag at zero. Every
 * callback therefore runs on the main thread, and the stored tag objects keep the last level and
 * read time in their extra data between messages.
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

public class MultiTagsLocate implements ITagLocate {
    private String logTag = "UhfMultiTagsLocate_qcom";
    private Context context = null;
    private IUHF uhf = null;
    private LocateHandler handler = null;
    //标签集合
    private List<UHFTAGInfo> tagList = Collections.synchronizedList(new ArrayList<UHFTAGInfo>());

    /**
     * locateMessageId carries one matched list entry in msg.obj, while queryMessageId carries
     * nothing and drives the periodic decay and stop check.
     */
    private final int locateMessageId = 1;
    private final int queryMessageId = 2;

    /**
     * Replaced by each accepted startMultiTagsLocate and read only inside LocateHandler, where
     * every use is guarded against null.
     */
    private ITagLocationCallback<TagLocationEntity> locateCallback;

    /**
     * The handler is built from the context's main looper, so context must be non-null. A null uhf
     * is accepted but makes startMultiTagsLocate return false and stopMultiTagsLocate do nothing.
     */
    public MultiTagsLocate(Context content, IUHF uhf) {
        this.context = content;
        handler = new LocateHandler(content);
        this.uhf = uhf;
    }

    /**
     * Runs on the main looper, so locate reports and decay ticks are handled one at a time and
     * never overlap each other.
     */
    private class LocateHandler extends Handler {
        public LocateHandler(Context context) {
            super(context.getMainLooper());
        }

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case locateMessageId:
                    if (locateCallback != null) {
                        UHFTAGInfo t = (UHFTAGInfo) msg.obj;
                        String rssi = t.getRssi();
                        // A read without a usable RSSI is dropped: the stored level and timestamp
                        // stay as they were, so the decay below keeps counting from the last good
                        // read.
                        if (TextUtils.isEmpty(rssi) || rssi.equals("N/A")) {
                            return;
                        }

                        // A comma is accepted as the decimal separator, so "-60,5" becomes -60.5.
                        // Any other non-numeric text makes parseFloat throw.
                        float rssiValue = Float.parseFloat(t.getRssi().replace(",", "."));

                        int signal = toSignalLevel(rssiValue);
                        // msg.obj is the list entry itself (from findTag), so the level and time
                        // stored here are what the query tick reads later.
                        t.setExtraData("signalValue", signal + "");
                        t.setTimestamp(System.currentTimeMillis());

                        locateCallback.tagLocationCallback(new TagLocationEntity(t, new TagLocationInfo(signal, true)));
                    }
                    break;
                case queryMessageId:

                    // While inventory runs, this branch reschedules itself every 50 ms. Entries
                    // that have never been reported have no signalValue and are skipped.
                    if (uhf.isInventorying()) {
                        for (int i = 0; i < tagList.size(); i++) {
                            UHFTAGInfo t = tagList.get(i);

                            String signalValueStr = t.getExtraData("signalValue");
                            if (signalValueStr == null) {
                                continue;
                            }
                            // Each tick, an entry not read for over 1000 ms loses 10, with a floor
                            // of 0. For example 35 goes to 25, 15, 5 and then 0, and an entry
                            // already at 0 is not reported again.
                            long n = System.currentTimeMillis() - t.getTimestamp();
                            if (n > 1000) {
                                int signalValue = Integer.parseInt(signalValueStr);
                                if (signalValue > 0) {
                                    signalValue -= 10;
                                    if (signalValue < 0) {
                                        signalValue = 0;
                                    }
                                } else {
                                    continue;
                                }
                                t.setExtraData("signalValue", signalValue + "");
                                if (locateCallback != null) {
                                    locateCallback.tagLocationCallback(new TagLocationEntity(t, new TagLocationInfo(signalValue, false)));
                                }
                            }
                        }
                        handler.sendEmptyMessageDelayed(queryMessageId, 50);
                    } else {
                        // Once inventory is no longer running, the pending poll is cancelled and
                        // not rescheduled, ending the loop. Every entry is then reported at level
                        // 0 with the found flag false.
                        handler.removeMessages(queryMessageId);

                        for (int i = 0; i < tagList.size(); i++) {
                            UHFTAGInfo t = tagList.get(i);
                            if (locateCallback != null) {
                                locateCallback.tagLocationCallback(new TagLocationEntity(t, new TagLocationInfo(0, false)));
                            }
                        }
                    }
                default:
                    break;
            }
        }
    }

    /**
     * 从列表中移除标签
     */
    private boolean removeTag(UHFTAGInfo uhfTAGInfo) {
        int index = indexOfTag(uhfTAGInfo);
        if (index >= 0) {
            tagList.remove(index);
            LogUtility_qcom.myLogDebug(logTag, "removeTagToLocate uhftagInfoList.size=" + tagList.size());
            return true;
        }
        return false;
    }

    /**
     * 从列表中添加标签
     */
    private boolean addTag(UHFTAGInfo uhfTAGInfo) {
        int index = indexOfTag(uhfTAGInfo);
        if (index == -1) {
            tagList.add(uhfTAGInfo);
            LogUtility_qcom.myLogDebug(logTag, "addTagToLocate uhftagInfoList.size=" + tagList.size());
            return true;
        } else if (index >= 0) {
            return false;
        }
        return false;
    }

    /**
     * 获取标签所在的位置
     */
    private int indexOfTag(UHFTAGInfo uhfTAGInfo) {
        if (uhfTAGInfo == null) {
            return -2;
        }
        if (uhfTAGInfo.getTidBytes() == null && TextUtils.isEmpty(uhfTAGInfo.getTid())
                && uhfTAGInfo.getEpcBytes() == null && TextUtils.isEmpty(uhfTAGInfo.getEPC())
                && uhfTAGInfo.getUserBytes() == null && TextUtils.isEmpty(uhfTAGInfo.getUser())) {
            return -2;
        }
        for (int i = 0; i < tagList.size(); i++) {
            UHFTAGInfo uhftagInfoItem = tagList.get(i);
            if (uhfTAGInfo.getTidBytes() != null) {
                boolean bEqual = bytesEqual(uhfTAGInfo.getTidBytes(), uhftagInfoItem.getTidBytes());
                if (bEqual) {
                    LogUtility_qcom.myLogDebug(logTag, "addTagToLocate tag already existed");
                    return i;
                }
            } else if (!TextUtils.isEmpty(uhfTAGInfo.getTid())) {
                boolean bEqual = uhfTAGInfo.getTid().equals(uhftagInfoItem.getTid());
                if (bEqual) {
                    LogUtility_qcom.myLogDebug(logTag, "addTagToLocate tag already existed");
                    return i;
                }
            } else if (uhfTAGInfo.getEpcBytes() != null) {
                boolean bEqual = bytesEqual(uhfTAGInfo.getEpcBytes(), uhftagInfoItem.getEpcBytes());
                if (bEqual) {
                    LogUtility_qcom.myLogDebug(logTag, "addTagToLocate tag already existed");
                    return i;
                }
            } else if (!TextUtils.isEmpty(uhfTAGInfo.getEPC())) {
                boolean bEqual = uhfTAGInfo.getEPC().equals(uhftagInfoItem.getEPC());
                if (bEqual) {
                    LogUtility_qcom.myLogDebug(logTag, "addTagToLocate tag already existed");
                    return i;
                }
            } else if (uhfTAGInfo.getUserBytes() != null) {
                boolean bEqual = bytesEqual(uhfTAGInfo.getUserBytes(), uhftagInfoItem.getUserBytes());
                if (bEqual) {
                    LogUtility_qcom.myLogDebug(logTag, "addTagToLocate tag already existed");
                    return i;
                }
            } else if (!TextUtils.isEmpty(uhfTAGInfo.getUser())) {
                boolean bEqual = uhfTAGInfo.getUser().equals(uhftagInfoItem.getUser());
                if (bEqual) {
                    LogUtility_qcom.myLogDebug(logTag, "addTagToLocate tag already existed");
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * 在列表中查找标签
     */
    private UHFTAGInfo findTag(UHFTAGInfo uhfTAGInfo) {
        if (uhfTAGInfo == null) {
            return null;
        }
        if (uhfTAGInfo.getTidBytes() == null && TextUtils.isEmpty(uhfTAGInfo.getTid())
                && uhfTAGInfo.getEpcBytes() == null && TextUtils.isEmpty(uhfTAGInfo.getEPC())
                && uhfTAGInfo.getUserBytes() == null && TextUtils.isEmpty(uhfTAGInfo.getUser())) {
            return null;
        }
        for (int i = 0; i < tagList.size(); i++) {
            UHFTAGInfo uhftagInfoItem = tagList.get(i);
            if (uhfTAGInfo.getTidBytes() != null) {
                boolean bEqual = bytesEqual(uhfTAGInfo.getTidBytes(), uhftagInfoItem.getTidBytes());
                if (bEqual) {
                    LogUtility_qcom.myLogDebug(logTag, "addTagToLocate tag already existed");
                    return uhftagInfoItem;
                }
            } else if (!TextUtils.isEmpty(uhfTAGInfo.getTid())) {
                boolean bEqual = uhfTAGInfo.getTid().equals(uhftagInfoItem.getTid());
                if (bEqual) {
                    LogUtility_qcom.myLogDebug(logTag, "addTagToLocate tag already existed");
                    return uhftagInfoItem;
                }
            } else if (uhfTAGInfo.getEpcBytes() != null) {
                boolean bEqual = bytesEqual(uhfTAGInfo.getEpcBytes(), uhftagInfoItem.getEpcBytes());
                if (bEqual) {
                    LogUtility_qcom.myLogDebug(logTag, "addTagToLocate tag already existed");
                    return uhftagInfoItem;
                }
            } else if (!TextUtils.isEmpty(uhfTAGInfo.getEPC())) {
                boolean bEqual = uhfTAGInfo.getEPC().equals(uhftagInfoItem.getEPC());
                if (bEqual) {
                    LogUtility_qcom.myLogDebug(logTag, "addTagToLocate tag already existed");
                    return uhftagInfoItem;
                }
            } else if (uhfTAGInfo.getUserBytes() != null) {
                boolean bEqual = bytesEqual(uhfTAGInfo.getUserBytes(), uhftagInfoItem.getUserBytes());
                if (bEqual) {
                    LogUtility_qcom.myLogDebug(logTag, "addTagToLocate tag already existed");
                    return uhftagInfoItem;
                }
            } else if (!TextUtils.isEmpty(uhfTAGInfo.getUser())) {
                boolean bEqual = uhfTAGInfo.getUser().equals(uhftagInfoItem.getUser());
                if (bEqual) {
                    LogUtility_qcom.myLogDebug(logTag, "addTagToLocate tag already existed");
                    return uhftagInfoItem;
                }
            }
        }
        return null;
    }

    /**
     * Two null arrays count as equal and one null as unequal; otherwise the lengths and each byte
     * must match.
     */
    private static boolean bytesEqual(byte[] a, byte[] b) {
        if (a == null && b == null) {
            return true;
        } else if (a == null || b == null) {
            return false;
        } else {
            if (a.length != b.length) {
                return false;
            } else {
                for (int i = 0; i < a.length; i++) {
                    if ((a[i] & 0xFF) != (b[i] & 0xFF)) {
                        return false;
                    }
                }
                return true;
            }
        }
    }

    // 将RSSI换算为1~100的信号值
    private int toSignalLevel(float rssi) {
        int rssi2 = 20;
        int rssi4 = 100;
        int rssi5 = 2;
        float dt = com.rscja.utility.NumberUtility.round(2, (rssi + (rssi4 * 1.0f) - (rssi2 * 1.0f)) * rssi5);
        if (dt > 100) {
            dt = 100;
        } else if (dt < 1) {
            dt = 1;
        }

        return (int) dt;
    }

    @Override
    public boolean startMultiTagsLocate(List<UHFTAGInfo> tagInfos, ITagLocationCallback<TagLocationEntity> callback) {
        // The list is cleared and the callback replaced after the checks, so a refused start
        // keeps the earlier targets.
        if (uhf != null) {
            // Refuses to start while an inventory is already running or the reader is not
            // connected, returning false before any state changes.
            if (uhf.isInventorying()) {
                LogUtility_qcom.myLogDebug(logTag, "startLocation() already start!");
                return false;
            }
            if (uhf.getConnectStatus() != ConnectionStatus.CONNECTED) {
                LogUtility_qcom.myLogDebug(logTag, "startRadarLocation() DISCONNECTED ");
                return false;
            }
            tagList.clear();
            locateCallback = callback;
            if (tagInfos != null) {
                for (UHFTAGInfo uhfTAGInfo : tagInfos) {
                    addTag(uhfTAGInfo);
                }
            }
            // Reads not in the target list are ignored. Only the RSSI is taken from the new read,
            // and the stored entry is what gets posted.
            uhf.setInventoryCallback(new IUHFInventoryCallback() {
                @Override
                public void callback(UHFTAGInfo uhfTAGInfo) {
                    UHFTAGInfo tag = findTag(uhfTAGInfo);
                    if (tag == null) {
                        return;
                    }
                    tag.setRssi(uhfTAGInfo.getRssi());
                    handler.sendMessage(handler.obtainMessage(locateMessageId, tag));
                }
            });

            // On success, any old poll is cleared and the first decay tick is posted 200 ms later.
            // On failure, the inventory callback is removed again, but the cleared list and new
            // callback stay in place.
            boolean b = uhf.startInventoryTag();
            if (b) {
                LogUtility_qcom.myLogInfo(logTag, "startRadarLocation startInventoryTag true");
                handler.removeMessages(queryMessageId);
                handler.sendEmptyMessageDelayed(queryMessageId, 200);
            } else {
                uhf.setInventoryCallback(null);
                LogUtility_qcom.myLogDebug(logTag, "startRadarLocation startInventoryTag fail");
            }
            return b;
        }
        return false;
    }

    @Override
    public boolean stopMultiTagsLocate() {
        if (uhf != null) {
            // Always returns true. The poll is not cancelled here; its next tick sees inventory
            // stopped and sends the final zero-level reports.
            uhf.stopInventory();
            uhf.setInventoryCallback(null);
        }
        return true;
    }
}
