/*
 * Builds request frames and decodes reply payloads for a reader's network addresses, beeper, soft
 * reset, antennas, work mode, trigger parameters and IO. For each setting, a SendData method fills
 * a small payload and passes it with a command code to the inherited makeSendData, and a matching
 * parse method checks the reply payload. Many requests share command 0xA1 and are told apart by a
 * sub-code in the first payload byte, which the 0xA1 get-replies must echo. The set-replies
 * succeed only when their first byte is 0x01. The class is reached as a lazily created singleton
 * through getInstance7.
 */
package com.rscja.team.qcom.deviceapi;

import com.rscja.deviceapi.entity.AntennaConnectState;
import com.rscja.deviceapi.entity.ReaderIPEntity;
import com.rscja.deviceapi.enums.AntennaEnum;
import com.rscja.deviceapi.interfaces.IUHFProtocolParseUrx;
import com.rscja.team.qcom.utility.LogUtility_qcom;

import java.util.ArrayList;
import java.util.List;

public class UhfProtocolParser extends UhfProtocolParserQcom implements IUHFProtocolParseUrx {
    private String logTag4 = "DeviceAPI_Parse_Java";
    /**
     * Created lazily by getInstance7 and shared from then on.
     */
    private static UhfProtocolParser instance;
    private final boolean debug = LogUtility_qcom.isDebug();

    protected UhfProtocolParser() {
    }

    /**
     * The method is synchronized and also re-checks inside a class lock; either way, only one
     * instance is ever made.
     */
    public static synchronized UhfProtocolParser getInstance7() {
        if (instance == null) {
            synchronized (UhfProtocolParser.class) {
                if (instance == null) {
                    instance = new UhfProtocolParser();
                }
            }
        }
        return instance;
    }

    /************************* 网络相关 ************************
     *************************************************************/

    @Override
    public byte[] setReaderIpSendData(ReaderIPEntity readerIPEntity) {
        if (readerIPEntity.getIp() == null) {
            return null;
        }
        String[] ip = readerIPEntity.getIp().split("\\.");
        byte[] data = new byte[7];
        data[0] = 0x01;
        data[1] = (byte) Integer.parseInt(ip[0]);
        data[2] = (byte) Integer.parseInt(ip[1]);
        data[3] = (byte) Integer.parseInt(ip[2]);
        data[4] = (byte) Integer.parseInt(ip[3]);
        data[5] = (byte) ((readerIPEntity.getPort() >> 8) & 0xFF);
        data[6] = (byte) ((readerIPEntity.getPort()) & 0xFF);
        return makeSendData(0xA1, data);
    }

    @Override
    public boolean parseSetReaderIpData(byte[] tempdata) {
        // Null or empty replies count as failure, as in every set-reply parser here.
        if (tempdata != null && tempdata.length > 0) {
            if (tempdata[0] == 0x01) {
                return true;
            }
        }
        return false;
    }

    @Override
    public byte[] getReaderIpSendData() {
        byte[] data = new byte[1];
        // Sub-code 0x02 asks for the reader's own address, and the reply must echo it.
        data[0] = 0x02;
        return makeSendData(0xA1, data);
    }

    @Override
    public ReaderIPEntity parseGetReaderIpData(byte[] tempdata) {
        byte[] data = tempdata;
        // The reply needs the sub-code, four octets and two port bytes.
        if (data == null || data.length < 7) {
            return null;
        }
        if (data[0] == 0x02) {
            // Octets are masked with 0xff so that values above 127 come back positive, e.g. byte
            // C0 gives 192.
            String ip = new StringBuilder().append("").append((data[1] & 0xff)).append(".").append((data[2] & 0xff)).append(".").append((data[3] & 0xff)).append(".").append((data[4] & 0xff)).toString();
            // The port is rebuilt with its high byte first, so 1F 90 gives 8080.
            int port = (data[5] & 0xff) << 8 | data[6] & 0xff;
            return new ReaderIPEntity(ip, port);
        }
        return null;
    }

    @Override
    public byte[] setReaderDestIpSendData(ReaderIPEntity readerIPEntity) {
        // Uses the same layout as setReaderIpSendData, but with sub-code 0x03 for the destination
        // address.
        if (readerIPEntity.getIp() == null) {
            return null;
        }
        String[] ip = readerIPEntity.getIp().split("\\.");
        byte[] data = new byte[7];
        data[0] = 0x03;
        data[1] = (byte) Integer.parseInt(ip[0]);
        data[2] = (byte) Integer.parseInt(ip[1]);
        data[3] = (byte) Integer.parseInt(ip[2]);
        data[4] = (byte) Integer.parseInt(ip[3]);
        data[5] = (byte) ((readerIPEntity.getPort() >> 8) & 0xFF);
        data[6] = (byte) ((readerIPEntity.getPort()) & 0xFF);
        return makeSendData(0xA1, data);
    }

    @Override
    public boolean parseSetReaderDestIpData(byte[] tempdata) {
        if (tempdata != null && tempdata.length > 0) {
            if (tempdata[0] == 0x01) {
                return true;
            }
        }
        return false;
    }

    @Override
    public byte[] getReaderDestIpSendData() {
        byte[] data = new byte[1];
        // Sub-code 0x04 reads the destination address, and parseGetReaderDestIpData expects it
        // echoed.
        data[0] = 0x04;
        return makeSendData(0xA1, data);
    }

    @Override
    public ReaderIPEntity parseGetReaderDestIpData(byte[] tempdata) {
        byte[] data = tempdata;
        if (data == null || data.length < 7) {
            return null;
        }
        if (data[0] == 0x04) {
            String ip = new StringBuilder().append("").append((data[1] & 0xff)).append(".").append((data[2] & 0xff)).append(".").append((data[3] & 0xff)).append(".").append((data[4] & 0xff)).toString();
            int port = (data[5] & 0xff) << 8 | data[6] & 0xff;
            return new ReaderIPEntity(ip, port);
        }
        return null;
    }

    /********************* 硬件相关 *************************/

    @Override
    public byte[] getReaderBeepStatusSendData() {
        byte[] data = new byte[1];
        data[0] = 0x08;
        return makeSendData(0xA1, data);
    }

    @Override
    public int parseGetReaderBeepStatusData(byte[] tempdata) {
        byte[] data = tempdata;
        // The reply needs the echoed 0x08 and a status byte, and anything else gives -1, so valid
        // results range from 0 to 255.
        if (data == null || data.length <= 1) {
            return -1;
        }
        if (data[0] == 0x08) {
            return data[1] & 0xFF;
        }
        return -1;
    }

    /********************* 软复位 *************************
     *************************************************************/
    @Override
    public byte[] getSetSoftResetSendData() {
        byte[] data = new byte[0];
        // Soft reset uses its own command with an empty payload.
        return makeSendData(0x74, data);
    }

    @Override
    public boolean parseSetSoftResetData(byte[] data) {
        if (data != null && data.length > 0) {
            if (data[0] == 0x01) {
                return true;
            }
        }
        return false;
    }

    /********************* 天线配置相关 *************************
     *************************************************************/
    @Override
    public byte[] setAntSendData(char antenna, byte[] tempdata) {
        // tempdata must hold at least two bytes, and the antenna char keeps only its low 8 bits.
        byte[] data = new byte[3];
        data[0] = (byte) antenna;
        data[1] = tempdata[0];
        data[2] = tempdata[1];
        return makeSendData(0x28, data);
    }

    @Override
    public boolean parseSetAntData(byte[] tempdata) {
        if (tempdata != null && tempdata.length > 0) {
            if (tempdata[0] == 0x01) {
                return true;
            }
        }
        return false;
    }

    @Override
    public byte[] getAntSendData() {
        byte[] data = new byte[0];
        return makeSendData(0x2A, data);
    }

    @Override
    public byte[] parseGetAntData(byte[] tempdata) {
        // Returns the reply array itself, not a copy, when it has more than one byte.
        if (tempdata == null || tempdata.length <= 1) {
            return null;
        } else {
            return tempdata;
        }
    }

    // 设置天线工作时间
    @Override
    public byte[] setAntWorkTimeSendData(byte ant, int time) {
        byte[] data = new byte[3];
        // The antenna number is ORed with 0x10. The time is sent as 16 bits, high byte first, so
        // 1000 becomes 03 E8, and any value above 65535 loses its upper bits.
        data[0] = (byte) (0x10 | ant);
        data[1] = (byte) ((time >> 8) & 0xFF);
        data[2] = (byte) (time & 0xFF);
        return makeSendData(0x4A, data);
    }

    @Override
    public boolean parseSetAntWorkTimeReceiveData(byte[] tempdata) {
        if (tempdata == null || tempdata.length <= 0) return false;
        return tempdata[0] == 0x01;
    }

    // 获取天线工作时间
    @Override
    public byte[] getAntWorkTimeSendData(byte ant) {
        byte[] data = new byte[2];
        data[0] = ant;
        data[1] = 0x00;
        return makeSendData(0x4C, data);
    }

    @Override
    public int parseGetAntWorkTimeReceiveData(byte[] tempdata) {
        // Byte 0 is a status that must be 0x01, and the time is bytes 2 and 3, high byte first;
        // byte 1 is not returned.
        if (tempdata == null || tempdata.length < 4) return -1;
        if (tempdata[0] == 0x01) {
            byte antennaPosition = tempdata[1];
            return (tempdata[2] & 0xff) << 8 | tempdata[3] & 0xff;
        }

        return -1;
    }

    /********************* 工作模式 *************************
     *************************************************************/

    @Override
    public byte[] getWorkModeSendData() {
        byte[] data = new byte[1];
        data[0] = 0x06;
        return makeSendData(0xA1, data);
    }

    @Override
    public int parseGetWorkModeReceiveData(byte[] tempdata) {
        byte[] data = tempdata;
        // Expects the echoed 0x06 followed by the mode byte, which is read unsigned.
        if (data == null || data.length < 2) {
            return -1;
        }
        if (data[0] == 0x06) {
            return data[1] & 0xFF;
        }
        return -1;
    }

    @Override
    public byte[] setWorkModeSendData(int mode) {
        byte[] data = new byte[2];
        data[0] = 0x05;
        // The mode is cut to one byte, so only values from 0 to 255 arrive intact.
        data[1] = (byte) mode;
        return makeSendData(0xA1, data);
    }

    @Override
    public boolean parseSetWorkModeReceiveData(byte[] tempdata) {
        if (tempdata != null && tempdata.length > 0) {
            if (tempdata[0] == 0x01) {
                return true;
            }
        }
        return false;
    }

    @Override
    public byte[] setTriggerWorkModeParaSendData(int trigger, int triggerGPIO, int triggerTime, int debounceTime) {
        // The payload order is sub-code 0x0B, the trigger byte, the GPIO and the trigger time as
        // 16-bit high-first pairs, and then the debounce as one byte.
        byte[] data = new byte[8];
        data[0] = 0x0B;
        data[1] = (byte) trigger;
        data[2] = (byte) ((triggerGPIO >> 8) & 0xFF);
        data[3] = (byte) ((triggerGPIO) & 0xFF);
        data[4] = (byte) ((triggerTime >> 8) & 0xFF);
        data[5] = (byte) ((triggerTime) & 0xFF);
        data[6] = (byte) debounceTime;
        return makeSendData(0xA1, data);
    }

    @Override
    public boolean parseSetTriggerWorkModeParaReceiveData(byte[] tempdata) {
        if (tempdata != null && tempdata.length > 0) {
            if (tempdata[0] == 0x01) {
                return true;
            }
        }
        return false;
    }

    @Override
    public byte[] getTriggerWorkModeParaSendData() {
        byte[] data = new byte[1];
        data[0] = 0x0C;
        return makeSendData(0xA1, data);
    }

    @Override
    public int[] parseGetTriggerWorkModeParaReceiveData(byte[] tempdata) {
        byte[] data = tempdata;
        if (data == null || data.length < 7) {
            return null;
        }
        // The returned array follows the setter's argument order: trigger, GPIO, time, debounce.
        if (data[0] == 0x0C) {
            int trigger = 0;
            int triggerGPIO = 0;
            int triggerTime = 0;
            int debounceTime = 0;
            // trigger and debounceTime are read unsigned, like the masked 16-bit fields.
            trigger = data[1] & 0xff;
            triggerGPIO = (data[2] & 0xff) << 8 | data[3] & 0xff;
            triggerTime = (data[4] & 0xff) << 8 | data[5] & 0xff;
            debounceTime = data[6] & 0xff;

            return new int[]{trigger, triggerGPIO, triggerTime, debounceTime};
        }
        return null;
    }

    /*************************** IO  ********************************************/
    @Override
    public byte[] getIOControlSendData() {
        byte[] data = new byte[1];
        data[0] = 0x0A;
        return makeSendData(0xA1, data);
    }

    @Override
    public byte[] parseGetIOControlReceiveData(byte[] tempdata) {
        byte[] data = tempdata;
        if (data == null || data.length < 3) {
            return null;
        }
        // Returns the two bytes that follow the echoed 0x0A, unchanged.
        if (data[0] == 0x0A) {
            byte[] ret = new byte[2];
            ret[0] = data[1];
            ret[1] = data[2];
            return ret;
        }
        return null;
    }

    @Override
    public byte[] setIOControlSendData(byte index, byte inType, byte inValue) {
        byte[] data = new byte[4];
        // Sub-code 9, followed by the index, type and value bytes.
        data[0] = 9;
        data[1] = index;
        data[2] = inType;
        data[3] = inValue;
        return makeSendData(0xA1, data);
    }

    @Override
    public boolean parseSetIOControlReceiveData(byte[] tempdata) {
        if (tempdata != null && tempdata.length > 0) {
            if (tempdata[0] == 0x01) {
                return true;
            }
        }
        return false;
    }

    @Override
    public byte[] getAntennaConnectStateSendData() {
        byte[] data = new byte[0];
        return makeSendData(0x4E, data);
    }

    @Override
    public List<AntennaConnectState> parseGetAntennaConnectStateReceiveData(byte[] tempdata) {
        byte[] data = tempdata;
        // Only a reply of exactly two bytes is accepted, and only the second byte carries the
        // bitmask.
        if (data == null || data.length != 2) {
            return null;
        }

        // 每一位表示一个天线的连接状态
        List<AntennaConnectState> list = new ArrayList<AntennaConnectState>();
        int statusByte = data[1] & 0xFF;
        // Bit 0 stands for ANT1, up to bit 7 for ANT8: 0x05 marks ANT1 and ANT3 as connected and
        // the rest as not.
        list.add(new AntennaConnectState(AntennaEnum.ANT1, (statusByte & 0x01) == 0x01));
        list.add(new AntennaConnectState(AntennaEnum.ANT2, (statusByte & 0x02) == 0x02));
        list.add(new AntennaConnectState(AntennaEnum.ANT3, (statusByte & 0x04) == 0x04));
        list.add(new AntennaConnectState(AntennaEnum.ANT4, (statusByte & 0x08) == 0x08));
        list.add(new AntennaConnectState(AntennaEnum.ANT5, (statusByte & 0x10) == 0x10));
        list.add(new AntennaConnectState(AntennaEnum.ANT6, (statusByte & 0x20) == 0x20));
        list.add(new AntennaConnectState(AntennaEnum.ANT7, (statusByte & 0x40) == 0x40));
        list.add(new AntennaConnectState(AntennaEnum.ANT8, (statusByte & 0x80) == 0x80));
        return list;
    }

    @Override
    public byte[] getBeepSendData(boolean open) {
        byte[] data = new byte[2];
        data[0] = 0x07;
        // Sub-code 0x07, then 1 when open is true and 0 otherwise.
        data[1] = open ? (byte) 1 : (byte) 0;
        return makeSendData(0xA1, data);
    }

    @Override
    public boolean parseBeepData(byte[] tempdata) {
        if (tempdata != null && tempdata.length > 0) {
            if (tempdata[0] == 0x01) {
                return true;
            }
        }
        return false;
    }

}
