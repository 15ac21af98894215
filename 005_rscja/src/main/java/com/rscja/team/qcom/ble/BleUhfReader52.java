/*
 * Runs tag inventory on a UHF reader over a Bluetooth link and hands each tag to a callback
 * through a background thread. Reads use sequence-numbered requests: each poll sends
 * buildParamFrame(sendIndex), gathers tags from every packet that arrives within 300 ms, and
 * treats a packet whose first two data bytes equal sendIndex as the answer. The index moves on
 * after a match or after the third try. A 227 reply while the static multiTagEnabled is set
 * switches to cache mode, where packets are taken without sending. startInventoryTag turns the
 * result options into two bytes of the start command, and parseTags uses the stored parameter and
 * inventoryMode when decoding.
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
import com.rscja.team.qcom.uhfhandler.UhfDataHandleBase.CmdInfo;
import com.rscja.team.qcom.deviceapi.BleProtocolParser;
import com.rscja.team.qcom.deviceapi.UhfProtocolParserQcom;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.StringUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

public class BleUhfReader52 extends BleReaderBase implements IUhfBle,ConnectionStatusCallback {

    private final String logTag = "RFIDWithUHFBLEN52";
    private List<UHFTAGInfo> pendingTags = null;
    protected final int defaultTimeout = 1000;//ms
    protected IBluetoothData bluetoothData = null;
    private IUHFInventoryCallback inventoryCallback = null;
    private UhfProtocolParserQcom commandBuilder = new UhfProtocolParserQcom();
    private boolean cacheMode = false;  //缓存模式
    /**
     * Stays within 1..maxSendIndex: it is set to 1 when out of range and goes up by one per
     * completed poll.
     */
    protected int sendIndex = 0;//当前指令发送的序号
    /**
     * Number of sends of the current sendIndex; reset to 0 whenever the index advances.
     */
    protected int sendCount = 0;//当前指令发送的次数
    private int[] indexBuffer = new int[100];
    /**
     * Volatile because the inventory thread, stopInventory and getStatus read and write it on
     * different threads.
     */
    protected volatile boolean inventorying = false;
    private InventoryThread inventoryThread = null;
    private int maxRetries = 5;
    /**
     * Bounded at 10 * 1024 entries; startInventoryThread empties it on every start.
     */
    private LinkedBlockingQueue<List<UHFTAGInfo>> tagQueue = new LinkedBlockingQueue<>(10 * 1024);
    /**
     * Static, so it applies to every reader in the process; BleUhfReader51 reads this same flag.
     */
    public static boolean multiTagEnabled = false;
    private int maxSendIndex = 10000;
    /**
     * Passed into the parse rule for tags decoded after it is set; it also decides whether
     * startInventoryTag takes the reserved-mode branch.
     */
    InventoryModeEntity inventoryMode;
    /**
     * Returns null for a missing packet or missing data. The EPC-only parse is used only outside
     * cache mode on a link without RSSI; every other case uses the full parse with the stored
     * parameter and mode.
     */
    private List<UHFTAGInfo> parseTags(CmdInfo deviceResponsePacket,boolean cacheMode)
    {
        if(deviceResponsePacket == null || deviceResponsePacket.data == null)
        {
            return null;
        }
        List<UHFTAGInfo> list = null;
        if (!cacheMode && !bluetoothData.isSupportRssi()) {
            list = commandBuilder.parseReadTagData_EPC(deviceResponsePacket.data);
        } else {
            list = commandBuilder.parseTagListEpcTidUser(deviceResponsePacket,new TagInfoRule().setContainAnt(false).setInventoryParameter(inventoryParameter).setInventoryModeEntity(inventoryMode));
        }
        if(LogUtility_qcom.isDebug()) {
            LogUtility_qcom.myLogDebug(logTag, "readTagFromBufferList list.size=" + (list == null ? 0 : list.size()) + " 原始数据=" + StringUtility.bytesHexString(deviceResponsePacket.data, deviceResponsePacket.data.length));
        }

        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                // Stamps every tag with the link's device address so tags from several readers can
                // be told apart.
                list.get(i).setExtraData("address", bluetoothData.getBluetoothDeviceAddress());
            }
        }
        return list;
    }

    private void stopInventoryThread() {
        if (inventoryThread != null) {
            inventoryThread.requestStop();
            inventoryThread = null;
        }
    }

    public void setBluetoothData(IBluetoothData data) {
        bluetoothData = data;
    }

    @Override
    public boolean startInventoryTag() {
        return this.startInventoryTag(null);
    }

    @Override
    public boolean startInventoryTag(InventoryParameter inventoryParameter) {

        if (isInventorying()) {
            return true;
        }
        byte[] mEpcTidUserNeeded = new byte[2];
        // Stored before anything is sent, so parseTags sees this parameter even if the send then
        // fails.
        this.inventoryParameter = inventoryParameter;
        if(inventoryMode != null && inventoryMode.getMode() == InventoryModeEntity.MODE_EPC_RESERVED)
        {
            //the result is not used
            if(inventoryParameter != null)
            {
                inventoryParameter.getResultData();
            }
        }
        // Both bytes default to 0. A frequency-point request gives FF FE and a phase request gives
        // FF FF; phase is checked last, so asking for both sends FF FF.
        if (inventoryParameter != null && inventoryParameter.getResultData() != null) {
            if (inventoryParameter.getResultData().isNeedFrequencyPoint()) {
                //需要频点信息
                mEpcTidUserNeeded[0] = (byte) 0xFF;
                mEpcTidUserNeeded[1] = (byte) 0xFE;
            }
            if (inventoryParameter.getResultData().isNeedPhase()) {
                mEpcTidUserNeeded[0] = (byte) 0xFF;
                mEpcTidUserNeeded[1] = (byte) 0xFF;
            }
        }

        // With sendIndex at 0, the first poll resets it to 1.
        sendIndex = 0;
        sendCount = 0;

        LogUtility_qcom.myLogDebug(logTag, "startInventoryTag being");
        final byte[] btCmd = commandBuilder.setInventoryStartParamSendData(mEpcTidUserNeeded);

        int numTry = 0;
        try {
            // At most two sends, 200 ms apart; if both fail the method returns false without
            // starting the thread.
            for (numTry = 0; numTry < 2; numTry++) {
                //send the start command
                if (bluetoothData.send(btCmd)) {
                    break;
                } else {
                    if (numTry == 1) {
                        LogUtility_qcom.myLogDebug(logTag, "startInventoryTag fail");
                        this.inventorying = false;
                        return false;
                    }
                    Thread.sleep(200);
                }
            }
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        this.inventorying = true;
        // The thread is only created when a callback is already set.
        this.startInventoryThread();
        return true;
    }

    @Override
    public UHFTAGInfo readTagFromBuffer() {
        UHFTAGInfo tag = null;
        if (pendingTags != null && pendingTags.size() > 0) {
            tag = pendingTags.get(0);
            pendingTags.remove(0);
            return tag;
        }
        List<UHFTAGInfo> tags = readTagFromBufferList();
        pendingTags = tags;
        if (tags != null && tags.size() > 0) {
            tag = pendingTags.get(0);
            pendingTags.remove(0);
            return tag;
        }
        return null;
    }

    @Override
    public List<UHFTAGInfo> readTagFromBufferList_EpcTidUser() {
        return readTagFromBufferList();
    }

    @Override
    public List<UHFTAGInfo> readTagFromBufferList() {
        List<UHFTAGInfo> list = null;
        if (!cacheMode) {
            // For example, 0 after a start or 10001 after index 10000 both become 1.
            if (sendIndex <= 0 || sendIndex > maxSendIndex)
            {
                sendIndex = 1;
            }
            boolean isOk = false;
            //发送
            sendCount ++;
            if(LogUtility_qcom.isDebug()) {
                LogUtility_qcom.myLogDebug(logTag, "readTagFromBufferList sendIndex=" + sendIndex + " sendCountFlag=" + sendCount);
            }
            byte[] bytes = BleProtocolParser.getInstance6().buildParamFrame(sendIndex);
            bluetoothData.send(bytes);
            long osTime = SystemClock.uptimeMillis();
            int inventoryTime = 300;//ms
            CmdInfo deviceResponsePacket = null;

            // The loop keeps reading for the whole 300 ms, checking every 5 ms, unless a fresh
            // matching reply ends it early.
            while (SystemClock.uptimeMillis() - osTime < inventoryTime) {
                SystemClock.sleep(5);
                deviceResponsePacket = bluetoothData.getTagCmd();
                if (deviceResponsePacket == null) {
                    continue;
                }

                //227: tag data report
                if (deviceResponsePacket.cmd == 227 && BleUhfReader52.multiTagEnabled) {
                    //表示当前为多标签模式
                    cacheMode = true;
                }

                //获取到标签数据
                if (deviceResponsePacket.data != null && deviceResponsePacket.data.length >= 5) {
                    List<UHFTAGInfo> tags = parseTags(deviceResponsePacket, cacheMode);
                    // A packet is skipped when its first tag is marked invalidTag "true".
                    if (tags != null && tags.size() > 0 && !"true".equals(tags.get(0).getExtraData("invalidTag"))) {
                        if (list == null) {
                            list = new ArrayList<>();
                        }
                        list.addAll(tags);
                    }
                }

                //判断序号
                if (deviceResponsePacket.data != null && deviceResponsePacket.data.length >= 2) {
                    // Big-endian index from the first two data bytes: 0x01 and 0x2C give 300.
                    int tempIndex = ((deviceResponsePacket.data[0] & 0xFF) << 8) | (deviceResponsePacket.data[1] & 0xFF);
                    if (tempIndex == sendIndex) {
                        isOk = true;
                        // A match stamped after the send ends the wait. A match from before the
                        // send marks the poll done but keeps listening until the window closes.
                        if (deviceResponsePacket.timestamp > osTime) {
                            break;
                        }
                        if (LogUtility_qcom.isDebug()) {
                            LogUtility_qcom.myLogDebug(logTag, "readTagFromBufferList 上一次的缓存数据!");
                        }
                    } else {
                        if (LogUtility_qcom.isDebug()) {
                            LogUtility_qcom.myLogDebug(logTag, "readTagFromBufferList 发送和接收的数据索引不匹配 sendIndex=" + sendIndex + " 接收的索引:" + tempIndex);
                        }
                        continue;
                    }
                }
            }
            // Without a match the same index is resent on the next call. For example, index 7 sent
            // three times with no match reaches sendCount 3 and moves on to 8.
            if (isOk || sendCount >= 3)//接收到完整数据
            {
                sendIndex++;
                sendCount = 0;
            }

        } else {
            //缓存模式,直接获取数据
            CmdInfo deviceResponsePacket = bluetoothData.getTagCmd();
            //获取到标签数据
            if (deviceResponsePacket == null || deviceResponsePacket.data == null || deviceResponsePacket.data.length < 5) {
                return null;
            }
            // Only 227 packets are parsed; any other cmd returns null.
            if (deviceResponsePacket.cmd == 227) {
                list = parseTags(deviceResponsePacket, cacheMode);
                if (list != null && list.size() > 0 && !"true".equals(list.get(0).getExtraData("invalidTag"))) {
                    for (int i = 0; i < list.size(); i++) {
                        list.get(i).setExtraData("address", bluetoothData.getBluetoothDeviceAddress());
                    }
                } else {
                    list = null;
                }
            }
        }
        return list;
    }

    /**
     * 停止清点
     */
    @Override
    synchronized public boolean stopInventory() {
        // Not inventorying: returns true without sending a stop command.
        if (!isInventorying()) {
            LogUtility_qcom.myLogErr(logTag, "stopInventory() isInventorying()=false");
            return true;
        }

        LogUtility_qcom.myLogDebug(logTag, "stopInventory");
        int times = 5;
        // Up to 5 sends, each waiting up to 300 ms for any reply; since the flag is volatile, a
        // disconnect on another thread also ends the loop.
        for (int i = 0; i < times; i++) {
            byte[] btCmd = commandBuilder.getStopInventorySendData();
            CmdInfo rbtCmd = bluetoothData.sendAndReceive(btCmd, 300);
            if (rbtCmd != null) {
                SystemClock.sleep(100);
                break;
            }
            if (!inventorying) {
                break;
            }
        }
        // Cleared even when no reply came. The inventory thread keeps draining for about 2 s and
        // then idles until the next start.
        inventorying = false;
        LogUtility_qcom.myLogDebug(logTag, "stopInventory 准备停止线程!");

        return true;
    }

    @Override
    synchronized public boolean startLocation(Context mContext, String paramString, int paramInt1, int paramInt2, IUHFLocationCallback mLocationCallback) {
        // Sends no command; it only ends the inventory thread and reports success.
        stopInventoryThread();
        return true;
    }

    @Override
    public boolean startRadarLocation(Context mContext, String paramString, int paramInt1, int paramInt2, IUHFRadarLocationCallback mLocationCallback) {
        stopInventoryThread();
        return true;
    }

    /**
     * Clears pendingTags and tagQueue on every start, even when no callback is set. A running
     * thread is not woken but notices the restart within its 100 ms idle wait.
     */
    public synchronized void startInventoryThread() {
        pendingTags = null;
        tagQueue.clear();
        if (inventoryCallback == null) {
            return;
        }
        if (inventoryThread == null) {
            inventoryThread = new InventoryThread();
            inventoryThread.start();
        }
    }

    /**
     * 设置标签读取事件回调
     */
    @Override
    public void setInventoryCallback(IUHFInventoryCallback callback) {
        inventoryCallback = callback;
    }

    /**
     * 判断当前是否正在清点
     */
    @Override
    public boolean isInventorying() {
        return inventorying;
    }

    @Override
    public void getStatus(ConnectionStatus connectionStatus, Object device) {
        LogUtility_qcom.myLogDebug(logTag, "getStatus  status=" + connectionStatus);
        // CONNECTED needs nothing here; DISCONNECTED drops cache mode so the next connection
        // starts in polling mode, and ends the thread.
        if (connectionStatus == ConnectionStatus.CONNECTED) {
        } else if (connectionStatus == ConnectionStatus.DISCONNECTED) {
            inventorying = false;
            cacheMode = false;

            stopInventoryThread();
            return;
        }
    }

    @Override
    public boolean sendData(byte[] data)
    {
        // Passes the bytes unchanged to the link and returns its send result.
        return bluetoothData.send(data);
    }

    class InventoryThread extends Thread {
        boolean stopRequested = false;
        Object lock = new Object();
        long lastActivityTime = SystemClock.elapsedRealtime();

        @Override
        public void run() {
            LogUtility_qcom.myLogDebug(logTag, "start InventoryThread!");

            while (!stopRequested) {
                // Idle when not inventorying and nothing has been read for over 2000 ms; it then
                // waits in 100 ms steps without polling the reader.
                if (!isInventorying() && ((SystemClock.elapsedRealtime() - lastActivityTime) > 2000)) {
                    synchronized (lock) {
                        try {
                            lock.wait(100);
                        } catch (InterruptedException e) {

                        }
                        continue;
                    }
                }
                List<UHFTAGInfo> list = readTagFromBufferList();

                if (list == null || list.isEmpty()) {
                    try {
                        synchronized (lock) {
                            // Empty reads during inventory refresh lastActivityTime, so the 2 s
                            // idle countdown only starts after a stop.
                            if (isInventorying()) {
                                lastActivityTime = SystemClock.elapsedRealtime();
                                lock.wait(10);
                            } else {
                                lock.wait(200);
                            }

                        }
                    } catch (InterruptedException el) {
                        el.printStackTrace();
                    }
                    continue;
                }
                lastActivityTime = SystemClock.elapsedRealtime();
                // Callbacks run on this thread, in the order the tags were parsed.
                if (inventoryCallback != null) {
                    for (UHFTAGInfo info : list) {
                        inventoryCallback.callback(info);
                    }
                }

            }
            LogUtility_qcom.myLogDebug(logTag, "end InventoryThread!");
        }

        /**
         * stopRequested is read at the top of the loop, so an in-progress read of up to 300 ms
         * completes before the thread exits.
         */
        public void requestStop() {
            stopRequested = true;
            wakeUp();
        }

        public void wakeUp() {
            synchronized (lock) {
                lock.notifyAll();
            }
        }
    }

    /**
     * Affects tags parsed after this call; startInventoryTag also reads it at start time.
     */
    public void setInventoryMode(InventoryModeEntity mode) {
        inventoryMode = mode;
    }
}
