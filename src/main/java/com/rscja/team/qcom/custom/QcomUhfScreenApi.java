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
     * Returns null if construction throws. A later call tries again.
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
    public boolean writeScreenBlockData(String epc, int element_index, int data_block, String data_bock_data) {
        // Writes with filter bank 0x01 and no filter data.
        return writeScreenBlockData(epc, 0x01, 0, 0, "00", element_index, data_block, data_bock_data);
    }

    @Override
    public boolean writeScreenBlockData(String epc, int filter_block_number, int filter_block_offset, int filter_block_len, String filter_block_data, int element_index, int data_block, String data_bock_data) {
        // epc and the block data must both be non-empty hex. Otherwise this returns false with no
        // device call.
        if (StringUtility.isEmpty(epc) || !StringUtility.isHexNumberRex(epc))
            return false;
        if (StringUtility.isEmpty(data_bock_data) || !StringUtility.isHexNumberRex(data_bock_data))
            return false;

        // filter_block_len counts bits, rounded up to bytes, so 9 bits need 2 bytes, and the
        // filter data must hold that many. Zero or less means no filter, sent as a single "00"
        // byte.
        if (filter_block_len > 0) {
            if (StringUtility.isEmpty(filter_block_data)) return false;
            int len = filter_block_len / 8 + (filter_block_len % 8 == 0 ? 0 : 1);
            if (ByteCountUtil.countBytes(filter_block_data, " ", "", 2) < len) {
                return false;
            }
        } else {
            filter_block_len = 0;
            filter_block_data = "00";
        }
        byte[] bEPC = StringUtility.hexString2Bytes(epc);
        byte bMemBank = (byte) filter_block_number;
        byte[] bAddr = StringUtility.hexString2Bytes(filter_block_data);
        // Fixed at 0x03 for every write. element_index and data_block are passed as intAnt and
        // intLen.
        byte bInvWord = 0x03;
        int intAnt = element_index;
        int intLen = data_block;
        byte[] bData = StringUtility.hexString2Bytes(data_bock_data);

        int result = getDeviceAPI().UHFWriteScreenBlock(bEPC, bMemBank, filter_block_offset, filter_block_len, bAddr, bInvWord, intAnt, intLen, bData);
        return result == 0;
    }
}
