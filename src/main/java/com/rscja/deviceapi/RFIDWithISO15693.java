/*
 * Provides one process-wide ISO 15693 reader object and forwards every call unchanged to the Qcom
 * or MTK implementation chosen by the device's team. getInstance builds the object once under a
 * class lock, and the constructor stores the chosen implementation in a static field that all
 * methods read. Only init and free are synchronized here, so this class does not serialize the
 * read, write, lock or generic calls. On a device of any other team, getInstance throws
 * ConfigurationException, and because single stays null the next call tries again.
 */
package com.rscja.deviceapi;

import com.rscja.CWDeviceInfo;
import com.rscja.deviceapi.entity.ISO15693Entity;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.deviceapi.exception.RFIDNotFoundException;
import com.rscja.deviceapi.exception.RFIDReadFailureException;
import com.rscja.deviceapi.interfaces.IRFIDWithISO15693;
import com.rscja.team.mtk.deviceapi.RFIDWithISO15693_mtk;
import com.rscja.team.qcom.deviceapi.RFIDWithISO15693Qcom;

/**
 * ISO 15693 tags: inventory, blocks, AFI and DSFID. Forwards to the reader of the device's team.
 */
public class RFIDWithISO15693 implements IRFIDWithISO15693 {

    private static RFIDWithISO15693 single = null;
    /**
     * Static and assigned only in the constructor, so every method of the single instance shares
     * this one delegate.
     */
    private static IRFIDWithISO15693 iRFIDWithISO15693 = null;

    /**
     * The team is read once for each branch; a team that is neither Qcom nor MTK leaves the
     * delegate unset and throws before an instance exists.
     */
    private RFIDWithISO15693() throws ConfigurationException {
        //qcom team
        if (CWDeviceInfo.getDeviceInfo().getTeam() == CWDeviceInfo.TEAM_QCOM)
            iRFIDWithISO15693 = RFIDWithISO15693Qcom.getInstance();
        //mtk team
        else if (CWDeviceInfo.getDeviceInfo().getTeam() == CWDeviceInfo.TEAM_MTK)
            iRFIDWithISO15693 = RFIDWithISO15693_mtk.getInstance();
        else
            throw new ConfigurationException();
    }

    public static synchronized RFIDWithISO15693 getInstance() throws ConfigurationException {
        // A failed constructor leaves this null, so a later call runs the team check again rather
        // than returning a half-built object.
        if (single == null) {
            single = new RFIDWithISO15693();
        }
        return single;
    }

    /** 标签类型，ISO15693Entity.getType() 给出其名字 */
    public enum TagType {
        ICODE2, TI2048, STLRIS64K, EM4033
    }

    @Override
    public synchronized boolean init() {
        return iRFIDWithISO15693.init();
    }

    @Override
    public synchronized boolean free() {
        return iRFIDWithISO15693.free();
    }

    @Override
    public ISO15693Entity inventory() {
        return iRFIDWithISO15693.inventory();
    }

    /**
     * Each read overload returns the delegate's result directly; a failed read can surface as the
     * declared RFIDReadFailureException.
     */
    @Override
    public ISO15693Entity read(int addr) throws RFIDReadFailureException {
        return iRFIDWithISO15693.read(addr);
    }

    @Override
    public ISO15693Entity read(int addr, int len) throws RFIDReadFailureException {
        return iRFIDWithISO15693.read(addr, len);
    }

    @Override
    public String read(ISO15693Entity entity, int addr) throws RFIDReadFailureException {
        return iRFIDWithISO15693.read(entity, addr);
    }

    /**
     * Each write overload, and the AFI and DSFID calls below, returns the delegate's boolean
     * result; an absent tag can surface as the declared RFIDNotFoundException.
     */
    @Override
    public boolean write(int addr, String dataHex) throws RFIDNotFoundException {
        return iRFIDWithISO15693.write(addr, dataHex);
    }

    @Override
    public boolean write(ISO15693Entity entity, int addr, String dataHex) throws RFIDNotFoundException {
        return iRFIDWithISO15693.write(entity, addr, dataHex);
    }

    @Override
    public boolean write(int addr, int len, String dataHex) throws RFIDNotFoundException {
        return iRFIDWithISO15693.write(addr, len, dataHex);
    }

    @Override
    public boolean writeAFI(int afi) throws RFIDNotFoundException {
        return iRFIDWithISO15693.writeAFI(afi);
    }

    @Override
    public boolean lockAFI() throws RFIDNotFoundException {
        return iRFIDWithISO15693.lockAFI();
    }

    @Override
    public boolean writeDSFID(int dsfid) throws RFIDNotFoundException {
        return iRFIDWithISO15693.writeDSFID(dsfid);
    }

    @Override
    public boolean lockDSFID() throws RFIDNotFoundException {
        return iRFIDWithISO15693.lockDSFID();
    }

    /**
     * Passes the raw command array and its length through, returning whatever array the team
     * implementation gives back.
     */
    @Override
    public char[] genericFunction(char fcmd, char[] cmd, char cmdLen) {
        return iRFIDWithISO15693.genericFunction(fcmd, cmd, cmdLen);
    }

    /**
     * Unlike genericFunction, this takes a single command char and a data array whose length is an
     * int.
     */
    @Override
    public char[] genericFunction_ex(char fcmd, char cmd, char[] data, int dataLen) {
        return iRFIDWithISO15693.genericFunction_ex(fcmd, cmd, data, dataLen);
    }
}
