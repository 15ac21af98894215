/*
 * Reads and writes a reader's network settings over a Bluetooth data link, using get-parameter and
 * set-parameter commands. A single shared instance holds a protocol parser, and each getInstance
 * call replaces the static transport that every method uses. Each getter sends one or more
 * two-byte tag/zero-length requests and waits for a reply. It then unwraps the payload and checks
 * that the payload echoes the tag and a positive length before decoding the value. Each setter
 * builds tag-length-value bytes, sends them in a set command and returns whether the reply reports
 * success. A missing transport, a missing reply or a payload that cannot be parsed gives null, -1
 * or false.
 */
package com.rscja.deviceapi;

import android.util.Log;

import com.rscja.deviceapi.entity.ReaderIP;
import com.rscja.deviceapi.interfaces.IBluetoothData;
import com.rscja.team.qcom.datahandle.DataHandleBase;
import com.rscja.team.qcom.deviceapi.UhfProtocolParser;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.StringUtility;

import java.util.Arrays;

public class ReaderBootLoader {

    /**
     * Builds every outgoing get/set command and unpacks every reply, so all methods share one
     * framing.
     */
    private UhfProtocolParser uhfProtocolParse = new UhfProtocolParser();
    private static String TAG = "ReaderBootLoader";

    /**
     * The lazily created singleton, guarded by the class lock in getInstance.
     */
    private static ReaderBootLoader instance;

    /**
     * The transport shared by every method; it is null until getInstance is given one, and then
     * each method returns its failure value at once.
     */
    protected static IBluetoothData bluetoothReader;

    private ReaderBootLoader() {
    }

    /**
     * The transport is stored before the lock and on every call, even when the instance already
     * exists, so the last caller's transport is the one all later requests go through.
     */
    public static ReaderBootLoader getInstance(IBluetoothData bluetoothReader) {
        ReaderBootLoader.bluetoothReader = bluetoothReader;
        synchronized (ReaderBootLoader.class) {
            if (instance == null)
                instance = new ReaderBootLoader();
            return instance;
        }
    }

    public String getBootParamVersion() {
        LogUtility_qcom.myLogDebug(TAG, "getBootParamVersion");
        if (bluetoothReader == null)
            return null;

        // The request is tag 0x01 with a zero length, meaning "report this value".
        byte[] params = {0x01, 0x00};
        byte[] buffer = uhfProtocolParse.makeGetParamsCommand(params);
        // Blocks for a reply with a timeout argument of 2000; a null result means no usable reply
        // arrived.
        DataHandleBase.CmdInfo cmd = bluetoothReader.sendAndReceive(buffer, 2000);
        if (cmd == null) {
            LogUtility_qcom.myLogDebug(TAG, "getBootParamVersion 获取boot参数版本失败!");
            return null;
        }
        LogUtility_qcom.myLogDebug(TAG, "getBootParamVersion Receive data=" + StringUtility.bytesHexString(cmd.data));
        byte[] data = uhfProtocolParse.parseGetParamsData(cmd.data);
        if (data == null) {
            LogUtility_qcom.myLogDebug(TAG, "getBootParamVersion parse data=null");
            return null;
        }
        LogUtility_qcom.myLogDebug(TAG, "getBootParamVersion parse data=" + StringUtility.bytesHexString(data));
        // The payload must be at least tag plus length, echo the requested tag, and give a length
        // of 1 to 127, since the byte is signed. For example, 01 03 AA BB CC yields the hex text
        // of AA BB CC.
        if (data.length >= 2) {
            if (data[0] == 0x01 && data[1] > 0) {
                // Arrays.copyOfRange pads with zero bytes if the stated length runs past the
                // payload, so the result always has exactly data[1] bytes.
                data = Arrays.copyOfRange(data, 2, 2 + data[1]);
                return StringUtility.bytes2HexString(data);
            }
        }
        return null;
    }

    public String getEthernetMAC() {
        LogUtility_qcom.myLogDebug(TAG, "getEthernetMAC");
        if (bluetoothReader == null)
            return null;

        byte[] params = {0x02, 0x00};
        byte[] buffer = uhfProtocolParse.makeGetParamsCommand(params);
        DataHandleBase.CmdInfo cmd = bluetoothReader.sendAndReceive(buffer, 2000);
        if (cmd == null) {
            return null;
        }
        LogUtility_qcom.myLogDebug(TAG, "getEthernetMAC Receive data=" + StringUtility.bytesHexString(cmd.data));
        byte[] data = uhfProtocolParse.parseGetParamsData(cmd.data);
        if (data == null) {
            return null;
        }
        LogUtility_qcom.myLogDebug(TAG, "getEthernetMAC parse data=" + StringUtility.bytesHexString(data));
        if (data.length >= 2) {
            if (data[0] == 0x02 && data[1] > 0) {
                data = Arrays.copyOfRange(data, 2, 2 + data[1]);
                // The regex adds a colon after each pair of characters except the final pair,
                // because the lookahead rejects the end of the string. For example, A1B2C3 becomes
                // A1:B2:C3.
                return StringUtility.bytes2HexString(data).replaceAll("(.{2})(?!$)", "$1:");
            }
        }
        return null;
    }

    public String getDestinationIP() {
        LogUtility_qcom.myLogDebug(TAG, "getDestinationIP");
        if (bluetoothReader == null)
            return null;

        byte[] params = {0x03, 0x00};
        byte[] buffer = uhfProtocolParse.makeGetParamsCommand(params);
        DataHandleBase.CmdInfo cmd = bluetoothReader.sendAndReceive(buffer, 2000);
        if (cmd == null) {
            return null;
        }
        LogUtility_qcom.myLogDebug(TAG, "getDestinationIP Receive data=" + StringUtility.bytesHexString(cmd.data));
        byte[] data = uhfProtocolParse.parseGetParamsData(cmd.data);
        if (data == null) {
            return null;
        }
        LogUtility_qcom.myLogDebug(TAG, "getDestinationIP parse data=" + StringUtility.bytesHexString(data));
        if (data.length >= 2) {
            if (data[0] == 0x03 && data[1] > 0) {
                data = Arrays.copyOfRange(data, 2, 2 + data[1]);
                if (data.length >= 4) {
                    return String.format("%d.%d.%d.%d", Byte.toUnsignedInt(data[0]), Byte.toUnsignedInt(data[1]), Byte.toUnsignedInt(data[2]), Byte.toUnsignedInt(data[3]));
                }
            }
        }
        return null;
    }

    public boolean setDestinationIP(String ip) {
        LogUtility_qcom.myLogDebug(TAG, "setDestinationIP");
        if (bluetoothReader == null)
            return false;
        // Layout is tag 0x03, the IP byte count, then the IP bytes from index 2; the six-byte
        // buffer holds a four-byte IPv4 value.
        byte[] temp = new byte[6];
        byte[] ipBytes = StringUtility.ipToBytes(ip);
        temp[0] = 0x03;
        temp[1] = (byte) ipBytes.length;
        System.arraycopy(ipBytes, 0, temp, 2, ipBytes.length);
        byte[] buffer = uhfProtocolParse.makeSetParamsCommand(temp);

        DataHandleBase.CmdInfo cmd = bluetoothReader.sendAndReceive(buffer, 2000);
        if (cmd == null) {
            return false;
        }
        LogUtility_qcom.myLogDebug(TAG, "setDestinationIP Receive data=" + StringUtility.bytesHexString(cmd.data));
        LogUtility_qcom.myLogDebug(TAG, "setDestinationIP parse data=" + StringUtility.bytesHexString(cmd.data));
        return uhfProtocolParse.parseSetParamsResult(cmd.data);
    }

    /**
     * Returns -1 on any failure, which cannot be confused with a real port because decoded ports
     * fall in the range 0 to 65535.
     */
    public int getDestinationPort() {
        LogUtility_qcom.myLogDebug(TAG, "getDestinationPort");
        if (bluetoothReader == null)
            return -1;

        byte[] params = {0x04, 0x00};
        byte[] buffer = uhfProtocolParse.makeGetParamsCommand(params);
        DataHandleBase.CmdInfo cmd = bluetoothReader.sendAndReceive(buffer, 2000);
        if (cmd == null) {
            return -1;
        }
        LogUtility_qcom.myLogDebug(TAG, "getDestinationPort Receive data=" + StringUtility.bytesHexString(cmd.data));
        byte[] data = uhfProtocolParse.parseGetParamsData(cmd.data);
        if (data == null) {
            return -1;
        }
        LogUtility_qcom.myLogDebug(TAG, "getDestinationPort parse data=" + StringUtility.bytesHexString(data));
        if (data.length >= 2) {
            if (data[0] == 0x04 && data[1] > 0) {
                data = Arrays.copyOfRange(data, 2, 2 + data[1]);
                if (data.length >= 2) {
                    // The port is big-endian: 1F 90 gives 31*256+144 = 8080.
                    return Byte.toUnsignedInt(data[0]) * 256 + Byte.toUnsignedInt(data[1]);
                }
            }
        }
        return -1;
    }

    public boolean setDestinationPort(int port) {
        LogUtility_qcom.myLogDebug(TAG, "setDestinationPort");
        if (bluetoothReader == null)
            return false;

        // The value is tag 0x04 and length 2, then the port's high and low bytes; the last two of
        // the six bytes stay zero. Bits above 16 are dropped by the masks, so 8080 is sent as 1F
        // 90.
        byte[] temp = new byte[6];
        temp[0] = 0x04;
        temp[1] = 0x02;
        temp[2] = (byte) ((port >> 8) & 0xFF);
        temp[3] = (byte) (port & 0xFF);
        byte[] buffer = uhfProtocolParse.makeSetParamsCommand(temp);
        DataHandleBase.CmdInfo cmd = bluetoothReader.sendAndReceive(buffer, 2000);
        if (cmd == null) {
            return false;
        }
        LogUtility_qcom.myLogDebug(TAG, "setDestinationPort Receive data=" + StringUtility.bytesHexString(cmd.data));
        return uhfProtocolParse.parseSetParamsResult(cmd.data);
    }

    public int getReaderPort() {
        LogUtility_qcom.myLogDebug(TAG, "getReaderPort");
        if (bluetoothReader == null)
            return -1;

        // Same exchange as getDestinationPort but for tag 0x06, with the same big-endian decoding
        // and -1 on failure.
        byte[] params = {0x06, 0x00};
        byte[] buffer = uhfProtocolParse.makeGetParamsCommand(params);
        DataHandleBase.CmdInfo cmd = bluetoothReader.sendAndReceive(buffer, 2000);
        if (cmd == null) {
            return -1;
        }
        LogUtility_qcom.myLogDebug(TAG, "getReaderPort Receive data=" + StringUtility.bytesHexString(cmd.data));
        byte[] data = uhfProtocolParse.parseGetParamsData(cmd.data);
        if (data == null) {
            return -1;
        }
        LogUtility_qcom.myLogDebug(TAG, "getReaderPort parse data=" + StringUtility.bytesHexString(data));
        if (data.length >= 2) {
            if (data[0] == 0x06 && data[1] > 0) {
                data = Arrays.copyOfRange(data, 2, 2 + data[1]);
                if (data.length >= 2) {
                    return Byte.toUnsignedInt(data[0]) * 256 + Byte.toUnsignedInt(data[1]);
                }
            }
        }
        return -1;
    }

    /**
     * Set reader communication port for PC
     *
     * @param port The reader port
     */
    public boolean setReaderPort(int port) {
        LogUtility_qcom.myLogDebug(TAG, "setReaderPort");
        if (bluetoothReader == null)
            return false;

        // Same layout as setDestinationPort under tag 0x06.
        byte[] temp = new byte[6];
        temp[0] = 0x06;
        temp[1] = 0x02;
        temp[2] = (byte) ((port >> 8) & 0xFF);
        temp[3] = (byte) (port & 0xFF);
        byte[] buffer = uhfProtocolParse.makeSetParamsCommand(temp);
        DataHandleBase.CmdInfo cmd = bluetoothReader.sendAndReceive(buffer, 2000);
        if (cmd == null) {
            return false;
        }
        LogUtility_qcom.myLogDebug(TAG, "setReaderPort Receive data=" + StringUtility.bytesHexString(cmd.data));
        return uhfProtocolParse.parseSetParamsResult(cmd.data);
    }

    /**
     * get ipV4 address of the reader
     */
    public ReaderIP getReaderIP() {
        LogUtility_qcom.myLogDebug(TAG, "getReaderIP");
        if (bluetoothReader == null)
            return null;

        // Asks for four values in one exchange: tag 0x05 for the address, 0x07 for the gateway,
        // 0x08 for the DNS server and 0x09 for the subnet mask.
        byte[] params = {0x05, 0x00, 0x07, 0x00, 0x08, 0x00, 0x09, 0x00};
        byte[] buffer = uhfProtocolParse.makeGetParamsCommand(params);
        DataHandleBase.CmdInfo cmd = bluetoothReader.sendAndReceive(buffer, 2000);
        if (cmd == null) {
            return null;
        }
        LogUtility_qcom.myLogDebug(TAG, "getReaderIP Receive data=" + StringUtility.bytesHexString(cmd.data));
        byte[] data = uhfProtocolParse.parseGetParamsData(cmd.data);
        if (data == null) {
            return null;
        }
        LogUtility_qcom.myLogDebug(TAG, "getReaderIP parse data=" + StringUtility.bytesHexString(data));
        ReaderIP readerIP = new ReaderIP();
        // A reply with fewer than two bytes gives an empty ReaderIP rather than null, so callers
        // can tell a failed exchange from an empty answer.
        if (data.length < 2) {
            return readerIP;
        }

        int index = 0;
        while (index + 1 < data.length) {
            byte tag = data[index++];
            byte length = data[index++];
            // A length above 127 reads as negative, and a length past the end means a truncated
            // record. Either stops parsing, but fields already decoded are kept.
            if (length < 0 || index + length > data.length) {
                break;
            }
            if (tag == 0x05) {
                LogUtility_qcom.myLogDebug(TAG, "getReaderIP ip index=" + index);
                // A value shorter than four bytes leaves that field unset rather than failing the
                // whole result.
                if (length >= 4) {
                    byte[] subBytes = Arrays.copyOfRange(data, index, index + length);
                    String ip = String.format("%d.%d.%d.%d", Byte.toUnsignedInt(subBytes[0]), Byte.toUnsignedInt(subBytes[1]), Byte.toUnsignedInt(subBytes[2]), Byte.toUnsignedInt(subBytes[3]));
                    readerIP.setIp(ip);
                }
            } else if (tag == 0x07) {
                LogUtility_qcom.myLogDebug(TAG, "Gateway  index=" + index);
                if (length >= 4) {
                    byte[] subBytes = Arrays.copyOfRange(data, index, index + length);
                    String gateway = String.format("%d.%d.%d.%d", Byte.toUnsignedInt(subBytes[0]), Byte.toUnsignedInt(subBytes[1]), Byte.toUnsignedInt(subBytes[2]), Byte.toUnsignedInt(subBytes[3]));
                    readerIP.setGateway(gateway);
                }
            } else if (tag == 0x08) {
                LogUtility_qcom.myLogDebug(TAG, "dns  index=" + index);
                if (length >= 4) {
                    byte[] subBytes = Arrays.copyOfRange(data, index, index + length);
                    String dns = String.format("%d.%d.%d.%d", Byte.toUnsignedInt(subBytes[0]), Byte.toUnsignedInt(subBytes[1]), Byte.toUnsignedInt(subBytes[2]), Byte.toUnsignedInt(subBytes[3]));
                    readerIP.setDns1(dns);
                }
            } else if (tag == 0x09) {
                LogUtility_qcom.myLogDebug(TAG, "subnetMask index=" + index);
                if (length >= 4) {
                    byte[] subBytes = Arrays.copyOfRange(data, index, index + length);
                    String dns = String.format("%d.%d.%d.%d", Byte.toUnsignedInt(subBytes[0]), Byte.toUnsignedInt(subBytes[1]), Byte.toUnsignedInt(subBytes[2]), Byte.toUnsignedInt(subBytes[3]));
                    readerIP.setSubnetMask(dns);
                }
            }
            // Advancing by the stated length also skips records with unknown tags, so extra tags
            // in the reply do no harm.
            index += length;
        }
        return readerIP;
    }

    /**
     * Set ip V4 address for reader.
     *
     * @param readerIP ReaderIP
     */
    public boolean setReaderIP(ReaderIP readerIP) {
        LogUtility_qcom.myLogDebug(TAG, "setReaderIP");
        if (bluetoothReader == null || readerIP == null)
            return false;
        // The four addresses are checked only for a static address, since DHCP does not send
        // them.
        if (!readerIP.isDHCP() && !StringUtility.isIP(readerIP.getIp())) {
            Log.d(TAG, "Invalid ip address:" + readerIP.getIp());
            return false;
        }
        if (!readerIP.isDHCP() && !StringUtility.isIP(readerIP.getGateway())) {
            Log.d(TAG, "Invalid gateway:" + readerIP.getGateway());
            return false;
        }
        if (!readerIP.isDHCP() && !StringUtility.isIP(readerIP.getSubnetMask())) {
            Log.d(TAG, "Invalid subnetMask:" + readerIP.getSubnetMask());
            return false;
        }
        if (!readerIP.isDHCP() && !StringUtility.isIP(readerIP.getDns1())) {
            Log.d(TAG, "Invalid dns1:" + readerIP.getDns1());
            return false;
        }
        byte[] temp;
        // Both forms start with tag 10 and length 1; value 2 selects DHCP and carries no
        // addresses.
        if (readerIP.isDHCP()) {
            temp = new byte[3];
            temp[0] = 10;
            temp[1] = 1;
            temp[2] = 2;
        } else {
            // The array holds 27 bytes: the 3-byte mode record plus four 6-byte records, each with
            // tag, length 4 and four address bytes, at offsets 3, 9, 15 and 21.
            temp = new byte[27];
            temp[0] = 10;
            temp[1] = 1;
            temp[2] = 1;
            temp[3] = 5;
            temp[4] = 4;
            byte[] temp_bs = StringUtility.ipToBytes(readerIP.getIp());
            System.arraycopy(temp_bs, 0, temp, 5, temp_bs.length);

            temp[9] = 7;
            temp[10] = 4;
            temp_bs = StringUtility.ipToBytes(readerIP.getGateway());
            System.arraycopy(temp_bs, 0, temp, 11, temp_bs.length);

            // The subnet mask (tag 9) is written before the DNS server (tag 8); records are
            // identified by tag, not by position.
            temp[15] = 9;
            temp[16] = 4;
            temp_bs = StringUtility.ipToBytes(readerIP.getSubnetMask());
            System.arraycopy(temp_bs, 0, temp, 17, temp_bs.length);

            temp[21] = 8;
            temp[22] = 4;
            temp_bs = StringUtility.ipToBytes(readerIP.getDns1());
            System.arraycopy(temp_bs, 0, temp, 23, temp_bs.length);
        }

        // A single set command carries the mode and all addresses together. True is returned only
        // when the reply parses as success.
        byte[] buffer = uhfProtocolParse.makeSetParamsCommand(temp);
        DataHandleBase.CmdInfo cmd = bluetoothReader.sendAndReceive(buffer, 2000);
        if (cmd == null) {
            return false;
        }
        LogUtility_qcom.myLogDebug(TAG, "setReaderIP Receive data=" + StringUtility.bytesHexString(cmd.data));
        return uhfProtocolParse.parseSetParamsResult(cmd.data);
    }

}
