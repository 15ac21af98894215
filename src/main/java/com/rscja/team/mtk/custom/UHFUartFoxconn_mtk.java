package com.rscja.team.mtk.custom;

import com.rscja.custom.interfaces.IUHFUartFoxconn;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.team.mtk.deviceapi.MtkUhfDevice;
import com.rscja.utility.StringUtility;

/**
 * Writes display block data to a tag identified by the hex address addr.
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
    public boolean writeScreenBlockData(String addr, int blockId, int blockOrder, String blockData) {
        // Uses bank 0x01 with no filter.
        return writeScreenBlockData(addr, 0x01, 0, 0, "00", blockId, blockOrder, blockData);
    }

    @Override
    public boolean writeScreenBlockData(String addr, int memoryBank, int startAddress, int dataLen, String maskAddr, int blockId, int blockOrder, String blockData) {
        // Both addr and blockData must be non-empty hex, or false is returned before any device
        // call.
        if (StringUtility.isEmpty(addr) || !StringUtility.isHexNumberRex(addr)) {
            return false;
        }

        if (StringUtility.isEmpty(blockData) || !StringUtility.isHexNumberRex(blockData)) {
            return false;
        }

        // A positive dataLen needs ceil(dataLen/8) hex bytes in maskAddr. Zero or less sends one
        // zero byte.
        if (dataLen > 0) {
            if (StringUtility.isEmpty(maskAddr)) {
                return false;
            }

            int filterByteLen = dataLen / 8;
            if (dataLen % 8 != 0) {
                filterByteLen += 1;
            }


            if (ByteCountUtil.countBytes(maskAddr," ","",2) < filterByteLen) {
                return false;
            }
        } else {
            dataLen = 0;
            maskAddr = "00";
        }

        // The same addressVia value, 0x03, is sent with every write.
        byte addressVia = 0x03;

        byte[] targetAddress = StringUtility.hexString2Bytes(addr);
        // The cast to byte in the call keeps only the low 8 bits of the bank.
        int targetMemoryBank = memoryBank;

        byte[] addressFilter = StringUtility.hexString2Bytes(maskAddr);

        byte[] inData = StringUtility.hexString2Bytes(blockData);
        int errorCode = getDeviceAPI().UHFWriteScreenBlock(
                targetAddress,
                (byte) targetMemoryBank,
                startAddress,
                dataLen,
                addressFilter,
                addressVia,
                blockId,
                blockOrder,
                inData
        );
        if (errorCode == 0) {
            return true;
        }
        return false;
    }
}
