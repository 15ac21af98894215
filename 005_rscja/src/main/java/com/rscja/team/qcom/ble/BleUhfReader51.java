/*
 * Runs tag inventory on a UHF reader over the Bluetooth link handed to setBluetoothData.
 * startInventoryTag sends the start command, sets the inventorying flag and, if a callback is
 * already set, starts InventoryThread. That thread keeps calling readTagFromBufferList and passes
 * each tag to the callback. readTagFromBufferList begins in polling mode, sending a read request
 * and waiting up to 400 ms for a reply. After a 227 packet arrives while the static
 * BleUhfReader52.multiTagEnabled is set, it switches for good to cache mode, which only takes
 * whatever packet getTagCmd returns. A DISCONNECTED status clears both flags and ends the thread.
 */
package com.rscja.team.qcom.ble;

import android.content.Context;
import android.os.SystemClock;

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
import com.rscja.team.qcom.deviceapi.UhfProtocolParserQcom;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.StringUtility;

import java.util.List;

public class BleUhfReader51 extends BleReaderBase implements IUhfBle,ConnectionStatusCallback {

    private final String logTag = "RFIDWithUHFBLEN51";
    /**
     * Tags from the last list read that readTagFromBuffer has not handed out yet;
     * startInventoryTag drops them.
     */
    protected List<UHFTAGInfo> pendingTags = null;
    /**
     * Length of the polling window in readTagFromBufferList, measured on the uptime clock.
     */
    protected final int readTimeout = 400;//ms
    protected UhfProtocolParserQcom commandBuilder = new UhfProtocolParserQcom();
    protected final int waitTimeout = 1000;//ms
    protected boolean inventorying = false;
    private IUHFInventoryCallback inventoryCallback = null;
    private InventoryThread inventoryThread = null;
    /**
     * Set only inside readTagFromBufferList and cleared only by a DISCONNECTED status, so once on
     * it stays on for the rest of the connection.
     */
    private boolean cacheMode = false;
    /**
     * Per instance, so each reader uses the link passed to its own setBluetoothData.
     */
    protected IBluetoothData bluetoothData;

    /**
     * requestStop only signals the thread, which leaves after its current iteration; clearing the
     * field lets the next startInventoryThread create a fresh thread.
     */
    synchronized private void stopInventoryThread() {
        if (inventoryThread != null) {
            inventoryThread.requestStop();
            inventoryThread = null;
        }
    }

    public void setBluetoothData(IBluetoothData data) {
        bluetoothData = data;
    }

    @Override
    public List<UHFTAGInfo> readTagFromBufferList() {
        byte[] bytes = null;
        CmdInfo deviceResponsePacket = null;
        if (!cacheMode) {
            byte[] btCmd = commandBuilder.getReadTagSendData();
            bluetoothData.send(btCmd);
            long preTime = SystemClock.uptimeMillis();
            // Checks every 20 ms, about 20 times in 400 ms; the first non-null packet ends the
            // wait, whatever its cmd.
            while (SystemClock.uptimeMillis() - preTime < readTimeout) {
                deviceResponsePacket = bluetoothData.getTagCmd();
                if (deviceResponsePacket != null) {
                    bytes = deviceResponsePacket.data;
                    //227: tag data report
                    if (deviceResponsePacket.cmd == 227 && BleUhfReader52.multiTagEnabled) {
                        // Cache mode needs both a 227 reply and the static flag owned by
                        // BleUhfReader52, so one setting there governs readers of this class too.
                        cacheMode = true;
                    }
                    break;
                }

                SystemClock.sleep(20);
            }
        } else {
            //缓存模式,直接获取数据
            deviceResponsePacket = bluetoothData.getTagCmd();
            if(deviceResponsePacket != null)
            {
                bytes = deviceResponsePacket.data;
            }

        }

        // Covers a timeout (bytes still null) and packets under 5 bytes, which are treated as
        // carrying no tag.
        if (bytes == null || bytes.length < 5) {
            return null;
        }

        List<UHFTAGInfo> list = null;
        if (cacheMode) {
            // In cache mode packets with any other cmd are dropped and the result is null.
            if (deviceResponsePacket.cmd == 227) {
                //解析数据
                list = commandBuilder.parseTagListEpcTidUser(deviceResponsePacket,new TagInfoRule().setContainAnt(false));
            }

        } else {
            // An RSSI-capable link gets the full packet parsed, otherwise only the EPC is taken
            // from the raw bytes.
            if (bluetoothData.isSupportRssi()) {
                list = commandBuilder.parseTagListEpcTidUser(deviceResponsePacket,new TagInfoRule().setContainAnt(false));
            } else {
                list = commandBuilder.parseReadTagData_EPC(bytes);
            }

        }

        if(LogUtility_qcom.isDebug()) {
            LogUtility_qcom.myLogDebug(logTag, "readTagFromBufferList list.size=" + (list == null ? 0 : list.size()) + " 原始数据=" + StringUtility.bytesHexString(bytes, bytes.length));
        }

        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                // Each tag is stamped with the link's device address so callers can tell which
                // reader saw it.
                list.get(i).setExtraData("address", bluetoothData.getBluetoothDeviceAddress());
            }
        }
        return list;
    }

    @Override
    public List<UHFTAGInfo> readTagFromBufferList_EpcTidUser() {
        return readTagFromBufferList();
    }

    @Override
    public boolean startInventoryTag(InventoryParameter parameter) {
        LogUtility_qcom.myLogDebug(logTag, "startInventoryTag isInventorying=" + this.isInventorying());
        // A second start while running sends nothing and reports success.
        if (isInventorying()) {
            return true;
        }

        pendingTags = null;
        final byte[] btCmd = commandBuilder.getStartInventoryTagSendData();
        int numTry = 0;
        try {
            // At most two sends, 200 ms apart; if both fail the method returns false and no thread
            // is started.
            for (numTry = 0; numTry < 2; numTry++) {
                //send the start command
                if (bluetoothData.send(btCmd)) {
                    break;
                } else {
                    if (numTry == 1) {
                        LogUtility_qcom.myLogDebug(logTag, "startInventoryTag fail!");
                        this.inventorying = false;
                        return false;
                    }
                    Thread.sleep(200);
                }
            }
            // Short pause after a good send, before the thread begins polling.
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        this.inventorying = true;
        // Starts or wakes the thread only when a callback was set beforehand.
        this.startInventoryThread();
        LogUtility_qcom.myLogDebug(logTag, "startInventoryTag success!");
        return true;
    }

    @Override
    public boolean startInventoryTag() {
        return startInventoryTag(null);
    }

    @Override
    public boolean stopInventory() {
        // Up to 5 attempts, each waiting up to 300 ms for any reply, so about 1.5 s at worst; the
        // first reply ends the loop after a 100 ms pause.
        int times = 5;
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
        // Cleared even when no reply came, and the method always returns true; the inventory
        // thread is left running and drifts into idle.
        inventorying = false;

        return true;
    }

    @Override
    synchronized public UHFTAGInfo readTagFromBuffer() {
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
    public boolean isInventorying() {
        return inventorying;
    }

    class InventoryThread extends Thread {
        boolean stopRequested = false;
        Object lock = new Object();
        long lastActivityTime = SystemClock.elapsedRealtime();

        @Override
        public void run() {
            LogUtility_qcom.myLogDebug(logTag, "start InventoryThread!");
            while (!stopRequested) {
                // Idle state: not inventorying and no tags for over 2000 ms, so the thread only
                // waits in 100 ms steps and sends no reads.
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
                            // While inventorying, empty reads keep lastActivityTime fresh. The 2 s
                            // idle timer therefore only runs after a stop, and for about 2 s
                            // afterwards reads go on every 200 ms to drain leftover tags.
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
                // Callbacks run on this thread, one per tag, in list order.
                if (inventoryCallback != null) {
                    for (UHFTAGInfo info : list) {
                        inventoryCallback.callback(info);
                    }
                }
            }
            LogUtility_qcom.myLogDebug(logTag, "end InventoryThread!");
        }

        public void requestStop() {
            stopRequested = true;
            wakeUp();
        }

        /**
         * Cuts short any pending wait so a stop or restart is seen at once instead of after up to
         * 200 ms.
         */
        public void wakeUp() {
            synchronized (lock) {
                lock.notifyAll();
            }
        }
    }

    /**
     * Reuses a running thread by waking it from its idle wait; otherwise creates and starts one.
     */
    protected synchronized void startInventoryThread() {
        LogUtility_qcom.myLogDebug(logTag, "startInventoryThread  inventoryCallback=" + inventoryCallback);

        if (inventoryCallback == null) {
            return;
        }
        if (inventoryThread != null) {
            inventoryThread.wakeUp();
        }
        if (inventoryThread == null) {
            inventoryThread = new InventoryThread();
            inventoryThread.start();
        }
    }

    @Override
    public void setInventoryCallback(IUHFInventoryCallback callback) {
        LogUtility_qcom.myLogV(logTag, "setInventoryCallback inventoryCallback=" + callback);
        inventoryCallback = callback;
    }

    @Override
    public synchronized boolean startLocation(Context mContext, String paramString, int paramInt1, int paramInt2, IUHFLocationCallback mLocationCallback) {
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
     * CONNECTED needs nothing here; on DISCONNECTED the next connection starts again in polling
     * mode with no thread.
     */
    @Override
    public void getStatus(ConnectionStatus connectionStatus, Object device) {
        if (connectionStatus == ConnectionStatus.CONNECTED) {
        } else if (connectionStatus == ConnectionStatus.DISCONNECTED) {
            cacheMode = false;
            inventorying = false;
            stopInventoryThread();
        }
    }
}
