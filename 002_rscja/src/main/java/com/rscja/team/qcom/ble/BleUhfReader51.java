/*
 * Runs UHF tag inventory on a reader reached through an IBluetoothData link, turning reply frames
 * into UHFTAGInfo lists stamped with the device address. startInventoryTag sends the start
 * command, sets inventorying and, when a callback is registered, starts or wakes
 * InventoryThread51. That thread polls readTagFromBufferList and hands each tag to the callback,
 * while readTagFromBuffer serves the same data one tag at a time. stopInventory only clears the
 * flag after the stop exchange, so the thread keeps reading until two quiet seconds pass.
 * getStatus ends the thread and resets both modes on disconnect.
 */
package com.rscja.team.qcom.ble;

import android.content.Context;
import android.os.SystemClock;

import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.deviceapi.interfaces.ConnectionStatusCallback;
import com.rscja.deviceapi.interfaces.IBluetoothData;
import com.rscja.deviceapi.interfaces.IUHFInventoryCallback;
import com.rscja.deviceapi.interfaces.IUHFLocationCallback;
import com.rscja.deviceapi.interfaces.IUHFRadarLocationCallback;
import com.rscja.deviceapi.interfaces.IUhfBle;
import com.rscja.team.qcom.deviceapi.UhfProtocolParser;
import com.rscja.team.qcom.protocol.frame.ReceivedFrame;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.StringUtility;

import java.util.List;

/**
 * 蓝牙设备的UHF
 */
public class BleUhfReader51 extends BatteryMonitor implements IUhfBle, ConnectionStatusCallback {
    private final String logTag = "RFIDWithUHFBLEN51";
    /**
     * Static, so one link is shared by every instance; every command dereferences it, so
     * setBluetoothData has to run first.
     */
    protected static IBluetoothData bluetooth;

    /**
     * Tags left over from the last device read, handed out one per call by readTagFromBuffer and
     * reset to null when inventory starts.
     */
    protected List<UHFTAGInfo> tagBuffer = null;
    protected final int readTimeout = 400;//接收数据的超时时间，单位ms
    protected UhfProtocolParser commandFactory = new UhfProtocolParser();//UHF命令处理类
    protected final int defaultTimeout = 1000;//默认超时时间
    protected boolean inventorying = false;//是否正在盘点

    private IUHFInventoryCallback inventoryCallback = null;//盘点结果回调
    private InventoryThread51 inventoryThread = null;//盘点线程


    /**
     * Signals the thread to end and drops the reference, so the next startInventoryThread builds a
     * fresh thread; the old one finishes its current pass by itself.
     */
    private synchronized void stopInventoryThread() {
        if (inventoryThread != null) {
            inventoryThread.requestStop();
            inventoryThread = null;
        }
    }

    public void setBluetoothData(IBluetoothData blueToothData) {
        this.bluetooth = blueToothData;
    }

    /**
     * In single-frame mode each call sends one read request and polls every 20 ms for up to
     * readTimeout (400 ms). In multi-packet mode it sends nothing and takes whatever frame is
     * already queued. Returns null when no frame came or it holds fewer than 5 bytes.
     */
    @Override
    public List<UHFTAGInfo> readTagFromBufferList() {
        byte[] inData = null;
        ReceivedFrame tagData = null;
        if (!multiPacketActive) {
            byte[] sendData = commandFactory.getReadTagSendData();
            bluetooth.send(sendData);
            long wait = SystemClock.uptimeMillis();
            while (SystemClock.uptimeMillis() - wait < readTimeout) {
                tagData = bluetooth.getTagCmd();
                if (tagData != null) {
                    inData = tagData.data;
                    // A 0xE3 reply while the static BleUhfReader52.multiPacketEnabled is set
                    // switches this reader to multi-packet mode until a disconnect.
                    if (tagData.cmd == 0xE3 && BleUhfReader52.multiPacketEnabled) {
                        multiPacketActive = true;
                    }
                    break;
                } else {
                    SystemClock.sleep(20);
                }
            }
        } else {
            tagData = bluetooth.getTagCmd();
            if (tagData != null) {
                inData = tagData.data;
            }
        }

        if (inData == null || inData.length < 5) {
            return null;
        }
        List<UHFTAGInfo> list = null;

        // The frame that switched modes is already parsed here with parseTagFrame; in this mode a
        // frame with any other cmd gives a null list.
        if (multiPacketActive) {
            if (tagData != null && tagData.cmd == 0xE3) {
                list = commandFactory.parseTagFrame(tagData);
            }
        } else {
            // Readers reporting RSSI send EPC, TID and user data, others EPC only, so the parser
            // must match that layout.
            if (bluetooth.isSupportRssi()) {
                list = commandFactory.parseReadTagDataEPC_TID_USER(inData);
            } else {
                list = commandFactory.parseReadTagData_EPC(inData);
            }
        }

        if (LogUtility_qcom.isDebug())
            LogUtility_qcom.myLogDebug(logTag, "readTagFromBufferList list.size=" + (list == null ? 0 : list.size()) + " 原始数据=" + StringUtility.bytesHexString(inData, inData.length));
        for (int i = 0; list != null && i < list.size(); i++) {
            list.get(i).setExtraData("address", bluetooth.getBluetoothDeviceAddress());
        }
        return list;
    }

    @Override
    public List<UHFTAGInfo> readTagFromBufferList_EpcTidUser() {
        return readTagFromBufferList();
    }

    /**
     * Returns true without resending when already inventorying. The start command gets two tries
     * 200 ms apart, and false comes only when both sends fail; a good send waits 100 ms before the
     * flag is set and the thread started.
     */
    @Override
    public boolean startInventoryTag() {
        if (isInventorying()) {
            return true;
        }
        tagBuffer = null;
        byte[] cmd = commandFactory.getStartInventoryTagSendData();
        try {
            for (int i = 0; i < 2; i++) {
                if (!bluetooth.send(cmd)) {
                    if (i == 1) {
                        LogUtility_qcom.myLogDebug(logTag, "startInventoryTag fail");
                        inventorying = false;
                        return false;
                    } else {
                        Thread.sleep(200);
                        continue;
                    }
                }

                Thread.sleep(100);
                break;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        inventorying = true;
        startInventoryThread();
        return true;
    }

    /**
     * Each try waits up to 300 ms for a reply; a reply ends the loop after a 100 ms pause, and a
     * disconnect that already cleared inventorying ends it early. The flag is cleared and true
     * returned even without any reply.
     */
    @Override
    public boolean stopInventory() {
        // 最多发送5次停止命令，收到响应或已不在盘点时结束
        for (int i = 0; i < 5; i++) {
            byte[] cmd = commandFactory.getStopInventorySendData();
            if (null != bluetooth.sendAndReceive(cmd, 300)) {
                SystemClock.sleep(100);
                break;
            }
            if (!inventorying) {
                break;
            }
        }

        inventorying = false;

        return true;
    }

    /**
     * Reads the device only when tagBuffer is empty; e.g. a read yielding 3 tags returns tag 0 now
     * and the other two on the next two calls with no new request.
     */
    @Override
    public synchronized UHFTAGInfo readTagFromBuffer() {
        if (tagBuffer != null && tagBuffer.size() > 0) {
            UHFTAGInfo tag = tagBuffer.get(0);
            tagBuffer.remove(0);
            return tag;
        }
        tagBuffer = readTagFromBufferList();
        if (tagBuffer != null && tagBuffer.size() > 0) {
            UHFTAGInfo tag = tagBuffer.get(0);
            tagBuffer.remove(0);
            return tag;
        }
        return null;
    }

    @Override
    public boolean isInventorying() {
        return inventorying;
    }

    /**
     * A disconnect resets both flags and the thread, so the next connection starts in single-frame
     * mode.
     */
    @Override
    public void getStatus(ConnectionStatus connectionStatus, Object device) {
        if (connectionStatus == ConnectionStatus.DISCONNECTED) {
            multiPacketActive = false;
            inventorying = false;
            stopInventoryThread();
        }
    }

    @Override
    public void setInventoryCallback(IUHFInventoryCallback inventoryCallback) {
        LogUtility_qcom.myLogV(logTag, "setInventoryCallback inventoryCallback=" + inventoryCallback);
        this.inventoryCallback = inventoryCallback;
    }

    /**
     * Only stops the inventory thread and reports true; the radar variant below does the same.
     */
    @Override
    public synchronized boolean startLocation(Context context, String EPC, int qvalue, int session, IUHFLocationCallback callback) {
        stopInventoryThread();
        return true;
    }

    @Override
    public boolean startRadarLocation(Context context, String EPC, int qvalue, int session, IUHFRadarLocationCallback callback) {
        stopInventoryThread();
        return true;
    }

    /**
     * Without a callback no thread exists and tags come only from direct reads. An existing thread
     * is woken so it leaves its idle wait at once.
     */
    protected synchronized void startInventoryThread() {
        LogUtility_qcom.myLogDebug(logTag, "startInventoryThread  inventoryCallback=" + inventoryCallback);
        if (inventoryCallback != null) {
            //唤醒线程，有可能已经存在了
            if (inventoryThread != null)
                inventoryThread.wakeUp();
            //线程不存在时创建一个新的线程
            if (inventoryThread == null) {
                inventoryThread = new InventoryThread51();
                inventoryThread.start();
            }
        }
    }

    private boolean multiPacketActive = false;

    /**
     * 盘点线程
     */
    class InventoryThread51 extends Thread {

        boolean stopped = false;//是否需要停止
        Object lock = new Object();
        /**
         * Creation time counts as the last tag time, so a new thread reads for up to two seconds
         * even when inventorying is false.
         */
        long lastTagTime = SystemClock.elapsedRealtime();

        @Override
        public void run() {
            LogUtility_qcom.myLogDebug(logTag, "start InventoryThread!");

            while (!stopped) {
                //不是循环盘点并且距离上次标签数据为超过太久时，不读标签，并等待被唤醒
                if (!isInventorying() && SystemClock.elapsedRealtime() - lastTagTime > 2000) {
                    synchronized (lock) {
                        try {
                            lock.wait(100);
                        } catch (InterruptedException e) {
                        }
                    }
                    continue;
                }

                //从设备读标签
                List<UHFTAGInfo> list = readTagFromBufferList();
                //判断结果
                if (list != null && !list.isEmpty()) {
                    //记录最后读到标签的时间
                    lastTagTime = SystemClock.elapsedRealtime();
                    if (inventoryCallback != null) {
                        for (UHFTAGInfo tag : list) {
                            inventoryCallback.callback(tag);
                        }
                    }
                } else {
                    //标签读取不到，休眠
                    try {
                        synchronized (lock) {
                            if (isInventorying()) {
                                // Empty reads during inventory refresh lastTagTime, so the drain
                                // window counts from about the stop; e.g. a stop at t=0 keeps
                                // reads running to roughly t=2000 ms.
                                lastTagTime = SystemClock.elapsedRealtime();
                                lock.wait(10);
                            } else {
                                lock.wait(200);
                            }
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            LogUtility_qcom.myLogDebug(logTag, "end InventoryThread!");
        }

        /**
         * 停止当前线程
         */
        public void requestStop() {
            // stopped is checked only at the loop top, so a read or callback in progress finishes
            // first; wakeUp cuts any wait short.
            stopped = true;
            wakeUp();
        }

        /**
         * 唤醒当前线程
         */
        public void wakeUp() {
            synchronized (lock) {
                lock.notifyAll();
            }
        }
    }
}
