/*
 * Reads and writes a reader's boot and network settings over a Bluetooth link, with one request
 * and one reply per call. Each method builds a tag-length payload and has the shared parser wrap
 * it in a read or write frame. It then sends the frame through the static IBluetoothData
 * transport; for reads it unwraps the reply and looks for the tag it asked for. getInstance must
 * be called first, because it stores the transport every method uses and creates the single
 * instance. Getters report failure as null or -1 and setters as false, whether the transport is
 * missing, no reply comes back, or the reply does not match.
 */
package com.rscja.deviceapi;

import android.util.Log;

import com.rscja.deviceapi.entity.ReaderIP;
import com.rscja.deviceapi.interfaces.IBluetoothData;
import com.rscja.team.qcom.deviceapi.UhfProtocolParserQcom;
import com.rscja.team.qcom.uhfhandler.UhfDataHandleBase.CmdInfo;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.StringUtility;

import java.util.Arrays;

public class ReaderBootLoader {
    /**
     * Log tag for every message written by this class.
     */
    private static String TAG = ReaderBootLoader.class.getSimpleName();
    /**
     * The one shared instance, created lazily under the class lock in getInstance.
     */
    private static ReaderBootLoader instance = null;
    private UhfProtocolParserQcom uhfProtocolParse;
    /**
     * Static, so all callers share it, and every getInstance call replaces it.
     */
    protected static IBluetoothData bluetoothReader = null;

    /**
     * Private, so instances come only from getInstance; it builds the one parser that every
     * request reuses.
     */
    private ReaderBootLoader() {
        uhfProtocolParse = new UhfProtocolParserQcom();
    }

    public static ReaderBootLoader getInstance(IBluetoothData bluetoothReader) {
        // Assigned before the lock and on every call, so the latest caller's transport serves all
        // later requests, even through an instance reference obtained earlier.
        ReaderBootLoader.bluetoothReader = bluetoothReader;
        // The lock keeps two first-time callers from creating two instances.
        synchronized (ReaderBootLoader.class) {
            if (instance == null) {
                instance = new ReaderBootLoader();
            }
            return instance;
        }
    }

    /**
     * 获取Boot参数版本
     */
    public String getBootParamVersion() {
        LogUtility_qcom.myLogDebug(TAG, "getBootParamVersion");
        if (null == bluetoothReader) {
            return null;
        }
        // Read request with tag 0x01 and length 0, so no value bytes are sent.
        byte[] data = new byte[2];
        data[0] = 0x01;
        data[1] = 0x00;
        // Wraps the payload in a read frame; the setters use setBootLoaderWriteSendData instead.
        byte[] sendData = uhfProtocolParse.setBootLoaderSendData(data);
        // Every exchange here passes 2000 to sendAndReceive; a null result is treated as no reply.
        CmdInfo ci = bluetoothReader.sendAndReceive(sendData, 2000);
        if (ci == null) {
            LogUtility_qcom.myLogDebug(TAG, "getBootParamVersion " + "获取boot参数版本失败!");
            return null;
        }
        HexLogger.logHexBytes(ci.data, new StringBuilder("getBootParamVersion Receive data="), TAG);

        // Gives the reply payload as tag, length and value bytes, or null when the parser rejects
        // the reply.
        byte[] dataByte = uhfProtocolParse.parseBootLoaderResultData(ci.data);
        if (dataByte == null) {
            LogUtility_qcom.myLogDebug(TAG, "getBootParamVersion " + "parse data" + "=null");
            return null;
        } else {
            HexLogger.logHexBytes(dataByte, new StringBuilder("getBootParamVersion parse data="), TAG);

            // The reply must echo tag 0x01 and carry a positive length before its value is read.
            if (dataByte.length >= 2) {
                if (dataByte[0] == 0x01 && dataByte[1] > 0) {
                    // Hex-encodes the value bytes from index 2 to 2 plus the length, so the
                    // payload 01 02 0A 0B yields the hex of 0A 0B; Arrays.copyOfRange pads with
                    // zeros if the length runs past the array.
                    return StringUtility.bytes2HexString(Arrays.copyOfRange(dataByte, 2, 2 + dataByte[1]));
                }
            }
        }

        return null;
    }

    public String getEthernetMAC() {
        LogUtility_qcom.myLogDebug(TAG, "getEthernetMAC");
        if (null == bluetoothReader) {
            return null;
        }
        // Same read request as getBootParamVersion, but with tag 0x02.
        byte[] data = new byte[2];
        data[0] = 0x02;
        data[1] = 0x00;
        byte[] sendData = uhfProtocolParse.setBootLoaderSendData(data);
        CmdInfo ci = bluetoothReader.sendAndReceive(sendData, 2000);
        if (ci == null) {
            return null;
        }
        HexLogger.logHexBytes(ci.data, new StringBuilder("getEthernetMAC Receive data="), TAG);

        byte[] dataByte = uhfProtocolParse.parseBootLoaderResultData(ci.data);
        if (dataByte == null) {
            return null;
        } else {
            HexLogger.logHexBytes(dataByte, new StringBuilder("getEthernetMAC parse data="), TAG);

            if (dataByte.length >= 2) {
                // The reply must echo tag 0x02 with a nonzero length before the value is
                // hex-encoded.
                if (dataByte[0] == 0x02 && dataByte[1] > 0) {
                    String mac = StringUtility.bytes2HexString(Arrays.copyOfRange(dataByte, 2, 2 + dataByte[1]));
                    // Inserts a colon after every pair of characters except the last pair, so
                    // "A1B2C3" becomes "A1:B2:C3".
                    mac = mac.replaceAll("(.{2})(?!$)", "$1:");
                    return mac;
                }
            }
        }

        return null;
    }

    public String getDestinationIP() {
        LogUtility_qcom.myLogDebug(TAG, "getDestinationIP");
        if (null == bluetoothReader) {
            return null;
        }
        byte[] data = new byte[2];
        // Same read request layout, using tag 0x03.
        data[0] = 0x03;
        data[1] = 0x00;
        byte[] sendData = uhfProtocolParse.setBootLoaderSendData(data);
        CmdInfo ci = bluetoothReader.sendAndReceive(sendData, 2000);
        if (ci == null) {
            return null;
        }
        HexLogger.logHexBytes(ci.data, new StringBuilder("getDestinationIP Receive data="), TAG);

        byte[] dataByte = uhfProtocolParse.parseBootLoaderResultData(ci.data);
        if (dataByte == null) {
            return null;
        } else {
            HexLogger.logHexBytes(dataByte, new StringBuilder("getDestinationIP parse data="), TAG);

            if (dataByte.length >= 2) {
                if (dataByte[0] == 0x03 && dataByte[1] > 0) {
                    byte[] buf = Arrays.copyOfRange(dataByte, 2, 2 + dataByte[1]);
                    // The value must hold at least four bytes, and any bytes after the fourth are
                    // ignored.
                    if (buf.length < 4) {
                        return null;
                    }
                    int i0 = Byte.toUnsignedInt(buf[0]);
                    int i1 = Byte.toUnsignedInt(buf[1]);
                    int i2 = Byte.toUnsignedInt(buf[2]);
                    int i3 = Byte.toUnsignedInt(buf[3]);
                    return String.format("%d.%d.%d.%d", i0, i1, i2, i3);
                }
            }
        }

        return null;
    }

    public boolean setDestinationIP(String ip) {
        LogUtility_qcom.myLogDebug(TAG, "setDestinationIP");
        if (null == bluetoothReader) {
            return false;
        }
        // Write payload: tag 0x03 at index 0, the converted address length at index 1 and the
        // address bytes from index 2; six slots fit a four-byte address exactly.
        byte[] buf = new byte[6];
        byte[] ipBytes = StringUtility.ipToBytes(ip);
        buf[0] = 0x03;
        buf[1] = (byte) ipBytes.length;
        System.arraycopy(ipBytes, 0, buf, 2, ipBytes.length);
        // Uses the write frame; the parser then judges whether the reply reports success.
        byte[] sendData = uhfProtocolParse.setBootLoaderWriteSendData(buf);
        CmdInfo ci = bluetoothReader.sendAndReceive(sendData, 2000);
        if (ci == null) {
            return false;
        }
        HexLogger.logHexBytes(ci.data, new StringBuilder("setDestinationIP Receive data="), TAG);
        HexLogger.logHexBytes(ci.data, new StringBuilder("setDestinationIP parse data="), TAG);
        // The result depends only on how the parser reads the reply; no tag is compared here.
        return uhfProtocolParse.parseSetBootLoaderData(ci.data);
    }

    public int getDestinationPort() {
        LogUtility_qcom.myLogDebug(TAG, "getDestinationPort");
        if (null == bluetoothReader) {
            return -1;
        }
        byte[] data = new byte[2];
        // Same read request layout, using tag 0x04.
        data[0] = 0x04;
        data[1] = 0x00;
        byte[] sendData = uhfProtocolParse.setBootLoaderSendData(data);
        CmdInfo ci = bluetoothReader.sendAndReceive(sendData, 2000);
        if (ci == null) {
            return -1;
        }
        HexLogger.logHexBytes(ci.data, new StringBuilder("getDestinationPort Receive data="), TAG);

        byte[] dataByte = uhfProtocolParse.parseBootLoaderResultData(ci.data);
        if (dataByte == null) {
            return -1;
        } else {
            HexLogger.logHexBytes(dataByte, new StringBuilder("getDestinationPort parse data="), TAG);

            if (dataByte.length >= 2) {
                if (dataByte[0] == 0x04 && dataByte[1] > 0) {
                    byte[] buf = Arrays.copyOfRange(dataByte, 2, 2 + dataByte[1]);
                    // The port needs two value bytes, and any bytes beyond them are ignored.
                    if (buf.length < 2) {
                        return -1;
                    }
                    int high = Byte.toUnsignedInt(buf[0]);
                    int low = Byte.toUnsignedInt(buf[1]);
                    // Big-endian decoding: bytes 1F 90 give 31*256 + 144 = 8080.
                    return high * 256 + low;
                }
            }
        }

        return -1;
    }

    public boolean setDestinationPort(int port) {
        LogUtility_qcom.myLogDebug(TAG, "setDestinationPort");
        if (null == bluetoothReader) {
            return false;
        }
        // Only the first four of the six bytes are filled, so the last two stay zero.
        byte[] buf = new byte[6];
        buf[0] = 0x04;
        buf[1] = 0x02;
        // Sends only the low 16 bits of port, high byte first, so 8080 becomes 1F 90.
        buf[2] = (byte) ((port >> 8) & 0xff);
        buf[3] = (byte) (port & 0xff);
        byte[] sendData = uhfProtocolParse.setBootLoaderWriteSendData(buf);
        CmdInfo ci = bluetoothReader.sendAndReceive(sendData, 2000);
        if (ci == null) {
            return false;
        }
        HexLogger.logHexBytes(ci.data, new StringBuilder("setDestinationPort Receive data="), TAG);
        return uhfProtocolParse.parseSetBootLoaderData(ci.data);
    }

    public int getReaderPort() {
        LogUtility_qcom.myLogDebug(TAG, "getReaderPort");
        if (null == bluetoothReader) {
            return -1;
        }
        byte[] data = new byte[2];
        // Tag 0x06 uses the same two-byte big-endian value layout as the destination port.
        data[0] = 0x06;
        data[1] = 0x00;
        byte[] sendData = uhfProtocolParse.setBootLoaderSendData(data);
        CmdInfo ci = bluetoothReader.sendAndReceive(sendData, 2000);
        if (ci == null) {
            return -1;
        }
        HexLogger.logHexBytes(ci.data, new StringBuilder("getReaderPort Receive data="), TAG);

        byte[] dataByte = uhfProtocolParse.parseBootLoaderResultData(ci.data);
        if (dataByte == null) {
            return -1;
        } else {
            HexLogger.logHexBytes(dataByte, new StringBuilder("getReaderPort parse data="), TAG);

            if (dataByte.length >= 2) {
                if (dataByte[0] == 0x06 && dataByte[1] > 0) {
                    byte[] buf = Arrays.copyOfRange(dataByte, 2, 2 + dataByte[1]);
                    // Same checks and decoding as getDestinationPort, applied to tag 0x06.
                    if (buf.length < 2) {
                        return -1;
                    }
                    int high = Byte.toUnsignedInt(buf[0]);
                    int low = Byte.toUnsignedInt(buf[1]);
                    return high * 256 + low;
                }
            }
        }

        return -1;
    }

    public boolean setReaderPort(int port) {
        LogUtility_qcom.myLogDebug(TAG, "setReaderPort");
        if (null == bluetoothReader) {
            return false;
        }
        byte[] buf = new byte[6];
        // Same layout as setDestinationPort, with tag 0x06 and length 2.
        buf[0] = 0x06;
        buf[1] = 0x02;
        buf[2] = (byte) ((port >> 8) & 0xff);
        buf[3] = (byte) (port & 0xff);
        byte[] sendData = uhfProtocolParse.setBootLoaderWriteSendData(buf);
        CmdInfo ci = bluetoothReader.sendAndReceive(sendData, 2000);
        if (ci == null) {
            return false;
        }
        HexLogger.logHexBytes(ci.data, new StringBuilder("setReaderPort Receive data="), TAG);
        return uhfProtocolParse.parseSetBootLoaderData(ci.data);
    }

    public ReaderIP getReaderIP() {
        LogUtility_qcom.myLogDebug(TAG, "getReaderIP");
        if (null == bluetoothReader) {
            return null;
        }
        // Requests ip (0x05), gateway (0x07), dns (0x08) and subnet mask (0x09)
        byte[] data = new byte[8];
        data[0] = 0x05;
        data[1] = 0x00;
        data[2] = 0x07;
        data[3] = 0x00;
        data[4] = 0x08;
        data[5] = 0x00;
        data[6] = 0x09;
        data[7] = 0x00;
        // All four tag requests go out in one frame, so a single reply can carry all four entries.
        byte[] sendData = uhfProtocolParse.setBootLoaderSendData(data);
        CmdInfo ci = bluetoothReader.sendAndReceive(sendData, 2000);
        if (ci == null) {
            return null;
        }
        HexLogger.logHexBytes(ci.data, new StringBuilder("getReaderIP Receive data="), TAG);

        byte[] dataByte = uhfProtocolParse.parseBootLoaderResultData(ci.data);
        if (dataByte == null) {
            return null;
        }
        // Unlike the other getters, this logs the parsed payload in one hex string.
        LogUtility_qcom.myLogDebug(TAG, "getReaderIP parse data=" + StringUtility.bytesHexString(dataByte));

        // Fields whose tags are missing from the reply are not set here.
        ReaderIP readerIP = new ReaderIP();
        // Every entry is walked, including zero-length ones, so later entries are still read.
        if (dataByte.length >= 2) {
            // i points at an entry's tag byte, and index points at the length byte right after it.
            int i = 0;
            while (i < dataByte.length) {
                int index = i + 1;
                int len;
                // For each known tag, the code skips the tag and length, copies len value bytes
                // and formats the first four as a dotted address.
                if (dataByte[i] == 0x05) {
                    LogUtility_qcom.myLogDebug(TAG, "getReaderIP ip index=" + index);
                    i += 2;
                    len = dataByte[index];
                    if (len > 0) {
                        byte[] ipBytes = Arrays.copyOfRange(dataByte, i, i + len);
                        int i0 = Byte.toUnsignedInt(ipBytes[0]);
                        int i1 = Byte.toUnsignedInt(ipBytes[1]);
                        int i2 = Byte.toUnsignedInt(ipBytes[2]);
                        int i3 = Byte.toUnsignedInt(ipBytes[3]);
                        readerIP.setIp(String.format("%d.%d.%d.%d", i0, i1, i2, i3));
                    }

                } else if (dataByte[i] == 0x07) {
                    LogUtility_qcom.myLogDebug(TAG, "Gateway  index=" + index);
                    i += 2;
                    len = dataByte[index];
                    if (len > 0) {
                        byte[] ipBytes = Arrays.copyOfRange(dataByte, i, i + len);
                        int i0 = Byte.toUnsignedInt(ipBytes[0]);
                        int i1 = Byte.toUnsignedInt(ipBytes[1]);
                        int i2 = Byte.toUnsignedInt(ipBytes[2]);
                        int i3 = Byte.toUnsignedInt(ipBytes[3]);
                        readerIP.setGateway(String.format("%d.%d.%d.%d", i0, i1, i2, i3));
                    }

                } else if (dataByte[i] == 0x08) {
                    LogUtility_qcom.myLogDebug(TAG, "dns  index=" + index);
                    i += 2;
                    len = dataByte[index];
                    if (len > 0) {
                        byte[] ipBytes = Arrays.copyOfRange(dataByte, i, i + len);
                        int i0 = Byte.toUnsignedInt(ipBytes[0]);
                        int i1 = Byte.toUnsignedInt(ipBytes[1]);
                        int i2 = Byte.toUnsignedInt(ipBytes[2]);
                        int i3 = Byte.toUnsignedInt(ipBytes[3]);
                        readerIP.setDns1(String.format("%d.%d.%d.%d", i0, i1, i2, i3));
                    }

                } else if (dataByte[i] == 0x09) {
                    LogUtility_qcom.myLogDebug(TAG, "subnetMask index=" + index);
                    i += 2;
                    len = dataByte[index];
                    if (len > 0) {
                        byte[] ipBytes = Arrays.copyOfRange(dataByte, i, i + len);
                        int i0 = Byte.toUnsignedInt(ipBytes[0]);
                        int i1 = Byte.toUnsignedInt(ipBytes[1]);
                        int i2 = Byte.toUnsignedInt(ipBytes[2]);
                        int i3 = Byte.toUnsignedInt(ipBytes[3]);
                        readerIP.setSubnetMask(String.format("%d.%d.%d.%d", i0, i1, i2, i3));
                    }

                } else {
                    // An unrecognised byte moves the scan forward by one byte only, so the next
                    // byte is tried as a tag.
                    i = index;
                    continue;
                }
                // Skips past the value to the next tag; in 05 04 C0 A8 01 64 07 04 …, the ip value
                // is at 2..5 and the scan resumes at 6.
                i += len;
            }
        }
        return readerIP;
    }


    public boolean setReaderIP(ReaderIP readerIP) {
        LogUtility_qcom.myLogDebug(TAG, "setReaderIP");
        if (null == bluetoothReader) {
            return false;
        }
        // A null argument is rejected before anything is sent.
        if (readerIP == null) {
            return false;
        }
        // The four addresses are checked only for a static address, since DHCP does not send
        // them.
        if (!readerIP.isDHCP() && !StringUtility.isIP(readerIP.getIp())) {
            // Each failed check is logged and returns false, so no partial configuration is
            // written.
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

        byte[] buf;
        // The DHCP payload is only tag 0x0a, length 1 and mode value 0x02, with no addresses.
        if (readerIP.isDHCP()) {
            buf = new byte[3];
            buf[0] = 0x0a;
            buf[1] = 0x01;
            buf[2] = 0x02;
        } else {
            // Static payload: 0x0a, 1, 0x01, then four six-byte entries (tag, length 4, address)
            // at offsets 3, 9, 15 and 21, which gives 3 + 4*6 = 27 bytes.
            buf = new byte[27];
            buf[0] = 0x0a;
            buf[1] = 0x01;
            buf[2] = 0x01;

            // The ip entry uses tag 0x05, the same tag that getReaderIP reads back.
            buf[3] = 0x05;
            buf[4] = 4;
            byte[] ipBytes = StringUtility.ipToBytes(readerIP.getIp());
            System.arraycopy(ipBytes, 0, buf, 5, ipBytes.length);

            buf[9] = 0x07;
            buf[10] = 4;
            byte[] gatewayBytes = StringUtility.ipToBytes(readerIP.getGateway());
            System.arraycopy(gatewayBytes, 0, buf, 11, gatewayBytes.length);

            // The subnet mask (0x09) is written before dns (0x08), and each entry carries its own
            // tag.
            buf[15] = 0x09;
            buf[16] = 4;
            byte[] subnetMask = StringUtility.ipToBytes(readerIP.getSubnetMask());
            System.arraycopy(subnetMask, 0, buf, 17, subnetMask.length);

            buf[21] = 0x08;
            buf[22] = 4;
            byte[] dns1 = StringUtility.ipToBytes(readerIP.getDns1());
            System.arraycopy(dns1, 0, buf, 23, dns1.length);
        }

        // Uses the write frame; the parser decides whether the reply reports success.
        byte[] sendData = uhfProtocolParse.setBootLoaderWriteSendData(buf);
        CmdInfo ci = bluetoothReader.sendAndReceive(sendData, 2000);
        if (ci == null) {
            return false;
        }
        HexLogger.logHexBytes(ci.data, new StringBuilder("setReaderIP Receive data="), TAG);
        return uhfProtocolParse.parseSetBootLoaderData(ci.data);
    }


}
