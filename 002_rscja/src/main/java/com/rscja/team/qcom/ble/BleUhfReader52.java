/*
 * Runs UHF tag inventory over an IBluetoothData link, adding a sequence index to every
 * single-frame read request that the reply echoes in its first two bytes. startInventoryTag resets
 * the index counters, sends the start command, sets inventorying and starts InventoryThread52 when
 * a callback is set. The thread polls readTagFromBufferList and passes each tag to the callback,
 * and readTagFromBuffer serves the same data one tag at a time. multiPacketEnabled is a static
 * switch also read by BleUhfReader51; when it is set, a 0xE3 reply moves this reader into a mode
 * where it only drains queued frames. A disconnect reported to getStatus clears both modes and
 * stops the thread.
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
import com.rscja.team.qcom.deviceapi.UhfProtocolParseBle;
import com.rscja.team.qcom.deviceapi.UhfProtocolParser;
import com.rscja.team.qcom.protocol.frame.ReceivedFrame;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.StringUtility;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 蓝牙设备的UHF
 */
public class BleUhfReader52 extends BatteryMonitor implements IUhfBle, ConnectionStatusCallback {
    private final String logTag = "RFIDWithUHFBLEN52";

    private List<UHFTAGInfo> tagBuffer = null;
    protected final int readTimeout = 1000;
    protected IBluetoothData bluetooth = null;

    private IUHFInventoryCallback inventoryCallback = null;//盘点结果回调
    private UhfProtocolParser commandFactory = new UhfProtocolParser();

    /**
     * Static, so one setting applies to every instance here and to BleUhfReader51, which reads it
     * too.
     */
    public static boolean multiPacketEnabled = false;
    private boolean multiPacketActive = false;

    /**
     * Index carried by the next read request, kept in 1..maxSendIndex and advanced on a matching
     * reply or after repeated mismatches.
     */
    protected int sendIndex = 0;
    /**
     * Requests sent since the index last advanced; reset to 0 when it does.
     */
    protected int sendCount = 0;
    private int[] sendIndexHistory = new int[100];
    protected boolean inventorying = false;//是否正在盘点

    private InventoryThread52 inventoryThread = null;//盘点线程
    private int maxRetries = 5;
    private LinkedBlockingQueue<List<UHFTAGInfo>> pendingTags = new LinkedBlockingQueue<List<UHFTAGInfo>>(10240);

    private void stopInventoryThread() {
        if (inventoryThread != null) {
            inventoryThread.requestStop();
            inventoryThread = null;
        }
    }

    public void setBluetoothData(IBluetoothData blueToothData) {
        this.bluetooth = blueToothData;
    }

    /**
     * Zeroing the counters makes the first read send index 1. As in the other reader, the start
     * command gets two tries and false comes only when both sends fail.
     */
    @Override
    public boolean startInventoryTag() {
        if (isInventorying()) {
            return true;
        }
        this.sendIndex = 0;
        this.sendCount = 0;

        LogUtility_qcom.myLogDebug(logTag, "startInventoryTag being");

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
     * Serves cached tags one per call and reads the device again only once tagBuffer is empty.
     */
    @Override
    public UHFTAGInfo readTagFromBuffer() {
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

    /**
     * 读取标签，返回EPC+TID+用户区数据
     */
    @Override
    public List<UHFTAGInfo> readTagFromBufferList_EpcTidUser() {
        return readTagFromBufferList();
    }

    /**
     * In single-frame mode each call sends a request with sendIndex and polls every 5 ms for up to
     * 300 ms; in multi-packet mode it takes a queued frame and sends nothing.
     */
    @Override
    public List<UHFTAGInfo> readTagFromBufferList() {
        byte[] inData = null;
        ReceivedFrame tagData = null;

        if (!multiPacketActive) {
            // Keeps the index in 1..10000: after 10000 the next call wraps to 1, and the 0 set by
            // startInventoryTag becomes 1.
            if (sendIndex <= 0 || sendIndex > maxSendIndex) {
                sendIndex = 1;
            }
            this.sendCount++;
            if (LogUtility_qcom.isDebug())
                LogUtility_qcom.myLogDebug(logTag, "readTagFromBufferList sendIndex=" + sendIndex + " sendCountFlag=" + sendCount);
            byte[] sendData = UhfProtocolParseBle.getInstance().buildRequest(sendIndex);
            bluetooth.send(sendData);

            long wait = SystemClock.uptimeMillis();
            while (SystemClock.uptimeMillis() - wait < 300) {
                //等待线程休眠时长，单位毫秒（默认时间5毫秒）
                SystemClock.sleep(5);
                tagData = bluetooth.getTagCmd();
                if (tagData == null) {
                    continue;
                }

                inData = tagData.data;
                if (tagData.cmd == 0xE3 && multiPacketEnabled) {
                    multiPacketActive = true;
                }
                break;
            }

            if (inData != null && inData.length >= 2) {
                // The echoed index is big-endian, e.g. bytes 0x00 0x2A give 42.
                int recvIndex = (inData[0] & 0xFF) << 8 | (inData[1] & 0xFF);
                //前几次索引不匹配时只记录日志
                if (recvIndex != sendIndex && this.sendCount < 3) {
                    if (LogUtility_qcom.isDebug()) {//根据自己的需要看是否打印
                        LogUtility_qcom.myLogDebug(logTag, "readTagFromBufferList " + "发送和接收的数据索引不匹配 sendIndex=" + recvIndex);
                    }
                } else {
                    this.sendIndex = sendIndex + 1;
                    this.sendCount = 0;
                }
            }
        } else {
            tagData = bluetooth.getTagCmd();
            if (tagData != null) {
                inData = tagData.data;
            }
        }

        // Covers a timeout too: with no frame inData stays null.
        if (inData == null || inData.length < 2) {
            LogUtility_qcom.myLogDebug(logTag, "readTagFromBufferList sendIndex=" + sendIndex + "失败!  inData=" + inData);
            return null;
        }

        List<UHFTAGInfo> list = null;

        if (multiPacketActive) {
            if (tagData != null && tagData.cmd == 0xE3) {
                list = commandFactory.parseTagFrame(tagData);
            }
        } else {
            if (bluetooth.isSupportRssi()) {
                // tagData.data is the same array as inData, and tagData cannot be null once inData
                // is set.
                list = commandFactory.parseReadTagDataEPC_TID_USER(tagData.data);
            } else {
                list = commandFactory.parseReadTagData_EPC(tagData.data);
            }
        }

        if (LogUtility_qcom.isDebug())
            LogUtility_qcom.myLogDebug(logTag, "readTagFromBufferList list.size=" + (list == null ? 0 : list.size()) + " 原始数据=" + StringUtility.bytesHexString(inData, inData.length));
        for (int i = 0; list != null && i < list.size(); i++) {
            list.get(i).setExtraData("address", bluetooth.getBluetoothDeviceAddress());
        }

        //数据长度不足5字节时不返回标签
        if (inData.length<5){
            return null;
        }else {
            return list;
        }
    }

    /**
     * Highest index before wrapping to 1; it fits the two-byte echo field.
     */
    private int maxSendIndex = 10000;//最大发送数据回执编号

    /**
     * Returns at once when not inventorying. Otherwise it makes up to five stop exchanges of 300
     * ms each and ends on the first reply. inventorying is cleared whatever happens, and the
     * thread is left running to drain late tags.
     */
    @Override
    public synchronized boolean stopInventory() {
        if (!isInventorying()) {
            LogUtility_qcom.myLogErr(logTag, "stopInventory() isInventorying()=false");
            return true;
        }

        LogUtility_qcom.myLogDebug(logTag, "stopInventory");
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

        LogUtility_qcom.myLogDebug(logTag, "stopInventory 准备停止线程!");
        return true;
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
     * Clears cached and queued tags. An existing thread is not woken here; it notices inventorying
     * within its 100 ms idle wait.
     */
    public synchronized void startInventoryThread() {
        tagBuffer = null;
        pendingTags.clear();
        //线程不存在时创建一个新的线程
        if (inventoryCallback != null && inventoryThread == null) {
            inventoryThread = new InventoryThread52();
            inventoryThread.start();
        }
    }

    @Override
    public void setInventoryCallback(IUHFInventoryCallback inventoryCallback) {
        this.inventoryCallback = inventoryCallback;
    }

    @Override
    public boolean isInventorying() {
        return this.inventorying;
    }

    /**
     * A disconnect clears both flags and stops the thread, so the next connection starts in
     * single-frame mode with no loop running.
     */
    @Override
    public void getStatus(ConnectionStatus connectionStatus, Object device) {
        LogUtility_qcom.myLogDebug(logTag, "getStatus  status=" + connectionStatus);
        if (connectionStatus == ConnectionStatus.DISCONNECTED) {
            //蓝牙连接断开，inventorying改为false
            inventorying = false;
            multiPacketActive = false;
            stopInventoryThread();
        }
    }


    /**
     * Passes raw bytes to the link with no index added and returns its send result.
     */
    @Override
    public boolean sendData(byte[] data) {
        return bluetooth.send(data);
    }

    /**
     * 盘点线程
     */
    class InventoryThread52 extends Thread {

        boolean stopped = false;//是否需要停止
        Object lock = new Object();
        /**
         * Creation time counts as the last tag time, so a new thread reads for up to two seconds
         * even if inventorying is false.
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
                                // Empty reads during inventory refresh this time, so the drain
                                // window runs from about the stop: a stop at t=0 keeps reading to
                                // roughly t=2000 ms.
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
            // The loop sees stopped only at its top, so a read or callback in progress completes;
            // wakeUp ends any wait early.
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
