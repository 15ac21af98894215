/*
 * Singleton facade for sensor tags. It reads sensor code, calibration data, on-chip RSSI and
 * temperature code, writes calibration data, and runs the two sensor inventory commands along with
 * their matching receive calls. Every call is forwarded unchanged to a static delegate. The
 * constructor takes the UhfSensorReader instance on both the QCOM and MTK teams and registers it
 * with the base UART class, so inherited reader methods reach the same device. Received sensor
 * data comes back as TempTagInfo objects.
 */
package com.rscja.custom;

import com.rscja.CWDeviceInfo;
import com.rscja.custom.interfaces.IRFIDWithUHFJieCe;
import com.rscja.deviceapi.RFIDWithUHFUART;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.team.qcom.custom.UhfSensorReader;

/**
 * 传感器校准
 */
public class UHFSensorCalibrationAPI extends RFIDWithUHFUART implements IRFIDWithUHFJieCe {

    public static UHFSensorCalibrationAPI instance;
    public static IRFIDWithUHFJieCe delegate;

    //获取实例
    public static synchronized UHFSensorCalibrationAPI getInstance() {

        // A ConfigurationException is only printed, so getInstance then returns null and the next
        // call attempts construction again.
        if (instance == null) {
            synchronized (UHFSensorCalibrationAPI.class) {
                if (instance == null) {
                    try {
                        instance = new UHFSensorCalibrationAPI();
                    } catch (ConfigurationException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return instance;
    }

    public UHFSensorCalibrationAPI() throws ConfigurationException {
        // On a team that is neither QCOM nor MTK, delegate is not assigned here and keeps whatever
        // value the static already held, and that value is still registered below.
        if (CWDeviceInfo.getDeviceInfo().getTeam() == CWDeviceInfo.TEAM_QCOM) {
            delegate = UhfSensorReader.getInstance6();
        } else if (CWDeviceInfo.getDeviceInfo().getTeam() == CWDeviceInfo.TEAM_MTK) {
            delegate = UhfSensorReader.getInstance6();
        }
        setIUHFOfAndroidUart(delegate);
    }


    //读取芯片传感器代码 Read the sensor code on the chip
    @Override
    public String readSensorCode(String epc, int pwd, int power) {
        // This and the other read methods pass epc, pwd and power through unchanged; the returned
        // String, including any null on failure, is the delegate's own result.
        return delegate.readSensorCode(epc, pwd, power);
    }

    //读取校准数据 Reading calibration data
    @Override
    public String readCalibrationData(String epc, int pwd, int power) {
        return delegate.readCalibrationData(epc, pwd, power);
    }

    //读ONCHIP-RSSI Read ONCHIP-RSSI
    @Override
    public String readOnChipRSSI(String epc, int pwd, int power) {
        return delegate.readOnChipRSSI(epc, pwd, power);
    }

    //读温度代码 Read the temperature code
    @Override
    public String readTempertureCode(String epc, int pwd, int power) {
        return delegate.readTempertureCode(epc, pwd, power);
    }

    //读芯片RSSI和温度代码 Read chip RSSI and temperature code
    @Override
    public String readOnChipRSSIAndTempCode(String epc, int pwd, int power) {
        return delegate.readOnChipRSSIAndTempCode(epc, pwd, power);
    }



    //标签盘存 Sensor tag inventory
    @Override
    public boolean inventoryTempTag(int pwd, int power) {
        // The returned boolean reports only whether the command was accepted; tag data is fetched
        // separately through uhfGetTempTagReceived.
        return delegate.inventoryTempTag(pwd, power);
    }

    //读取传感器标签数据 Read sensor tag data
    @Override
    public TempTagInfo uhfGetTempTagReceived() {
        return delegate.uhfGetTempTagReceived();
    }


    //写入校准数据 writing calibration data
    @Override
    public boolean writeCalibrationData(String epc, int pwd, int power, String data) {
        // The data String is forwarded as given; no length or format check happens here before the
        // write.
        return delegate.writeCalibrationData(epc, pwd, power, data);
    }

    //传感器RSSI盘点命令
    @Override
    public boolean inventoryTempTag_OnChipRSSI_TempeCode(int pwd, int power) {
        // This inventory variant pairs with uhfGetTempTagReceived_OnChipRSSI_TempeCode, not with
        // the plain receive method.
        return delegate.inventoryTempTag_OnChipRSSI_TempeCode(pwd, power);
    }

    //传感器RSSI读取传感器标签数据
    @Override
    public TempTagInfo uhfGetTempTagReceived_OnChipRSSI_TempeCode(){
        return delegate.uhfGetTempTagReceived_OnChipRSSI_TempeCode();
    }









    // 传感器标签数据类
    public static class TempTagInfo {
        public String tid;           // 芯片TID
        public String sensorCode;     // 传感器代码
        public String temperatureCode; // 温度代码
        public String rssiCode;       // RSSI代码
        public String calibrationData; // 校准数据
        /**
         * Being an int, rssi defaults to 0 when unset, so a 0 reading cannot be told apart from a
         * missing one.
         */
        public int rssi;
        public String epc;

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

        public String getSensorCode() {
            return sensorCode;
        }

        public void setSensorCode(String sensorCode) {
            this.sensorCode = sensorCode;
        }

        public String getTemperatureCode() {
            return temperatureCode;
        }

        public void setTemperatureCode(String temperatureCode) {
            this.temperatureCode = temperatureCode;
        }

        public String getRssiCode() {
            return rssiCode;
        }

        public void setRssiCode(String rssiCode) {
            this.rssiCode = rssiCode;
        }

        public String getCalibrationData() {
            return calibrationData;
        }

        public void setCalibrationData(String calibrationData) {
            this.calibrationData = calibrationData;
        }

        public int getRssi() {
            return rssi;
        }

        public void setRssi(int rssi) {
            this.rssi = rssi;
        }
    }
}
