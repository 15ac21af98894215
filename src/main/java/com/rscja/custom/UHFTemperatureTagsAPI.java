package com.rscja.custom;

import com.rscja.CWDeviceInfo;
import com.rscja.custom.interfaces.IUHFTemperatureTagsAPI;
import com.rscja.deviceapi.RFIDWithUHFUART;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.deviceapi.interfaces.IRFIDWithUHFA4;
import com.rscja.deviceapi.interfaces.IUHFOfAndroidUart;
import com.rscja.team.mtk.custom.UHFTemperatureTagsAPI_mtk;
import com.rscja.team.qcom.custom.QcomUhfTemperatureApi;

import java.util.List;

/**
 * Facade that forwards every temperature-tag call to a platform delegate chosen once at
 * construction.
 */
public class UHFTemperatureTagsAPI extends RFIDWithUHFUART implements IUHFTemperatureTagsAPI {
    /**
     * Returns null when construction throws ConfigurationException. The next call then tries again
     * because instance is still null.
     */
    public static synchronized UHFTemperatureTagsAPI getInstance(){
        if(instance == null){
            synchronized (UHFTemperatureTagsAPI.class){
                if(instance == null){
                    try {
                        instance = new UHFTemperatureTagsAPI();
                    } catch (ConfigurationException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return instance;
    }
    /**
     * Shared instance; assigned only by getInstance.
     */
    public static UHFTemperatureTagsAPI instance;

    public IUHFTemperatureTagsAPI delegate;
    public UHFTemperatureTagsAPI() throws ConfigurationException {
        // Team 2 selects the qcom delegate and team 1 the mtk one. Any other value leaves delegate
        // null, and every forwarding method below then throws NullPointerException.
        if (CWDeviceInfo.getDeviceInfo().getTeam() == 2) {
            delegate = QcomUhfTemperatureApi.getInstance();
            // The delegate is handed to the inherited UART base only when it implements
            // IUHFOfAndroidUart.
            if (delegate instanceof IUHFOfAndroidUart)
                setIUHFOfAndroidUart((IUHFOfAndroidUart) delegate);
        }else if(CWDeviceInfo.getDeviceInfo().getTeam() == 1){
            delegate = UHFTemperatureTagsAPI_mtk.getInstance();
            if (delegate instanceof IUHFOfAndroidUart)
                setIUHFOfAndroidUart((IUHFOfAndroidUart) delegate);
        }
    }

    /**
     * Returns the delegate only when it implements IRFIDWithUHFA4; otherwise returns null,
     * including when no delegate was chosen.
     */
    public IRFIDWithUHFA4 getUhfA4Device() {
        if(delegate != null && delegate instanceof IRFIDWithUHFA4){
            return (IRFIDWithUHFA4)delegate;
        }
        return null;
    }

    /**
     * Every override from here on passes its arguments and result through unchanged, with no check
     * of delegate.
     */
    @Override
    public boolean initRegFile(int power, int antInvCount, int workMode, String wr) {
        return delegate.initRegFile(power, antInvCount, workMode, wr);
    }

    @Override
    public boolean readTagTemp(int sourcePwr, int targetPwr, int amplitudeing, String wrPowerOnPeriod, float[] args) {
        return delegate.readTagTemp(sourcePwr, targetPwr, amplitudeing, wrPowerOnPeriod, args);
    }

    @Override
    public boolean startLogging(float minTemperature, float maxTemperature, int minsPeriod, int maxsPeriod) {
        return delegate.startLogging(minTemperature, maxTemperature, minsPeriod, maxsPeriod);
    }

    @Override
    public boolean startLogging(int timeBaseTemperature, int timeBaseTemperature2, int numberOfTemperarures, String temperatures, float minTemperature, float maxTemperature, int minsPeriod, int maxsPeriod) {
        return delegate.startLogging(timeBaseTemperature, timeBaseTemperature2, numberOfTemperarures, temperatures, minTemperature, maxTemperature, minsPeriod, maxsPeriod);
    }

    @Override
    public boolean stopLogging(String wrPowerOnPeriod) {
        return delegate.stopLogging(wrPowerOnPeriod);
    }

    @Override
    public boolean stopLogging(int timeBaseTemperature, int timeBaseTemperature2, int numberOfTemperarures, String wrPowerOnPeriod, String oneSpotTemp) {
        return delegate.stopLogging(timeBaseTemperature, timeBaseTemperature2, numberOfTemperarures, wrPowerOnPeriod, oneSpotTemp);
    }

    @Override
    public List<TagState> checkTagState() {
        return delegate.checkTagState();
    }

    @Override
    public List<TagState> checkTagState(int timeBaseTemperature, int timeBaseTemperature2, int numberOfTemperarures, String wrPowerOnPeriod) {
        return delegate.checkTagState(timeBaseTemperature, timeBaseTemperature2, numberOfTemperarures, wrPowerOnPeriod);
    }

    @Override
    public boolean setEPCAndTemperatureMode() {
        return delegate.setEPCAndTemperatureMode();
    }

    @Override
    public void setInventoryCallback(IUHFInventoryTempCallback callback) {
        delegate.setInventoryCallback(callback);
    }

    @Override
    public TemperatureResult readMultipleTemperature(int curTemperatures, int ratioTemperatures, int oneSpotTemperatures, String samplingFrequencyS, int numberOfTemperarures, int wdpRate) {
        return delegate.readMultipleTemperature(curTemperatures, ratioTemperatures, oneSpotTemperatures, samplingFrequencyS, numberOfTemperarures, wdpRate);
    }

    @Override
    public TemperatureResult readMultipleTemperature(int curTemperatures, int ratioTemperatures) {
        return delegate.readMultipleTemperature(curTemperatures, ratioTemperatures);
    }

    @Override
    public boolean readTagVoltage(int curTemperatures, int ratioTemperatures, int oneSpotTemperatures, String samplingFrequencyS, float[] vb) {
        return delegate.readTagVoltage(curTemperatures, ratioTemperatures, oneSpotTemperatures, samplingFrequencyS, vb);
    }

    @Override
    public boolean readTagVoltage(float []vb) {
        return delegate.readTagVoltage(vb);
    }


    /**
     * Tag condition reported by checkTagState.
     */
    public enum TagState {
        /**
         * 电池电压高
         */
        BATTERY_VOLTAGE_HIGH,
        /**
         * 光强高
         */
        LIGHT_INTENSITY_HIGH,
        /**
         * 温度过程中断
         */
        TEMPERATURE_PROCESS_INTERRUPTED,
        /**
         * 正在测量中
         */
        MEASURING_TEMPERATURE
    }

    /**
     * Receives one TagReadResult per tag read during inventory.
     */
    public interface IUHFInventoryTempCallback {
        void callback(TagReadResult info);
    }

    /**
     * 标签读取结果
     */
    public static class TagReadResult {
        public UHFTAGInfo tagInfo;
        public float temperature;
        public int status;
        public boolean valid;

        public UHFTAGInfo getTagInfo()
        {
            return tagInfo;
        }

        public void setTagInfo(UHFTAGInfo tagInfo) {
            this.tagInfo = tagInfo;
        }

        public float getTemperature()
        {
            return temperature;
        }

        public void setTemperature(float temperature) {
            this.temperature = temperature;
        }

        public int getStatus()
        {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public boolean isValid()
        {
            return valid;
        }

        public void setValid(boolean valid) {
            this.valid = valid;
        }
    }

    /**
     * Result of readMultipleTemperature. Counts start at 0, and temperatures stays null until set.
     */
    public static class TemperatureResult {
        public int tagIndex;
        public int tagCount;
        public float[] temperatures;

        public TemperatureResult()
        {
            tagIndex = 0;
            tagCount = 0;
        }

        public int getTagIndex()
        {
            return tagIndex;
        }

        public void setTagIndex(int tagIndex) {
            this.tagIndex = tagIndex;
        }

        public int getTagCount()
        {
            return tagCount;
        }

        public void setTagCount(int tagCount) {
            this.tagCount = tagCount;
        }

        public float[] getTemperatures()
        {
            return temperatures;
        }

        public void setTemperatures(float[] temperatures) {
            this.temperatures = temperatures;
        }
    }

}
