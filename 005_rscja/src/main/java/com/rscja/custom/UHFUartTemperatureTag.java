/*
 * Reads temperature-sensing UHF tags through a serial-port reader. inventoryTemperatureTag checks
 * the connection and that no inventory is running. It then installs UartInventoryCallback on the
 * parent and starts the parent's temperature inventory with the given power. Each tag is decoded
 * from TID calibration fields and a sensor word into an UartTemperatureReading, which is passed to
 * the callback set by setCallback.
 */
package com.rscja.custom;

import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.deviceapi.interfaces.IUHFInventoryCallback;
import com.rscja.team.qcom.deviceapi.UHFUartDevice;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.StringUtility;

import java.util.Locale;

/**
 * 功能描述：串口设备的UHF标签温度读取
 */
public class UHFUartTemperatureTag extends UHFUartDevice {
    private String logTag = "UHFUartTemperatureTag";//类标签
    /**
     * Created lazily by getInstance3. If construction throws, it stays null, that call returns
     * null and a later call tries again.
     */
    private static UHFUartTemperatureTag instance;
    private InventoryTemperatureTagCallback callback = null;
    private UartInventoryCallback inventoryCallback = new UartInventoryCallback();

    /**
     * 获取实例对象
     */
    public static UHFUartTemperatureTag getInstance3() {
        if (instance == null) {
            synchronized (UHFUartTemperatureTag.class) {
                if (instance == null) {
                    try {
                        instance = new UHFUartTemperatureTag();
                    } catch (ConfigurationException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return instance;
    }

    protected UHFUartTemperatureTag() throws ConfigurationException {
        super();
    }

    /**
     * 停止盘点
     *
     * @return 成功true, 失败false
     */
    @Override
    public synchronized boolean stopInventory() {
        return super.stopInventory();
    }

    /**
     * 设为返回温度模式。标签需用UCODE9标签
     *
     * @param power 发射功率
     */
    public synchronized boolean inventoryTemperatureTag(int power) {
        LogUtility_qcom.myLogDebug(logTag, "inventoryTemperatureTag! power=" + power);
        // Only a DISCONNECTED status stops the call here; any other status goes on to start
        // inventory.
        if (getConnectStatus() == ConnectionStatus.DISCONNECTED) {
            return false;
        }
        if (isInventorying()) {
            LogUtility_qcom.myLogErr(logTag, "正在盘点中!");
            return false;
        }
        // The decoder is registered on the parent before the start, so the first tags found
        // already pass through it.
        super.setInventoryCallback(inventoryCallback);
        return UHFInventoryTempTag(power);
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
        void callback(UartTemperatureReading tagReading);
    }

    private class UartInventoryCallback implements IUHFInventoryCallback {
        @Override
        public void callback(UHFTAGInfo tagInfo) {
            // The field is read once into a local, so a concurrent setCallback(null) between the
            // check and the call cannot cause a null dereference.
            InventoryTemperatureTagCallback cb = callback;
            if (cb != null) {
                UartTemperatureReading temperatureReading = new UartTemperatureReading();
                temperatureReading.setMode(1);
                temperatureReading.setEpc(tagInfo.getEPC());
                temperatureReading.setRssi(tagInfo.getRssi());
                String allWord = tagInfo.getTid() + tagInfo.getUser();
                // 解析温度值
                if (allWord.length() == (16 + 12)) {
                    temperatureReading.setTid(allWord.substring(0, 16));
                    temperatureReading.setSensorA(allWord.substring(16, 20));
                    temperatureReading.setSensorB(allWord.substring(20, 24));
                    temperatureReading.setSensorC(allWord.substring(24, 28));
                    byte[] tidLow6Bytes = StringUtility.hexString2Bytes(temperatureReading.getTid());
                    // TID bytes 2 to 7 form a 48-bit number. sfs, sat25, sbt25 and mj_sc_f are its
                    // bits 36-47, 25-35, 13-24 and 2-12.
                    long tidNum = ((long) (tidLow6Bytes[2] & 0xFF) << 40) | ((long) (tidLow6Bytes[3] & 0xFF) << 32)
                            | ((long) (tidLow6Bytes[4] & 0xFF) << 24) | ((long) (tidLow6Bytes[5] & 0xFF) << 16)
                            | ((long) (tidLow6Bytes[6] & 0xFF) << 8) | (long) (tidLow6Bytes[7] & 0xFF);
                    int sfs = (int) ((tidNum >> 36) & 0xFFF);
                    int sat25 = (int) ((tidNum >> 25) & 0x7FF);
                    int sbt25 = (int) ((tidNum >> 13) & 0xFFF);
                    int mj_sc_f = (int) ((tidNum >> 2) & 0x7FF);

                    byte[] scb = StringUtility.hexString2Bytes(temperatureReading.getSensorC());
                    int scw = ((scb[0] & 0xFF) << 8) | (scb[1] & 0xFF);
                    // If sbt25 equals sfs, the temperature is left unset for this reading.
                    if (sbt25 != sfs) {
                        // Float arithmetic divides first without truncation. With sfs 100, sat25
                        // 1000, sbt25 300, mj_sc_f 1100 and scw 300: (100 / 200) * 200 + 1000 -
                        // 800 = 300, which gives 30.00 after dividing by 10.
                        float temp = (float) (mj_sc_f - sat25) / (sbt25 - sfs) * (scw - sfs) + sat25 - 800;
                        String temp1 = String.format(Locale.US, "%.2f", temp / 10.0F);
                        temperatureReading.setTemperature(Float.valueOf(temp1));
                    }
                }
                // Unlike the Bluetooth variant, the reading is delivered even when decoding was
                // skipped, and exceptions are not caught here.
                cb.callback(temperatureReading);
            }
        }
    }

    /**
     * 温度读取回调实体
     */
    public static class UartTemperatureReading {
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
