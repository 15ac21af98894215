/*
 * Runs tag inventory on a Bluetooth LE UHF reader. Starting an inventory sends a start command,
 * sets the volatile inventorying flag and, if a callback is registered, starts an InventoryThread.
 * That thread keeps calling readTagFromBufferList and passes each tag to the callback.
 * readTagFromBufferList reads tags in one of three ways: raw direct reading of the latest frame,
 * indexed polling with a 300 ms wait for the reply, or block reading of 0xE3 frames. stopInventory
 * and a disconnect status clear the flag. The three static mode flags are shared by every
 * instance.
 */
package com.rscja.team.qcom.ble;

import android.content.Context;
import android.os.SystemClock;

import com.rscja.deviceapi.entity.InventoryModeEntity;
import com.rscja.deviceapi.entity.InventoryParameter;
import com.rscja.deviceapi.entity.TagInfoRule;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.deviceapi.interfaces.ConnectionStatusCallback;
import com.rscja.deviceapi.interfaces.IBluetoothData;
import com.rscja.deviceapi.interfaces.IUHFInventoryCallback;
import com.rscja.deviceapi.interfaces.IUHFLocationCallback;
import com.rscja.deviceapi.interfaces.IUHFRadarLocationCallback;
import com.rscja.deviceapi.interfaces.IUhfBle;
import com.rscja.team.qcom.deviceapi.UhfBleProtocolParser;
import com.rscja.team.qcom.deviceapi.UhfProtocolParserQcom;
import com.rscja.team.qcom.uhfhandler.UhfDataHandleBase;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.StringUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

public class UhfBleReader2 extends UhfBleStub implements IUhfBle, ConnectionStatusCallback {
    public final String logTag = "RFIDWithUHFBLEN52";
    /**
     * Volatile because InventoryThread reads it while startInventoryTag, stopInventory and
     * getStatus write it from other threads.
     */
    public volatile boolean inventorying;

    /**
     * Holds what is left of the last batch read by readTagFromBuffer; startInventoryThread resets
     * it to null.
     */
    public List<UHFTAGInfo> cachedTags = null;
    public final int pollInterval = 1000;

    public IBluetoothData bluetoothData = null;
    public IUHFInventoryCallback inventoryCallback = null;

    public UhfProtocolParserQcom commandFactory = new UhfProtocolParserQcom();
    public InventoryModeEntity inventoryMode;
    /**
     * Set once a 0xE3 frame arrives while extendedMode is on, and cleared only on disconnect;
     * while it is set, readTagFromBufferList stops sending poll requests.
     */
    public boolean useBlockRead = false;
    /**
     * Static, so one setting covers every reader; getStatus clears directMode on disconnect but
     * leaves rawMode and extendedMode as they are.
     */
    public static boolean directMode = false;
    public static boolean rawMode = false;
    public static boolean extendedMode = false;

    /**
     * Index carried by the current poll request, kept in 1..maxSendIndex; sendCount counts the
     * requests sent for this index that have had no matching reply.
     */
    public int sendIndex = 0;
    public int sendCount = 0;
    public int[] tagCountBuffer = new int[100];

    public InventoryThread inventoryThread = null;
    public int maxRetries = 5;

    public LinkedBlockingQueue<List<UHFTAGInfo>> tagQueue = new LinkedBlockingQueue<>(10240);
    public int maxSendIndex = 10000;

    public UhfBleReader2() {

    }


    /**
     * Only flags the thread and wakes it, without joining; dropping the reference lets the next
     * startInventoryThread create a fresh thread.
     */
    private void stopInventoryThread() {
        if (inventoryThread != null) {
            inventoryThread.requestStop();
            inventoryThread = null;
        }
    }

    public static IUHFInventoryCallback getInventoryCallback(UhfBleReader2 uhfBleReader2) {
        return uhfBleReader2.inventoryCallback;
    }

    public void setBluetoothData(IBluetoothData bluetoothData) {
        this.bluetoothData = bluetoothData;
    }

    @Override
    public boolean startInventoryTag() {
        return startInventoryTag((InventoryParameter) null);
    }

    /**
     * Builds a two-byte option flag from the result options. Phase is checked after frequency
     * point, so phase wins: both set gives FF FF, frequency only gives FF FE, and neither leaves
     * 00 00.
     */
    @Override
    public boolean startInventoryTag(InventoryParameter parameter) {

        if (isInventorying()) {
            return true;
        }

        byte[] flag = new byte[2];
        this.inventoryParameter = parameter;
        if (parameter != null && parameter.getResultData() != null) {
            if (parameter.getResultData().isNeedFrequencyPoint()) {
                flag[0] = (byte) 0xFF;
                flag[1] = (byte) 0xFE;
            }
            if (parameter.getResultData().isNeedPhase()) {
                flag[0] = (byte) 0xFF;
                flag[1] = (byte) 0xFF;
            }
        }

        sendCount = 0;
        sendIndex = 0;
        LogUtility_qcom.myLogDebug(logTag, "startInventoryTag being");
        byte[] inventorySendData = this.commandFactory.setInventoryStartParamSendData(flag);
        try {
            // At most two sends: the first failure sleeps 200 ms and tries again, and a second
            // failure returns false without setting inventorying.
            for (int attempt = 0; attempt < 2 && !bluetoothData.send(inventorySendData); ++attempt) {
                if (attempt != 1) {
                    Thread.sleep(200L);
                } else {
                    LogUtility_qcom.myLogDebug(logTag, "startInventoryTag fail");
                    inventorying = false;
                    return false;
                }
            }
            Thread.sleep(100L);

        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Must be set before the thread starts, because the thread goes idle when this flag is
        // false and more than 2 s have passed since its last tag.
        inventorying = true;
        this.startInventoryThread();

        return true;
    }

    @Override
    public UHFTAGInfo readTagFromBuffer() {
        if (cachedTags != null && cachedTags.size() > 0) {
            UHFTAGInfo info = cachedTags.get(0);
            cachedTags.remove(0);
            return info;
        }

        cachedTags = readTagFromBufferList();

        if (cachedTags != null && cachedTags.size() > 0) {
            UHFTAGInfo info = cachedTags.get(0);
            cachedTags.remove(0);
            return info;
        }

        return null;
    }

    @Override
    public List<UHFTAGInfo> readTagFromBufferList_EpcTidUser() {
        return this.readTagFromBufferList();
    }

    @Override
    public List<UHFTAGInfo> readTagFromBufferList() {
        List<UHFTAGInfo> tagList = null;

        if (directMode) {
            // Raw direct mode parses whatever frame is pending, without sending a request; a list
            // flagged invalidTag is returned as it is, whereas the block-read path returns null
            // for it.
            if (rawMode) {//直接读取盘点指令
                tagList = parseTagCmd(bluetoothData.getTagCmd(), false);
                if (tagList != null && tagList.size() > 0) {
                    if ("true".equals(tagList.get(0).getExtraData("invalidTag"))) {
                        return tagList;
                    }
                    UHFTAGInfo info = null;
                    for (int i = 0; i < tagList.size(); i++) {
                        info = tagList.get(i);
                        info.setExtraData("address", bluetoothData.getBluetoothDeviceAddress());
                    }
                }

                return tagList;
            }
        }

        if (!useBlockRead) {
            // Wraps the index, so for example 0 or 10001 becomes 1.
            if (sendIndex <= 0 || sendIndex > maxSendIndex) {
                sendIndex = 1;
            }

            boolean received = false;

            sendCount++;
            if (LogUtility_qcom.isDebug()) {
                LogUtility_qcom.myLogDebug(logTag, "readTagFromBufferList sendIndex=" + sendIndex + " sendCountFlag=" + sendCount);
            }
            // The reader echoes this index in the first two bytes of its reply, which is how the
            // reply is matched below.
            bluetoothData.send(UhfBleProtocolParser.getInstance14().buildShortRequest(sendIndex));

            long startTime = SystemClock.uptimeMillis();
            long timeOut = 300;
            // Checks for frames every 5 ms for up to 300 ms. Tags are parsed and collected before
            // the index check, so frames whose index does not match, and stale frames, still add
            // their tags.
            while ((SystemClock.uptimeMillis() - startTime) < timeOut) {
                SystemClock.sleep(5L);

                UhfDataHandleBase.CmdInfo cmdInfo = bluetoothData.getTagCmd();
                if (cmdInfo != null) {
                    // Switches this frame and every later call to block reading.
                    if (cmdInfo.cmd == 0xE3 && extendedMode) {
                        useBlockRead = true;
                    }
                    if (cmdInfo.data != null && cmdInfo.data.length >= 5) {
                        List<UHFTAGInfo> tempList = parseTagCmd(cmdInfo, useBlockRead);
                        if (tempList != null && tempList.size() > 0
                                && !"true".equals(tempList.get(0).getExtraData("invalidTag"))) {
                            if (tagList == null) {
                                tagList = new ArrayList<>();
                            }
                            tagList.addAll(tempList);
                        }
                    }

                    // Frames shorter than two bytes carry no index, so waiting continues.
                    if (cmdInfo.data == null || cmdInfo.data.length < 2) {
                        continue;
                    }
                    int indexHigh = cmdInfo.data[0] & 0xFF;
                    int indexLow = cmdInfo.data[1] & 0xFF;
                    // The first two bytes carry the response index, big-endian
                    int recIndex = indexHigh << 8 | indexLow;
                    if (recIndex != sendIndex) {
                        if (LogUtility_qcom.isDebug()) {
                            LogUtility_qcom.myLogDebug(logTag, "readTagFromBufferList 发送和接收的数据索引不匹配 sendIndex=" + sendIndex + " 接收的索引:" + recIndex);
                        }
                        continue;
                    }
                    received = true;

                    // A matching frame stamped at or before the send time is left over from an
                    // earlier request; received stays true but waiting continues for a fresh one.
                    if (cmdInfo.timestamp <= startTime) {
                        if (LogUtility_qcom.isDebug()) {
                            LogUtility_qcom.myLogDebug(logTag, "readTagFromBufferList 上一次的缓存数据!");
                        }
                        continue;
                    }
                    break;
                }
            }

            // Without a matching reply the same index is used again on the next call. Trace: call
            // 1 makes sendCount 1 and returns, call 2 makes it 2 and returns, and call 3 reaches
            // 3, so the index advances anyway and sendCount returns to 0.
            if (!received && sendCount < 3) {
                return tagList;
            }
            sendIndex++;
            sendCount = 0;

            return tagList;
        }

        // The block-read path takes one pending frame without sending anything and parses it only
        // if it is 0xE3 with at least 5 bytes; otherwise it returns null.
        UhfDataHandleBase.CmdInfo cmdInfo = bluetoothData.getTagCmd();
        if (cmdInfo == null || cmdInfo.data == null || cmdInfo.data.length < 5) {
            return null;
        }


        if (cmdInfo.cmd != 0xE3) {
            return null;
        }

        tagList = parseTagCmd(cmdInfo, useBlockRead);
        if (tagList != null && tagList.size() > 0) {
            if ("true".equals(tagList.get(0).getExtraData("invalidTag"))) {
                return null;
            }
            UHFTAGInfo info = null;
            for (int i = 0; i < tagList.size(); i++) {
                info = tagList.get(i);
                info.setExtraData("address", bluetoothData.getBluetoothDeviceAddress());
            }
        }

        return tagList;
    }


    @Override
    public synchronized boolean stopInventory() {
        if (!isInventorying()) {
            LogUtility_qcom.myLogErr(logTag, "stopInventory() isInventorying()=false");
            return true;
        }
        LogUtility_qcom.myLogDebug(logTag, "stopInventory");

        int stopCount = 0;
        while (stopCount < 5) {
            if (bluetoothData.sendAndReceive(this.commandFactory.getStopInventorySendData(), 300) != null) {
                SystemClock.sleep(100);
                break;
            }
            if (inventorying == false) {
                break;
            }
            stopCount++;
        }

        inventorying = false;
        LogUtility_qcom.myLogDebug(logTag, "stopInventory 准备停止线程!");
        return true;
    }

    @Override
    public synchronized boolean startLocation(Context context, String label, int bank, int ptr, IUHFLocationCallback callback) {
        this.stopInventoryThread();
        return true;
    }

    @Override
    public boolean startRadarLocation(Context context, String tag, int bank, int ptr, IUHFRadarLocationCallback callback){
        this.stopInventoryThread();
        return true;
    }

    /**
     * The thread is created only when a callback is set and none is running; without a callback,
     * tags must be pulled through readTagFromBuffer.
     */
    public synchronized void startInventoryThread() {
        cachedTags = null;
        tagQueue.clear();

        if (this.inventoryCallback != null && inventoryThread == null) {
            inventoryThread = new InventoryThread();
            inventoryThread.start();
        }
    }

    @Override
    public void setInventoryCallback(IUHFInventoryCallback callback) {
        this.inventoryCallback = callback;
    }

    @Override
    public boolean isInventorying() {
        return this.inventorying;
    }

    @Override
    public void getStatus(ConnectionStatus status, Object device) {
        LogUtility_qcom.myLogDebug(this.logTag, "getStatus  status=" + status);
        if (status == ConnectionStatus.DISCONNECTED) {
            this.inventorying = false;
            useBlockRead = false;
            directMode = false;
            this.stopInventoryThread();
        }

    }

    @Override
    public boolean sendData(byte[] data) {
        return this.bluetoothData.send(data);
    }

    public void setInventoryMode(InventoryModeEntity inventoryModeEntity) {
        this. inventoryMode = inventoryModeEntity;
    }

    public class InventoryThread extends Thread {

        public volatile boolean stopRequested = false;

        public Object lock = new Object();
        /**
         * Set when the thread is created, which gives 2 s of reading before the idle check can
         * apply.
         */
        public long lastTagTime = SystemClock.elapsedRealtime();

        public void requestStop() {
            stopRequested = true;
            wakeUp();
        }

        /**
         * notifyAll cuts short any timed wait in run, so a stop request is seen at once.
         */
        public void wakeUp() {
            synchronized (lock) {
                lock.notifyAll();
            }
        }

        @Override
        public void run() {
            LogUtility_qcom.myLogDebug(logTag, "start InventoryThread!");
            List<UHFTAGInfo> readTags = null;

            while (!stopRequested) {
                // Not inventorying and no tag for over 2 s: idles in 100 ms waits instead of
                // polling the reader.
                if (!isInventorying() && SystemClock.elapsedRealtime() - lastTagTime > 2_000) {
                    synchronized (lock) {
                        try {
                            lock.wait(100);
                        } catch (InterruptedException ie) {
                        }
                    }
                    continue;
                }
                readTags = readTagFromBufferList();
                if (readTags != null && !readTags.isEmpty()) {
                    lastTagTime = SystemClock.elapsedRealtime();
                    if (inventoryCallback != null) {
                        for (UHFTAGInfo t : readTags) {
                            inventoryCallback.callback(t);
                        }
                    }
                } else {
                    // With no tags while inventorying, lastTagTime is refreshed so the 2 s idle
                    // timer starts only after inventory stops, and the wait is 10 ms; after
                    // stopping, the wait is 200 ms.
                    try {
                        synchronized (lock) {
                            if (isInventorying()) {
                                lastTagTime = SystemClock.elapsedRealtime();
                                lock.wait(10);
                            } else {
                                lock.wait(200);
                            }
                        }
                        continue;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            LogUtility_qcom.myLogDebug(logTag, "end InventoryThread!");
        }

    }

    /**
     * Uses the full EPC/TID/USER parser, with a rule built from the current inventory parameter
     * and mode, when block reading is on, the link supports RSSI, or the command is 0x83;
     * otherwise it uses the EPC-only parser on the raw bytes. Each tag is stamped with the device
     * address. Returns null for a null frame or a null parse.
     */
    public final List<UHFTAGInfo> parseTagCmd(UhfDataHandleBase.CmdInfo cmdInfo, boolean isUseBlockRead) {

        if (cmdInfo == null || cmdInfo.data == null) {
            return null;
        }

        List<UHFTAGInfo> list = null;
        if (isUseBlockRead || bluetoothData.isSupportRssi() || cmdInfo.cmd == 0x83) {
            list = commandFactory.parseTagListEpcTidUser(cmdInfo,
                    new TagInfoRule()
                            .setInventoryParameter(inventoryParameter)
                            .setInventoryModeEntity(inventoryMode)
                            .setBLEDevice(true)
            );

        } else {
            list = this.commandFactory.parseReadTagData_EPC(cmdInfo.data);
        }

        if (LogUtility_qcom.isDebug()) {
            LogUtility_qcom.myLogDebug(this.logTag, "readTagFromBufferList list.size=" + (list == null ? 0 : list.size()) + " 原始数据=" + StringUtility.bytesHexString(cmdInfo.data, cmdInfo.data.length));
        }

        if (list == null) {
            return list;
        }

        UHFTAGInfo info = null;
        for (int i = 0; i < list.size(); i++) {
            info = list.get(i);
            info.setExtraData("address", bluetoothData.getBluetoothDeviceAddress());
        }

        return list;
    }

}
