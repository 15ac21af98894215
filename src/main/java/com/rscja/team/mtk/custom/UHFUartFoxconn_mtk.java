/*
 * Validates the EPC, mask and data strings, converts them to bytes and makes one device write
 * call, mapping error code 0 to true. The short overload fills in bank 0x01 and no mask.
 * getInstance hands out one shared instance, or null if construction fails.
 */
package com.rscja.team.mtk.custom;

import com.rscja.custom.interfaces.IUHFUartFoxconn;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.team.mtk.deviceapi.MtkUhfDevice;
import com.rscja.utility.StringUtility;

/**
 * Writes display block data to a tag identified by its hex EPC.
 */
public class UHFUartFoxconn_mtk extends MtkUhfDevice implements IUHFUartFoxconn {
    private static UHFUartFoxconn_mtk single = null;

    private UHFUartFoxconn_mtk() throws ConfigurationException {
    }


    public static synchronized UHFUartFoxconn_mtk getInstance() {

        if (null == single) {
            synchronized (UHFUartFoxconn_mtk.class) {//多线程同步锁
                if (null == single) {
                    try {
                        single = new UHFUartFoxconn_mtk();
                    } catch (ConfigurationException e) {

                        e.printStackTrace();
                    }

                }

            }

        }
        return single;
    }

    @Override
    public boolean writeScreenBlockData(String epc, int elementIndex, int dataBlock, String data) {
        // Bank 0x01 with a zero filter length means no mask is sent.
        return writeScreenBlockData(epc, 0x01, 0, 0, "00", elementIndex, dataBlock, data);
    }

    @Override
    public boolean writeScreenBlockData(String epc, int filterBank, int filterOffset, int filterLen, String filterData, int elementIndex, int dataBlock, String data) {
        // Both epc and data must be non-empty hex, or false is returned before any device
        // call.
        if (StringUtility.isEmpty(epc) || !StringUtility.isHexNumberRex(epc)) {
            return false;
        }

        if (StringUtility.isEmpty(data) || !StringUtility.isHexNumberRex(data)) {
            return false;
        }

        // A positive filterLen needs ceil(filterLen/8) hex bytes in filterData. Zero or less
        // sends one zero byte.
        if (filterLen > 0) {
            if (StringUtility.isEmpty(filterData)) {
                return false;
            }

            // For example, a filterLen of 20 needs 2 + 1 = 3 bytes, which is six hex digits, with
            // spaces not counted.
            int filterByteLen = filterLen / 8;
            if (filterLen % 8 != 0) {
                filterByteLen += 1;
            }


            if (ByteCountUtil.countBytes(filterData," ","",2) < filterByteLen) {
                return false;
            }
        } else {
            filterLen = 0;
            filterData = "00";
        }

        // This fixed value is passed as the addressing argument of every write.
        byte addressVia = 0x03;

        byte[] targetAddress = StringUtility.hexString2Bytes(epc);
        int targetMemoryBank = filterBank;

        byte[] addressFilter = StringUtility.hexString2Bytes(filterData);

        byte[] inData = StringUtility.hexString2Bytes(data);
        // filterBank is narrowed to a byte, keeping its low 8 bits. elementIndex and dataBlock
        // pass through unchecked.
        int errorCode = getDeviceAPI().UHFWriteScreenBlock(
                targetAddress,
                (byte) targetMemoryBank,
                filterOffset,
                filterLen,
                addressFilter,
                addressVia,
                elementIndex,
                dataBlock,
                inData
        );
        if (errorCode == 0) {
            return true;
        }
        return false;
    }
}
