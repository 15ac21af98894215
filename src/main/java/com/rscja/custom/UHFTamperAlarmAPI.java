/*
 * Singleton facade for EPC plus tamper-alarm mode. The mode setters, single and buffered reads,
 * free, and parsing of a raw tamper-alarm char frame all forward to one static delegate. The
 * constructor also registers that delegate as the UART backend. getInstance lets
 * ConfigurationException propagate, leaving instance null so that a later call retries.
 */
package com.rscja.custom;

import com.rscja.CWDeviceInfo;
import com.rscja.custom.interfaces.IRFIDWithUHFUARTUAE;
import com.rscja.deviceapi.RFIDWithUHFUART;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.team.qcom.custom.UhfTamperAlarmReader;

/**
 * EPC与防拆报警模式
 */
public class UHFTamperAlarmAPI extends RFIDWithUHFUART implements IRFIDWithUHFUARTUAE {

    public static UHFTamperAlarmAPI instance;
    /**
     * Assigned only for team 2 and shared by all instances. A new instance replaces it. Other
     * teams have no tamper-alarm reader, and construction fails with ConfigurationException.
     */
    public static IRFIDWithUHFUARTUAE delegate;

    //获取实例
    public static synchronized UHFTamperAlarmAPI getInstance() throws ConfigurationException {

        if (instance == null) {
            synchronized (UHFTamperAlarmAPI.class) {
                if (instance == null) {
                    instance = new UHFTamperAlarmAPI();
                }
            }
        }
        return instance;
    }

    public UHFTamperAlarmAPI() throws ConfigurationException {
        if (CWDeviceInfo.getDeviceInfo().getTeam() == CWDeviceInfo.TEAM_QCOM) {
            delegate = UhfTamperAlarmReader.getInstance8();
        } else {
            // The result is discarded. No other team has a tamper-alarm reader.
            CWDeviceInfo.getDeviceInfo().getTeam();
            throw new ConfigurationException();
        }
        // This registration makes inherited RFIDWithUHFUART operations use the same tamper-alarm
        // reader as the overrides.
        setIUHFOfAndroidUart(delegate);
    }

    @Override
    public synchronized boolean setEPCAndTamperAlarmMode() {
        return delegate.setEPCAndTamperAlarmMode();
    }

    @Override
    public synchronized boolean setEPCMode() {
        return delegate.setEPCMode();
    }

    @Override
    public boolean free() {
        // This releases the delegate but leaves instance set, so getInstance afterwards returns
        // this same object.
        return delegate.free();
    }

    @Override
    public synchronized UHFTAGInfo readTagFromBuffer() {
        return delegate.readTagFromBuffer();
    }

    @Override
    public synchronized UHFTAGInfo inventorySingleTag() {
        return delegate.inventorySingleTag();
    }

    @Override
    public synchronized boolean setEPCAndTamperAlarm() {
        return delegate.setEPCAndTamperAlarm();
    }

    @Override
    public UHFTAGInfo readTagEPCAndTamperAlarm(boolean isSingleTag) {
        // isSingleTag is passed through unchanged; this read and ParseEPCAndTamperAlarm are not
        // synchronized, unlike the mode setters and plain reads.
        return delegate.readTagEPCAndTamperAlarm(isSingleTag);
    }

    @Override
    public UHFTAGInfo ParseEPCAndTamperAlarm(char[] data) {
        return delegate.ParseEPCAndTamperAlarm(data);
    }



}
