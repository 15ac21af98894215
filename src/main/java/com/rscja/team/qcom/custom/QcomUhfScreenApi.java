/*
 * Writes a block of hex data at an element index and data block number on a tag chosen by its EPC,
 * through the UART UHF device, exposed as a lazily created shared instance. The short form fills
 * in bank 0x01 and no filter, then delegates to the full form. The full form checks that the EPC
 * and data are hex, checks the filter against its bit length, turns every hex string into bytes
 * and hands them to the native UHFWriteScreenBlock call, where only a result of 0 counts as
 * success.
 */
package com.rscja.team.qcom.custom;

import com.rscja.custom.interfaces.IUHFUartFoxconn;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.team.mtk.custom.ByteCountUtil;
import com.rscja.team.qcom.deviceapi.UhfUartDevice;
import com.rscja.utility.StringUtility;

public class QcomUhfScreenApi extends UhfUartDevice implements IUHFUartFoxconn {
    public static QcomUhfScreenApi instance;

    public QcomUhfScreenApi() throws ConfigurationException {
        super();
    }

    /**
     * Creates the single shared instance on first use, under both the method lock and a class
     * lock. If the constructor throws ConfigurationException, the trace is printed and null is
     * returned, so the next call tries again.
     */
    public synchronized static QcomUhfScreenApi getInstance() {
        if (instance == null) {
            synchronized (QcomUhfScreenApi.class) {
                if (instance == null) {
                    try {
                        instance = new QcomUhfScreenApi();
                    } catch (ConfigurationException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return instance;
    }


    @Override
    public boolean writeScreenBlockData(String epc, int elementIndex, int dataBlock, String data) {
        // No filter is sent: filterLen 0 makes the full form swap the "00" pattern in anyway.
        return writeScreenBlockData(epc, 0x01, 0, 0, "00", elementIndex, dataBlock, data);
    }

    @Override
    public boolean writeScreenBlockData(String epc, int filterBank, int filterOffset, int filterLen, String filterData, int elementIndex, int dataBlock, String data) {
        // An empty or non-hex EPC or data string returns false before the device is touched.
        if (StringUtility.isEmpty(epc) || !StringUtility.isHexNumberRex(epc))
            return false;
        if (StringUtility.isEmpty(data) || !StringUtility.isHexNumberRex(data))
            return false;

        // filterLen counts bits, rounded up to bytes, so 9 bits need 2 bytes, and the
        // filter data must hold that many. Zero or less means no filter, sent as a single "00"
        // byte.
        if (filterLen > 0) {
            if (StringUtility.isEmpty(filterData)) return false;
            int len = filterLen / 8 + (filterLen % 8 == 0 ? 0 : 1);
            // Too few bytes in filterData for the rounded-up length rejects the write before any
            // conversion or device call.
            if (ByteCountUtil.countBytes(filterData, " ", "", 2) < len) {
                return false;
            }
        } else {
            filterLen = 0;
            filterData = "00";
        }
        byte[] bEPC = StringUtility.hexString2Bytes(epc);
        byte bMemBank = (byte) filterBank;
        byte[] bFilter = StringUtility.hexString2Bytes(filterData);
        // Fixed at 0x03 for every write.
        byte bInvWord = 0x03;
        byte[] bData = StringUtility.hexString2Bytes(data);

        int result = getDeviceAPI().UHFWriteScreenBlock(bEPC, bMemBank, filterOffset, filterLen, bFilter, bInvWord, elementIndex, dataBlock, bData);
        return result == 0;
    }
}
