/*
 * Exposes temperature-tag operations on top of the UART reader base by forwarding each one to a
 * single platform-specific delegate. getInstance builds the shared object. Its constructor picks
 * the delegate from the device team that CWDeviceInfo reports, and also installs it as the UART
 * implementation when it supports that interface. Callers then use the forwarding methods for
 * register setup, starting and stopping logging, tag state, temperature and voltage reads, and
 * inventory callbacks. The nested enum, callback interface and result classes are the data types
 * those calls carry, with public fields and plain accessors.
 */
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
        // On later calls the first null test sees the stored instance and returns it straight
        // away.
        if(instance == null){
            synchronized (UHFTemperatureTagsAPI.class){
                if(instance == null){
                    try {
                        instance = new UHFTemperatureTagsAPI();
                    } catch (ConfigurationException e) {
                        // The exception is only printed, so the caller gets null and cannot tell
                        // why.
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

    /**
     * Holds the platform implementation that every forwarding method calls; in this class only the
     * constructor assigns it.
     */
    public IUHFTemperatureTagsAPI delegate;
    public UHFTemperatureTagsAPI() throws ConfigurationException {
        // Team 2 selects the qcom delegate and team 1 the mtk one. Any other value leaves delegate
        // null, and every forwarding method below then throws NullPointerException.
        if (CWDeviceInfo.getDeviceInfo().getTeam() == CWDeviceInfo.TEAM_QCOM) {
            // Each branch calls getTeam separately, so the team is read once on a qcom device and
            // twice otherwise.
            delegate = QcomUhfTemperatureApi.getInstance();
            // The delegate is handed to the inherited UART base only when it implements
            // IUHFOfAndroidUart.
            if (delegate instanceof IUHFOfAndroidUart)
                setIUHFOfAndroidUart((IUHFOfAndroidUart) delegate);
        }else if(CWDeviceInfo.getDeviceInfo().getTeam() == CWDeviceInfo.TEAM_MTK){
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
        // instanceof alone already yields false for null, so a missing delegate and a delegate of
        // another type both reach the null return.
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
    public boolean initRegFile(int bank, int ptr, int cnt, String data) {
        // bank, ptr, cnt and data are neither checked nor changed here; their meaning and limits
        // belong to the delegate.
        return delegate.initRegFile(bank, ptr, cnt, data);
    }

    @Override
    public boolean readTagTemp(int bank, int ptr, int cnt, String data, float[] temperatures) {
        return delegate.readTagTemp(bank, ptr, cnt, data, temperatures);
    }

    @Override
    public boolean startLogging(float minTemperature, float maxTemperature, int logInterval, int areaTempTimes) {
        // This overload and the other short forms of stopLogging, checkTagState,
        // readMultipleTemperature and readTagVoltage drop bank, ptr, cnt and data, leaving the
        // delegate to choose what to address.
        return delegate.startLogging(minTemperature, maxTemperature, logInterval, areaTempTimes);
    }

    @Override
    public boolean startLogging(int bank, int ptr, int cnt, String data, float minTemperature, float maxTemperature, int logInterval, int areaTempTimes) {
        return delegate.startLogging(bank, ptr, cnt, data, minTemperature, maxTemperature, logInterval, areaTempTimes);
    }

    @Override
    public boolean stopLogging(String password) {
        return delegate.stopLogging(password);
    }

    @Override
    public boolean stopLogging(int bank, int ptr, int cnt, String data, String password) {
        return delegate.stopLogging(bank, ptr, cnt, data, password);
    }

    @Override
    public List<TagState> checkTagState() {
        return delegate.checkTagState();
    }

    @Override
    public List<TagState> checkTagState(int bank, int ptr, int cnt, String data) {
        return delegate.checkTagState(bank, ptr, cnt, data);
    }

    @Override
    public boolean setEPCAndTemperatureMode() {
        return delegate.setEPCAndTemperatureMode();
    }

    @Override
    public void setInventoryCallback(IUHFInventoryTempCallback callback) {
        // The callback goes straight to the delegate and is not kept here, so this object has no
        // record of it.
        delegate.setInventoryCallback(callback);
    }

    @Override
    public TemperatureResult readMultipleTemperature(int bank, int ptr, int cnt, String data, int startTagIndex, int readCount) {
        // startTagIndex and readCount reach the delegate unvalidated, so negative or oversized
        // values are the delegate's to handle.
        return delegate.readMultipleTemperature(bank, ptr, cnt, data, startTagIndex, readCount);
    }

    @Override
    public TemperatureResult readMultipleTemperature(int startTagIndex, int readCount) {
        return delegate.readMultipleTemperature(startTagIndex, readCount);
    }

    @Override
    public boolean readTagVoltage(int bank, int ptr, int cnt, String data, float[] voltages) {
        return delegate.readTagVoltage(bank, ptr, cnt, data, voltages);
    }

    @Override
    public boolean readTagVoltage(float []voltages) {
        return delegate.readTagVoltage(voltages);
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
        /**
         * The single argument is a TagReadResult, so the temperature, status and valid flag travel
         * together with the tag info.
         */
        void callback(TagReadResult info);
    }

    /**
     * 标签读取结果
     */
    public static class TagReadResult {
        /**
         * A new result holds null, 0, 0 and false until filled, and nothing here ties valid to
         * whether temperature was set.
         */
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
            // Assigning 0 repeats Java's default for int fields, so a fresh result reports index 0
            // and no tags.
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
            // The stored array itself is returned, not a copy, so a caller's writes change this
            // result.
            return temperatures;
        }

        public void setTemperatures(float[] temperatures) {
            // The array reference is kept as given, so later changes the caller makes to it show
            // up here.
            this.temperatures = temperatures;
        }
    }

}
