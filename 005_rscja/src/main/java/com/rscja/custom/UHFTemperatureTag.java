/*
 * Reads temperature-sensing UHF tags through a Bluetooth reader that has either of two baseband
 * variants. inventoryTemperatureTag checks the connection and confirms the Bluetooth and mainboard
 * versions. It then packs the power into temperatureParams, sets temperatureMode and starts
 * inventory on the active reader. Both inner reader classes read that flag to choose between the
 * temperature start command and the plain one. Each tag reaches TemperatureInventoryCallback,
 * which turns TID calibration fields and a sensor word into a temperature and passes a
 * TemperatureReading to the caller's callback.
 */
package com.rscja.custom;

import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.deviceapi.interfaces.IUHFInventoryCallback;
import com.rscja.team.qcom.ble.BleUhfReader51;
import com.rscja.team.qcom.ble.BleUhfReader52;
import com.rscja.team.qcom.deviceapi.UhfBleDevice;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.StringUtility;

import java.util.Locale;

/**
 * 功能描述：UHF标签温度读取
 */

public class UHFTemperatureTag extends UhfBleDevice {
    private String logTag = "UHFTemperatureTag";//类标签
    /**
     * Single shared instance handed out by getInstance2; the constructor is private.
     */
    private static volatile UHFTemperatureTag instance;
    /**
     * Transmit power as two bytes, high byte first, filled by inventoryTemperatureTag and sent
     * with the temperature start command.
     */
    private byte[] temperatureParams = new byte[2];
    private InventoryTemperatureTagCallback callback = null;
    private TemperatureInventoryCallback inventoryCallback = new TemperatureInventoryCallback();
    /**
     * Shared by inventoryTemperatureTag, stopInventory and the start overrides of both inner
     * readers.
     */
    private boolean temperatureMode = false;

    /**
     * 获取实例对象
     */
    public static UHFTemperatureTag getInstance2() {
        // This is double-checked lazy creation. The field is volatile.
        if (instance == null) {
            synchronized (UHFTemperatureTag.class) {
                if (instance == null) {
                    instance = new UHFTemperatureTag();
                }
            }
        }
        return instance;
    }

    private UHFTemperatureTag() {
        // Both baseband readers are created here, with 5.1 as the active one. Only the 5.1 reader
        // is given the Bluetooth data channel in this constructor.
        rfidWithUHFBLEN52_qcom = new BleTemp52Inventory();
        rfidWithUHFBLEN51_qcom = new BleTemp51Inventory();
        uhfBle = rfidWithUHFBLEN51_qcom;
        rfidWithUHFBLEN51_qcom.setBluetoothData(bluetoothData);
    }

    public class BleTemp51Inventory extends BleUhfReader51 {//基带5.1
        @Override
        public boolean startInventoryTag() {
            // Returns true at once if inventory is already running, so the start command is not
            // sent twice.
            if (isInventorying()) {
                return true;
            }
            LogUtility_qcom.myLogDebug(logTag, "temp51 startInventoryTag being");
            // Discards any data held from an earlier run before the new start command goes out.
            receiveBuffer = null;
            byte[] sendData = null;
            if (temperatureMode) {
                sendData = commandBuilder.getStartInventoryTempTagSendData(temperatureParams);
            } else {
                sendData = commandBuilder.getStartInventoryTagSendData();
            }
            // The send is tried at most twice, with a 200 ms pause between tries. After a
            // successful send it waits 100 ms. If that wait is interrupted, the loop still falls
            // through and reports success.
            for (int i = 0; i < 2; i++) {
                if (bluetoothData.send(sendData)) {
                    try {
                        Thread.sleep(100);
                        break;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                    }
                } else {
                    if (i != 1) {
                        try {
                            Thread.sleep(200);
                            continue;
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            Thread.currentThread().interrupt();
                            inventorying = false;
                            return false;
                        }
                    } else {
                        LogUtility_qcom.myLogDebug(logTag, "startInventoryTag fail");
                        inventorying = false;
                        return false;
                    }
                }
            }
            // Inventory is marked running only after a send succeeded, and only then is the
            // polling thread started.
            inventorying = true;
            startInventoryThread();
            return true;
        }
    }

    public class BleTemp52Inventory extends BleUhfReader52 {//基带5.2
        @Override
        public boolean startInventoryTag() {
            // Follows the same flow as the 5.1 reader, with the same two tries and pauses. Here
            // the send counters are reset to 0 instead of clearing a receive buffer, and the
            // command comes from uhfProtocolParse.
            if (isInventorying()) return true;
            sendIndex = 0;
            sendCount = 0;
            LogUtility_qcom.myLogDebug(logTag, "temp52 startInventoryTag being");
            byte[] sendData = null;
            if (temperatureMode) {
                sendData = uhfProtocolParse.getStartInventoryTempTagSendData(temperatureParams);
            } else {
                sendData = uhfProtocolParse.getStartInventoryTagSendData();
            }
            for (int i = 0; i < 2; i++) {
                if (bluetoothData.send(sendData)) {
                    try {
                        Thread.sleep(100);
                        break;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                    }
                } else {
                    if (i != 1) {
                        try {
                            Thread.sleep(200);
                            continue;
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            Thread.currentThread().interrupt();
                            inventorying = false;
                            return false;
                        }
                    } else {
                        LogUtility_qcom.myLogDebug(logTag, "startInventoryTag fail");
                        inventorying = false;
                        return false;
                    }
                }
            }
            inventorying = true;
            startInventoryThread();
            return true;
        }
    }

    /**
     * 停止盘点
     *
     * @return 成功true, 失败false
     */
    @Override
    public synchronized boolean stopInventory() {
        // Clearing the flag means a later startInventoryTag sends the ordinary start command
        // unless inventoryTemperatureTag sets the flag again.
        temperatureMode = false;
        return super.stopInventory();
    }

    /**
     * 设为返回温度模式。标签需用UCODE9标签
     *
     * @param power 发射功率
     */
    public synchronized boolean inventoryTemperatureTag(int power) {
        LogUtility_qcom.myLogDebug(logTag, "inventoryTemperatureTag! power=" + power);
        // Fails at once unless connected, and refuses to start while an inventory is already
        // running.
        if (connectionStatus != ConnectionStatus.CONNECTED) {
            return false;
        }
        if (isInventorying()) {
            LogUtility_qcom.myLogErr(logTag, "正在盘点中!");
            return false;
        }
        //获取版本
        boolean isGetBleVersion = false;
        // Each version query gets up to three tries, and the connection is rechecked before every
        // try. If either query never succeeds, the call fails without starting inventory.
        for (int i = 0; i < 3; i++) {
            if (connectionStatus != ConnectionStatus.CONNECTED) {
                return false;
            }
            boolean ret = adapterBle();
            if (ret) {
                isGetBleVersion = true;
                break;
            }
        }
        if (!isGetBleVersion) {
            LogUtility_qcom.myLogErr(logTag, "获取蓝牙版本失败!");
            return false;
        }
        //获取主板版本
        boolean isGetMainboardVersion = false;
        for (int i = 0; i < 3; i++) {
            if (connectionStatus != ConnectionStatus.CONNECTED) {
                return false;
            }
            boolean ret = getMainboardVersion();
            if (ret) {
                isGetMainboardVersion = true;
                break;
            }
        }
        if (!isGetMainboardVersion) {
            LogUtility_qcom.myLogErr(logTag, "获取主板版本失败!");
            return false;
        }
        // Power is scaled by 100 and split into two bytes. For example, power 30 gives 3000 =
        // 0x0BB8, so temperatureParams becomes {0x0B, 0xB8}. Only the low 16 bits of the scaled
        // value are kept, so powers above 655 wrap.
        power *= 100;
        int high = (power >> 8) & 0xFF;
        int low = power & 0xFF;
        temperatureParams[0] = (byte) high;
        temperatureParams[1] = (byte) low;
        temperatureMode = true;
        // The internal decoder is installed on the active reader before starting, so every tag
        // found passes through it.
        uhfBle.setInventoryCallback(inventoryCallback);
        return uhfBle.startInventoryTag();
    }

    /**
     * 设置温度读取回调
     */
    public synchronized void setCallback(InventoryTemperatureTagCallback callback) {
        this.callback = callback;
    }

    /**
     * 回调
     */
    public interface InventoryTemperatureTagCallback {
        void callback(TemperatureReading tagReading);
    }

    private class TemperatureInventoryCallback implements IUHFInventoryCallback {
        @Override
        public void callback(UHFTAGInfo tagInfo) {
            // Tags are turned into readings only while a caller callback is set; otherwise they
            // are dropped.
            if (callback != null) {
                try {
                    TemperatureReading temperatureReading = new TemperatureReading();
                    temperatureReading.setMode(1);
                    temperatureReading.setEpc(tagInfo.getEPC());
                    temperatureReading.setRssi(tagInfo.getRssi());
                    // TID and user data are joined, and only a total of 28 hex characters is
                    // decoded: 16 for the TID, then sensor words A, B and C of 4 characters each.
                    // Other lengths still deliver the reading with EPC and RSSI only.
                    String allWord = tagInfo.getTid() + tagInfo.getUser();
                    // 解析温度值
                    if (allWord.length() == (16 + 12)) {
                        // 温度计算公式
                        temperatureReading.setTid(allWord.substring(0, 16));
                        temperatureReading.setSensorA(allWord.substring(16, 20));
                        temperatureReading.setSensorB(allWord.substring(20, 24));
                        temperatureReading.setSensorC(allWord.substring(24, 28));
                        // TID bytes 2 to 7 form a 48-bit number. sfs is its bits 36-47, sat25 bits
                        // 25-35, sbt25 bits 13-24 and mj_sc_f bits 2-12.
                        byte[] tidLow6Bytes = StringUtility.hexString2Bytes(temperatureReading.getTid());
                        long tidNum = ((long) (tidLow6Bytes[2] & 0xFF) << 40) | ((long) (tidLow6Bytes[3] & 0xFF) << 32)
                                | ((long) (tidLow6Bytes[4] & 0xFF) << 24) | ((long) (tidLow6Bytes[5] & 0xFF) << 16)
                                | ((long) (tidLow6Bytes[6] & 0xFF) << 8) | (long) (tidLow6Bytes[7] & 0xFF);
                        int sfs = (int) ((tidNum >> 36) & 0xFFF);
                        int sat25 = (int) ((tidNum >> 25) & 0x7FF);
                        int sbt25 = (int) ((tidNum >> 13) & 0xFFF);
                        int mj_sc_f = (int) ((tidNum >> 2) & 0x7FF);

                        byte[] scb = StringUtility.hexString2Bytes(temperatureReading.getSensorC());
                        // Sensor word C, read as a big-endian 16-bit value, is the raw reading fed
                        // to the formula.
                        int scw = ((scb[0] & 0xFF) << 8) | (scb[1] & 0xFF);
                        sbt25 = sbt25 - sfs;
                        // When sbt25 equals sfs the divisor would be zero, so the method returns
                        // and no reading is delivered for this tag.
                        if(sbt25 == 0) {
                            return;
                        }
                        // This is integer arithmetic; the multiply is done before the division
                        // so the ratio is not truncated to zero.
                        int temp = (mj_sc_f - sat25) * (scw - sfs) / sbt25 + sat25 - 800;
                        // Formatting with Locale.US to two decimals keeps a dot as the separator,
                        // so Float.valueOf can parse it back.
                        String temp1 = String.format(Locale.US, "%.2f", temp / 10.0F);
                        temperatureReading.setTemperature(Float.valueOf(temp1));
                    }
                    // Exceptions from decoding or from the caller's callback are caught below and
                    // ignored, which drops that reading.
                    callback.callback(temperatureReading);
                } catch (Exception e) {
                    // 标签数据异常时忽略
                }
            }
        }
    }

    /**
     * 温度读取回调实体
     */
    public static class TemperatureReading {
        private int mode;
        private String epc;
        private String tid;
        private String sensorA;
        private String sensorB;
        private String sensorC;
        private String rssi;
        private float temperature;

        public String getEpc() {
            return epc;
        }

        public void setEpc(String epc) {
            this.epc = epc;
        }

        public String getTid() {
            return tid;
        }

        public void setTid(String tid) {
            this.tid = tid;
        }

        public String getSensorA() {
            return sensorA;
        }

        public void setSensorA(String sensorA) {
            this.sensorA = sensorA;
        }

        public String getSensorB() {
            return sensorB;
        }

        public void setSensorB(String sensorB) {
            this.sensorB = sensorB;
        }

        public String getSensorC() {
            return sensorC;
        }

        public void setSensorC(String sensorC) {
            this.sensorC = sensorC;
        }

        public String getRssi() {
            return rssi;
        }

        public void setRssi(String rssi) {
            this.rssi = rssi;
        }

        public int getMode() {
            return mode;
        }

        public void setMode(int mode) {
            this.mode = mode;
        }

        public float getTemperature() {
            return temperature;
        }

        public void setTemperature(float temperature) {
            this.temperature = temperature;
        }
    }
}
