/*
 * Runs UHF inventories over BLE for tags that report a temperature, and turns each tag's TID and
 * user data into a temperature value. inventoryTemperatureTag checks the link and the mainboard,
 * packs the requested power into powerBytes, sets inventoryStarted and starts the active reader.
 * Tag reports come back through InventoryCallback, which decodes calibration and raw readings and
 * forwards a TagTemperatureData to the listener given to setCallback. stopInventory clears the
 * flag, so later starts send the ordinary command again.
 */
package com.rscja.custom;

import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.deviceapi.interfaces.IUHFInventoryCallback;
import com.rscja.team.qcom.ble.UhfBleReader;
import com.rscja.team.qcom.ble.UhfBleReader2;
import com.rscja.team.qcom.deviceapi.UhfBleDevice;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.StringUtility;

import java.util.Locale;

/**
 * BLE reader for temperature tags. It swaps in two reader subclasses whose start command depends
 * on inventoryStarted. While that flag is set, starting an inventory sends the start-inventory
 * command carrying powerBytes instead of the plain one.
 */
public class UHFTemperatureTag extends UhfBleDevice {
    /**
     * Shared instance built lazily by getInstance3; volatile so the double-checked locking there
     * publishes a fully constructed object to other threads.
     */
    public static volatile UHFTemperatureTag instance;
    public String logTag = "UHFTemperatureTag";
    /**
     * Transmit power as two big-endian bytes, filled by inventoryTemperatureTag and read by both
     * reader subclasses when they build the start command.
     */
    public byte[] powerBytes = new byte[2];
    /**
     * Listener for decoded tags; while it is null, InventoryCallback drops every report.
     */
    public InventoryTemperatureTagCallback callback = null;
    public InventoryCallback inventoryCallback = new InventoryCallback();
    /**
     * True from just before a power start in inventoryTemperatureTag until that start fails or
     * stopInventory runs; both reader subclasses read it to pick their start command.
     */
    public boolean inventoryStarted = false;

    /**
     * Creates the instance on the first call; the second null check inside the lock stops two
     * racing threads from each building one.
     */
    public static UHFTemperatureTag getInstance3() {
        if (instance == null) {
            synchronized (UHFTemperatureTag.class) {
                if (instance == null) {
                    instance = new UHFTemperatureTag();
                }
            }
        }
        return instance;
    }

    /**
     * Puts the temperature-aware reader subclasses into the inherited reader fields so that starts
     * through them honour inventoryStarted, makes rfidWithUHFBLEN51_qcom the active uhfBle by
     * default and hands it the shared bluetoothData link.
     */
    public UHFTemperatureTag() {
        rfidWithUHFBLEN52_qcom = new Ble52TagInventory();
        rfidWithUHFBLEN51_qcom = new Ble51TagInventory();
        this.uhfBle = rfidWithUHFBLEN51_qcom;
        rfidWithUHFBLEN51_qcom.setBluetoothData(bluetoothData);
    }

    /**
     * Installed as rfidWithUHFBLEN52_qcom; differs from Ble51TagInventory only in resetting
     * sendIndex and sendCount and in taking commands from the outer uhfProtocolParse.
     */
    public class Ble52TagInventory extends UhfBleReader2 {
        @Override
        public boolean startInventoryTag() {
            // A start while already inventorying counts as success and sends nothing.
            if (this.isInventorying()) {
                return true;
            } else {
                this.sendIndex = 0;
                this.sendCount = 0;
                LogUtility_qcom.myLogDebug(UHFTemperatureTag.this.logTag, "temp52 startInventoryTag being");
                byte[] data;
                if (UHFTemperatureTag.this.inventoryStarted) {
                    data = UHFTemperatureTag.this.uhfProtocolParse.setInventoryStartParamSendData(UHFTemperatureTag.this.powerBytes);
                } else {
                    data = UHFTemperatureTag.this.uhfProtocolParse.getStartInventoryTagSendData();
                }

                int reSendIndex = 0;

                // Sends at most twice: a first failed send waits 200 ms and retries, and a second
                // failure clears inventorying and returns false. After a successful send it waits
                // 100 ms, then leaves the loop.
                while (true) {
                    if (reSendIndex < 2) {
                        try {
                            if (!this.bluetoothData.send(data)) {
                                if (reSendIndex == 1) {
                                    LogUtility_qcom.myLogDebug(UHFTemperatureTag.this.logTag, "startInventoryTag fail");
                                    this.inventorying = false;
                                    return false;
                                }

                                Thread.sleep(200L);
                                ++reSendIndex;
                                continue;
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            // Restores the interrupt flag so callers further up still see the
                            // interruption.
                            Thread.currentThread().interrupt();
                            this.inventorying = false;
                            return false;
                        }
                    }

                    try {
                        Thread.sleep(100L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                // Marked as inventorying only after the command went out; the read thread then
                // collects tag reports.
                this.inventorying = true;
                this.startInventoryThread();
                return true;
            }
        }
    }

    /**
     * Installed as the default uhfBle; it uses the same two-attempt send as Ble52TagInventory, but
     * clears tagBuffer first and builds commands with its own commandBuilder.
     */
    public class Ble51TagInventory extends UhfBleReader {
        @Override
        public boolean startInventoryTag() {
            if (this.isInventorying()) {
                return true;
            } else {
                LogUtility_qcom.myLogDebug(UHFTemperatureTag.this.logTag, "temp51 startInventoryTag being");
                this.tagBuffer = null;
                byte[] data;
                if (UHFTemperatureTag.this.inventoryStarted) {
                    data = this.commandBuilder.setInventoryStartParamSendData(UHFTemperatureTag.this.powerBytes);
                } else {
                    data = this.commandBuilder.getStartInventoryTagSendData();
                }

                int reSendIndex = 0;

                while (true) {
                    if (reSendIndex < 2) {
                        try {
                            if (!this.bluetoothData.send(data)) {
                                if (reSendIndex == 1) {
                                    LogUtility_qcom.myLogDebug(UHFTemperatureTag.this.logTag, "startInventoryTag fail");
                                    this.inventorying = false;
                                    return false;
                                }

                                Thread.sleep(200L);
                                ++reSendIndex;
                                continue;
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            Thread.currentThread().interrupt();
                            this.inventorying = false;
                            return false;
                        }
                    }

                    try {
                        Thread.sleep(100L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                this.inventorying = true;
                this.startInventoryThread();
                return true;
            }
        }
    }

    /**
     * Clears inventoryStarted before stopping, so a later start through the readers sends the
     * plain command instead of one carrying old powerBytes.
     */
    @Override
    public synchronized boolean stopInventory() {
        inventoryStarted = false;
        return super.stopInventory();
    }

    /**
     * Returns false when not connected, when already inventorying, or when adapterBle or
     * getMainboardVersion fails three times in a row. The connection is rechecked before every
     * attempt, so a dropped link ends the retries at once.
     */
    public synchronized boolean inventoryTemperatureTag(int power) {
        QcomLogUtil.log("inventoryTemperatureTag! power=", power, this.logTag);
        if (this.connectionStatus != ConnectionStatus.CONNECTED) {
            return false;
        } else if (this.isInventorying()) {
            LogUtility_qcom.myLogErr(this.logTag, "正在盘点中!");
            return false;
        } else {
            for (int i = 0; i < 3; ++i) {
                if (this.connectionStatus != ConnectionStatus.CONNECTED) {
                    return false;
                }
                if (this.adapterBle()) {
                    for (int j = 0; j < 3; ++j) {
                        if (this.connectionStatus != ConnectionStatus.CONNECTED) {
                            return false;
                        }
                        if (this.getMainboardVersion()) {
                            // Power is scaled by 100 and split big-endian: power 30 becomes 3000 =
                            // 0x0BB8, so powerBytes is {0x0B, 0xB8}. Only the low 16 bits are
                            // kept, so values above 655 do not fit.
                            power *= 100;
                            int powerH = power >> 8 & 255;
                            int powerL = power & 255;
                            this.powerBytes[0] = (byte) powerH;
                            this.powerBytes[1] = (byte) powerL;
                            // The flag must be set before startInventoryTag so the reader builds
                            // the power command; it is cleared again when the start fails.
                            this.inventoryStarted = true;
                            // Routes the reader's tag reports into InventoryCallback for decoding.
                            this.uhfBle.setInventoryCallback(this.inventoryCallback);
                            boolean started = this.uhfBle.startInventoryTag();
                            if (!started) {
                                this.inventoryStarted = false;
                            }
                            return started;
                        }
                    }
                    LogUtility_qcom.myLogErr(this.logTag, "获取主板版本失败!");
                    return false;
                }
            }

            LogUtility_qcom.myLogErr(this.logTag, "获取蓝牙版本失败!");
            return false;
        }
    }

    public synchronized void setCallback(InventoryTemperatureTagCallback callback) {
        this.callback = callback;
    }

    /**
     * Turns each UHFTAGInfo into a TagTemperatureData with type 1, EPC and RSSI, and adds the
     * temperature fields when the TID and user data have the expected length.
     */
    public class InventoryCallback implements IUHFInventoryCallback {
        public InventoryCallback() {
        }

        @Override
        public void callback(UHFTAGInfo uhftagInfo) {
            if (UHFTemperatureTag.this.callback != null) {
                // Any exception from decoding or from the listener is caught and ignored, so it
                // does not propagate back to the reader that delivered the tag.
                try {
                    TagTemperatureData tagTemperatureData = new TagTemperatureData();
                    tagTemperatureData.type = 1;
                    tagTemperatureData.epc = uhftagInfo.getEPC();
                    tagTemperatureData.rssi = uhftagInfo.getRssi();
                    String TIDAndUserData = uhftagInfo.getTid() + uhftagInfo.getUser();
                    // TID plus user data must total 28 hex characters: 16 of calibration data, 4
                    // for paramA, 4 for paramB and 4 for the raw reading. Any other length still
                    // reaches the listener, with only epc, rssi and type set and temperature left
                    // at 0.
                    if (TIDAndUserData.length() == 28) {
                        tagTemperatureData.dataHex = TIDAndUserData.substring(0, 16);
                        tagTemperatureData.paramA = TIDAndUserData.substring(16, 20);
                        tagTemperatureData.paramB = TIDAndUserData.substring(20, 24);
                        tagTemperatureData.rawTemp = TIDAndUserData.substring(24, 28);

                        byte[] calibrationBytes;
                        byte[] rawTempBytes;
                        calibrationBytes = StringUtility.hexString2Bytes(tagTemperatureData.dataHex);
                        rawTempBytes = StringUtility.hexString2Bytes(tagTemperatureData.rawTemp);

                        // Packs calibration bytes 2 to 7 into a 48-bit value and cuts four fields
                        // from it: td1 from bits 36-47, t1 from 25-35, td2 from 13-24 and t2 from
                        // 2-12. Td is the raw reading as an unsigned 16-bit number.
                        long p = (((long) (calibrationBytes[2] & 0xff)) << 40) | (((long) (calibrationBytes[3] & 0xff)) << 32) | (((long) (calibrationBytes[4] & 0xff)) << 24) | (((long) (calibrationBytes[5] & 0xff)) << 16) | (((long) (calibrationBytes[6] & 0xff)) << 8) | (calibrationBytes[7] & 0xff);
                        int td1 = ((int) (p >> 36)) & 0x0FFF;
                        int t1 = ((int) (p >> 25)) & 0x07FF;
                        int t2 = ((int) (p >> 2)) & 0x07FF;
                        int td2 = ((int) (p >> 13)) & 0x0FFF;
                        int Td = (((rawTempBytes[0] & 0xFF) << 8) | (rawTempBytes[1] & 0xFF));
                        // Equal calibration readings would make the interpolation divide by zero,
                        // so such a tag is dropped without calling the listener.
                        if (td2 - td1 == 0) {
                            return;
                        }
                        // linear interpolation between the two calibration points read from the tag
                        float tt = ((float) (t2 - t1) / (td2 - td1)) * (Td - td1) + t1 - 800;
                        // Example: t1=1000, t2=1300, td1=2000, td2=2600, Td=2300 gives
                        // 300/600*300+1000-800 = 350, so the result is 35.0.
                        float realTemp = (float) (tt / 10.0);
                        // Rounds to two decimals through text; Locale.US keeps a dot as the
                        // decimal separator, which Float.valueOf needs in order to parse the text
                        // back.
                        tagTemperatureData.temperature = Float.valueOf(String.format(Locale.US, "%.2f", realTemp));
                    }

                    UHFTemperatureTag.this.callback.callback(tagTemperatureData);
                } catch (Exception e) {
                }

            }
        }
    }

    /**
     * Receives one TagTemperatureData for each tag report decoded by InventoryCallback.
     */
    public interface InventoryTemperatureTagCallback {
        void callback(TagTemperatureData data);
    }

    /**
     * Holder for one decoded tag; the hex fields and temperature are only filled when the tag
     * carried the 28-character layout.
     */
    public static class TagTemperatureData {
        public String epc;
        public String dataHex;
        public String paramA;
        public String paramB;
        public String rawTemp;
        public String rssi;
        public int type;
        public float temperature;

        public TagTemperatureData() {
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
