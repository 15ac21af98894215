/*
 * Runs UART UHF inventories for temperature tags and decodes each reported tag into an
 * UartTagTemperatureData. inventoryTemperatureTag refuses a disconnected or busy device, registers
 * UartInventoryCallback with the parent, then starts the inventory through UHFInventoryTempTag
 * with the given power. UartInventoryCallback splits the TID and user data into calibration and
 * raw fields, interpolates a temperature and passes the result to the listener set by setCallback.
 */
package com.rscja.custom;

import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.deviceapi.interfaces.IUHFInventoryCallback;
import com.rscja.team.qcom.deviceapi.UhfUartDevice;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.StringUtility;

import java.util.Locale;

public class UHFUartTemperatureTag extends UhfUartDevice {
    /**
     * Shared instance from getInstance4; volatile for the double-checked locking there.
     */
    public static volatile UHFUartTemperatureTag instance;

    public String logTag = "UHFUartTemperatureTag";
    public InventoryTemperatureTagCallback callback = null;
    public UartInventoryCallback inventoryCallback = new UartInventoryCallback();

    public UHFUartTemperatureTag() throws ConfigurationException {
        super();
    }

    /**
     * If the constructor throws ConfigurationException, the error is only printed, instance stays
     * null and null is returned, so the next call tries again.
     */
    public static UHFUartTemperatureTag getInstance4() {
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

    @Override
    public synchronized boolean stopInventory() {
        return super.stopInventory();
    }

    public synchronized boolean inventoryTemperatureTag(int power) {
        LogUtility_qcom.myLogDebug(logTag, "inventoryTemperatureTag! power=" + power);
        // Only DISCONNECTED is refused here; any other status goes on to the busy check.
        if (this.getConnectStatus() == ConnectionStatus.DISCONNECTED) {
            return false;
        } else if (this.isInventorying()) {
            LogUtility_qcom.myLogErr(this.logTag, "正在盘点中!");
            return false;
        } else {
            // The callback is registered before the start, so the first reported tags already
            // reach the decoder.
            super.setInventoryCallback(inventoryCallback);
            return UHFInventoryTempTag(power);
        }
    }

    public synchronized void setCallback(InventoryTemperatureTagCallback callback) {
        this.callback = callback;
    }

    public class UartInventoryCallback implements IUHFInventoryCallback {
        public UartInventoryCallback() {
        }

        @Override
        public void callback(UHFTAGInfo uhftagInfo) {
            // Reads the listener once into a local, so a concurrent setCallback(null) cannot clear
            // it between the null check and the call.
            InventoryTemperatureTagCallback cb = UHFUartTemperatureTag.this.callback;
            if (cb != null) {
                UartTagTemperatureData temperatureData = new UartTagTemperatureData();
                temperatureData.type = 1;
                temperatureData.epc = uhftagInfo.getEPC();
                temperatureData.rssi = uhftagInfo.getRssi();
                String tidAndUser = uhftagInfo.getTid() + uhftagInfo.getUser();
                // Uses the same 28-character layout as the BLE decoder; data of any other length
                // still reaches the listener, with only epc, rssi and type set.
                if (tidAndUser.length() == 28) {
                    temperatureData.dataHex = tidAndUser.substring(0, 16);
                    temperatureData.paramA = tidAndUser.substring(16, 20);
                    temperatureData.paramB = tidAndUser.substring(20, 24);
                    temperatureData.rawTemp = tidAndUser.substring(24, 28);

                    byte[] calibrationBytes = StringUtility.hexString2Bytes(temperatureData.dataHex);
                    byte[] rawTempBytes = StringUtility.hexString2Bytes(temperatureData.rawTemp);
                    // 48-bit calibration word from bytes 2 to 7: td1 from bits 36-47, t1 from
                    // 25-35, td2 from 13-24 and t2 from 2-12. Td is the unsigned 16-bit raw
                    // reading.
                    long p = (((long) (calibrationBytes[2] & 0xff)) << 40) | (((long) (calibrationBytes[3] & 0xff)) << 32) | (((long) (calibrationBytes[4] & 0xff)) << 24) | (((long) (calibrationBytes[5] & 0xff)) << 16) | (((long) (calibrationBytes[6] & 0xff)) << 8) | (calibrationBytes[7] & 0xff);
                    int td1 = ((int) (p >> 36)) & 0x0FFF;
                    int t1 = ((int) (p >> 25)) & 0x07FF;
                    int t2 = ((int) (p >> 2)) & 0x07FF;
                    int td2 = ((int) (p >> 13)) & 0x0FFF;
                    int Td = (((rawTempBytes[0] & 0xFF) << 8) | (rawTempBytes[1] & 0xFF));

                    // linear interpolation between the two calibration points read from the tag
                    float tt = ((float) (t2 - t1) / (td2 - td1)) * (Td - td1) + t1 - 800;
                    // Example: t1=900, t2=1200, td1=1500, td2=2100, Td=1700 gives
                    // 300/600*200+900-800 = 200, so the result is 20.0. When td2 equals td1, the
                    // float division yields infinity or NaN rather than throwing, and that value
                    // passes through the formatting below.
                    float realTemp = (float) (tt / 10.0);
                    // Locale.US keeps a dot as the decimal separator, which Float.valueOf needs to
                    // parse the two-decimal text back.
                    temperatureData.temperature = Float.valueOf(String.format(Locale.US, "%.2f", realTemp));
                }

                cb.callback(temperatureData);
            }
        }
    }

    /**
     * Listener for decoded UART tags, set through setCallback.
     */
    public interface InventoryTemperatureTagCallback {
        void callback(UartTagTemperatureData data);
    }

    /**
     * Holder for one decoded tag; the hex fields stay null and temperature stays 0 unless the
     * 28-character layout matched.
     */
    public static class UartTagTemperatureData {
        public String epc;
        public String dataHex;
        public String paramA;
        public String paramB;
        public String rawTemp;
        public String rssi;
        public int type;
        public float temperature;

        public UartTagTemperatureData() {
        }

        public String getEpc() {
            return this.epc;
        }

        public void setEpc(String epc) {
            this.epc = epc;
        }

        public String getDataHex() {
            return this.dataHex;
        }

        public void setDataHex(String dataHex) {
            this.dataHex = dataHex;
        }

        public String getParamA() {
            return this.paramA;
        }

        public void setParamA(String paramA) {
            this.paramA = paramA;
        }

        public String getParamB() {
            return this.paramB;
        }

        public void setParamB(String paramB) {
            this.paramB = paramB;
        }

        public String getRawTemp() {
            return this.rawTemp;
        }

        public void setRawTemp(String rawTemp) {
            this.rawTemp = rawTemp;
        }

        public String getRssi() {
            return this.rssi;
        }

        public void setRssi(String rssi) {
            this.rssi = rssi;
        }

        public int getType() {
            return this.type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public float getTemperature() {
            return this.temperature;
        }

        public void setTemperature(float temperature) {
            this.temperature = temperature;
        }
    }
}
