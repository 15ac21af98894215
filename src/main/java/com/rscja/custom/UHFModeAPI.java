/*
 * Singleton facade over the UART reader for dual-tag inventory modes. The mode setters (EPC,
 * EPC+TID, and the extended EPC/TID/user/reserved variants) and the single and buffered tag reads
 * are all forwarded to a delegate chosen by device team. The constructor also registers that
 * delegate as the base class's UART backend, so methods not overridden here reach the same reader.
 */
package com.rscja.custom;

import com.rscja.CWDeviceInfo;
import com.rscja.custom.interfaces.IRFIDWithUHFShuangYingDianZi;
import com.rscja.deviceapi.RFIDWithUHFUART;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.team.qcom.custom.UhfDualTagReader;

public class UHFModeAPI extends RFIDWithUHFUART implements IRFIDWithUHFShuangYingDianZi {

    public static UHFModeAPI instance;
    /**
     * Static and assigned only for team 2. Other teams have no dual-tag reader, and construction
     * fails with ConfigurationException.
     */
    public static IRFIDWithUHFShuangYingDianZi delegate;

    //获取实例
    public static synchronized UHFModeAPI getInstance() throws ConfigurationException {

        // If the constructor throws, instance stays null and the exception reaches the caller, so
        // the next call tries construction again.
        if (instance == null) {
            synchronized (UHFModeAPI.class) {
                if (instance == null) {
                    instance = new UHFModeAPI();
                }
            }
        }
        return instance;
    }

    public UHFModeAPI() throws ConfigurationException {
        if (CWDeviceInfo.getDeviceInfo().getTeam() == CWDeviceInfo.TEAM_QCOM) {
            delegate = UhfDualTagReader.getInstance7();
        } else {
            // The team value read here is discarded. No other team has a dual-tag reader.
            CWDeviceInfo.getDeviceInfo().getTeam();
            throw new ConfigurationException();
        }
        // Without this registration, inherited RFIDWithUHFUART methods would not talk to the
        // dual-tag reader that the overrides use.
        setIUHFOfAndroidUart(delegate);
    }

    /**
     * The plain mode setters and the tag reads lock this instance, but the extended Ex setters
     * below do not.
     */
    @Override
    public synchronized boolean setEPCMode() {
        return delegate.setEPCMode();
    }

    @Override
    public synchronized boolean setEPCAndTIDMode() {
        return delegate.setEPCAndTIDMode();
    }

    @Override
    public boolean setEPCAndUserReservedModeEx(int epcLen, int resUserLen, int resUserAddr,int modeType,int isIncrese){

    return  delegate.setEPCAndUserReservedModeEx(epcLen,resUserLen,resUserAddr,modeType,isIncrese);
};
    @Override
    public boolean setEPCAndTIDUserModeEx(int epcLen, int tidLen, int userLen,int modeType,int isIncrese){

        return  delegate.setEPCAndTIDUserModeEx(epcLen,tidLen,userLen,modeType,isIncrese);
    };

    @Override
    public boolean setEPCAndTidReservedModeEx(String accessPassword, int startAddrEPC, int wordCntEPC,int startAddrReservedBank,int wordCntReservedBank){

        return  delegate.setEPCAndTidReservedModeEx(accessPassword,startAddrEPC,wordCntEPC,startAddrReservedBank,wordCntReservedBank);
    };
    /**
     * This is the same reserved-bank setup as the overload above, without the password argument.
     */
    @Override
    public boolean setEPCAndTidReservedModeEx(int startAddrEPC, int wordCntEPC,int startAddrReservedBank,int wordCntReservedBank){

        return  delegate.setEPCAndTidReservedModeEx(startAddrEPC,wordCntEPC,startAddrReservedBank,wordCntReservedBank);
    };

    @Override
    public synchronized UHFTAGInfo inventorySingleTag() {
        return delegate.inventorySingleTag();
    }

    @Override
    public synchronized UHFTAGInfo readTagFromBuffer() {
        return delegate.readTagFromBuffer();
    }
}
