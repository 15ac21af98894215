/*
 * Sends Type A card commands through a UhfUsbDevice and unpacks the replies. Each method builds a
 * frame of a one-byte command code followed by its arguments and exchanges it with
 * sendAndReceiveDefault. A reply counts as failed when it is null or its byte 1 is non-zero. On
 * success the payload is normally the bytes from index 2 on; the fm11NT reads also drop the last
 * two bytes, and activateTypeA reads fixed offsets instead. requestTypeA chains three exchanges
 * and stops at the first failure, while every other method is a single exchange. The only shared
 * state is the channel given to the constructor.
 */
package com.rscja.team.qcom.rfid.hf;

import com.rscja.deviceapi.entity.HF14443RequestEntity;
import com.rscja.deviceapi.exception.RFIDArgumentException;
import com.rscja.deviceapi.interfaces.IHF14443A;
import com.rscja.team.qcom.usb.UhfUsbDevice;
import com.rscja.team.qcom.utility.LogUtility_qcom;

import java.util.Arrays;

public class Hf14443AReader extends HfReaderBase implements IHF14443A {
    public static final String LOG_TAG = "HF14443A";
    /**
     * Transport for every exchange in this class, set only by the constructor. Because it is
     * public, replacing it redirects all later calls, and a null channel makes any call throw
     * NullPointerException.
     */
    public UhfUsbDevice channel = null;

    public Hf14443AReader(UhfUsbDevice dev) {
        this.channel = dev;
    }

    @Override
    public HF14443RequestEntity requestTypeA() {
        // Passes 0x52, which is also the value that any option other than 0x26 is turned into
        // below.
        return requestTypeA(0x52);
    }

    @Override
    public HF14443RequestEntity requestTypeA(int option) {

        // Only 0x26 passes through unchanged; any other value, such as 0x10 or 0, is replaced by
        // 0x52, so the byte sent is always one of these two.
        if (option != 0x26)
            option = 0x52;

        byte[] cmdData = new byte[2];
        cmdData[0] = 0x40;
        cmdData[1] = (byte) option;

        // First exchange is command 0x40 plus the option byte, and its payload becomes the ATQA.
        byte[] dataBuf = channel.sendAndReceiveDefault(cmdData);

        if (dataBuf == null || dataBuf[1] != 0) {
            LogUtility_qcom.myLogDebug(LOG_TAG, "not found card!");
            return null;
        }

        // ATQA and UID keep only the payload, without the command and status bytes.
        byte[] ATQA = Arrays.copyOfRange(dataBuf, 2, dataBuf.length);

        cmdData = new byte[1];
        cmdData[0] = 0x42;

        // Sent only after the first exchange succeeded. Its payload is kept as the UID, and a
        // failure is logged as an anticollision failure.
        dataBuf = channel.sendAndReceiveDefault(cmdData);

        if (dataBuf == null || dataBuf[1] != 0) {
            LogUtility_qcom.myLogDebug(LOG_TAG, "anticoll fail!");
            return null;
        }

        byte[] UID = Arrays.copyOfRange(dataBuf, 2, dataBuf.length);

        cmdData = new byte[1];
        cmdData[0] = 0x43;

        // Third exchange; its payload is discarded, and it only decides whether an entity is
        // returned.
        dataBuf = channel.sendAndReceiveDefault(cmdData);

        if (dataBuf == null || dataBuf[1] != 0) {
            LogUtility_qcom.myLogDebug(LOG_TAG, "selectType fail!");
            return null;
        }

        // Reached only when all three replies had status zero.
        return HF14443RequestEntity.builder(ATQA, UID);

    }

    @Override
    public boolean authentication(byte authMode, byte addr, byte[] password) throws RFIDArgumentException {
        // Length is checked before anything is sent, so a null or wrong-length password throws
        // instead of returning false.
        if (password == null || password.length != 6) {
            LogUtility_qcom.myLogDebug(LOG_TAG, "invalid parameter!");
            throw new RFIDArgumentException("invalid parameter!");
        }

        // The 9-byte frame is the command, authMode, addr and then the 6 password bytes in order.
        byte[] cmdData = new byte[9];
        cmdData[0] = 0x45;
        cmdData[1] = authMode;
        cmdData[2] = addr;
        cmdData[3] = password[0];
        cmdData[4] = password[1];
        cmdData[5] = password[2];
        cmdData[6] = password[3];
        cmdData[7] = password[4];
        cmdData[8] = password[5];

        byte[] dataBuf = channel.sendAndReceiveDefault(cmdData);

        // A missing reply and a non-zero status both give false, so the caller can't tell them
        // apart.
        if (dataBuf == null || dataBuf[1] != 0) {
            LogUtility_qcom.myLogDebug(LOG_TAG, "authentication null!");
            return false;
        }

        return true;

    }

    @Override
    public byte[] readBlock(byte addr) {
        byte[] cmdData = new byte[2];
        cmdData[0] = 0x46;
        cmdData[1] = addr;

        byte[] dataBuf = channel.sendAndReceiveDefault(cmdData);

        if (dataBuf == null || dataBuf[1] != 0) {
            LogUtility_qcom.myLogDebug(LOG_TAG, "readBlock fail!");
            return null;
        }

        // Returns everything after the status byte, so the array length follows the reply and not
        // a fixed block size.
        return Arrays.copyOfRange(dataBuf, 2, dataBuf.length);
    }

    @Override
    public boolean writeBlock(byte addr, byte[] data) throws RFIDArgumentException {
        // Exactly 16 data bytes are required; 15 or 17 throw before any exchange.
        if (data == null || data.length != 16) {
            LogUtility_qcom.myLogDebug(LOG_TAG, "invalid parameter!");
            throw new RFIDArgumentException("invalid parameter!");
        }

        // The 18-byte frame is the command, addr and then the 16 data bytes, starting at index 2.
        byte[] cmdData = new byte[18];
        cmdData[0] = 0x47;
        cmdData[1] = addr;
        for (int i = 0; i < 16; i++) {
            cmdData[i + 2] = data[i];
        }

        byte[] dataBuf = channel.sendAndReceiveDefault(cmdData);

        if (dataBuf == null || dataBuf[1] != 0) {
            LogUtility_qcom.myLogDebug(LOG_TAG, "writeBlock fail!");
            return false;
        }

        return true;
    }

    @Override
    public byte[] ratsTypeA() {
        byte[] cmdData = new byte[1];
        // One-byte frame with no arguments.
        cmdData[0] = 0x50;

        byte[] dataBuf = channel.sendAndReceiveDefault(cmdData);

        if (dataBuf == null || dataBuf[1] != 0) {
            LogUtility_qcom.myLogDebug(LOG_TAG, "ratsTypeA fail!");
            return null;
        }

        return Arrays.copyOfRange(dataBuf, 2, dataBuf.length);
    }

    @Override
    public byte[] cpuCommand(byte[] commandData) {

        // One byte longer than commandData so that the 0x67 code can lead. An empty commandData
        // gives a one-byte frame. Hf14443BReader.sendCommand builds the same frame.
        byte[] cmdData = new byte[commandData.length + 1];

        cmdData[0] = 0x67;

        for (int i = 0; i < commandData.length; i++) {
            cmdData[i + 1] = commandData[i];
        }

        byte[] dataBuf = channel.sendAndReceiveDefault(cmdData);

        if (dataBuf == null || dataBuf[1] != 0) {
            LogUtility_qcom.myLogDebug(LOG_TAG, "cpuCommand fail!");
            return null;
        }

        return Arrays.copyOfRange(dataBuf, 2, dataBuf.length);
    }

    // Cmd：0x41
    public HF14443RequestEntity activateTypeA(byte paramter) {


        byte[] cmdData = new byte[2];

        // The parameter byte is passed through unchanged after 0x41.
        cmdData[0] = 0x41;
        cmdData[1] = paramter;

        byte[] dataBuf = channel.sendAndReceiveDefault(cmdData);

        if (dataBuf == null || dataBuf[1] != 0) {
            LogUtility_qcom.myLogDebug(LOG_TAG, "activateTypeA null!");
            return null;
        }


        // Bytes 2-3 of the reply are taken as the ATQA and byte 4 as an unsigned length. The sak
        // is that many bytes starting at index 5; for example, byte 4 = 0x01 takes only the byte
        // at index 5.
        byte[] aTQA = Arrays.copyOfRange(dataBuf, 2, 4);
        byte[] sak = Arrays.copyOfRange(dataBuf, 5, 5 + (dataBuf[4] & 0xff));

        return HF14443RequestEntity.builder(aTQA, sak);
    }

    // Cmd：0xe0 Sub-cmd：0x30
    public byte[] fm11NTRead(byte addr) {

        byte[] cmdData = new byte[3];

        // Starts with 0xe0 plus a sub-command byte, like the other fm11NT methods.
        cmdData[0] = (byte) 0xe0;
        cmdData[1] = 0x30;
        cmdData[2] = addr;

        byte[] dataBuf = channel.sendAndReceiveDefault(cmdData);

        if (dataBuf == null || dataBuf[1] != 0) {
            LogUtility_qcom.myLogDebug(LOG_TAG, "fm11NTRead null!");
            return null;
        }

        // At least 4 bytes are needed because two are dropped at each end; a 4-byte reply yields
        // an empty array.
        if (dataBuf.length < 4) {
            LogUtility_qcom.myLogDebug(LOG_TAG, "fm11NTRead data.length<4!");
            return null;
        }

        // Keeps bytes 2 to length-3. For example, a 10-byte reply yields its bytes 2 through 7,
        // six bytes in all.
        return Arrays.copyOfRange(dataBuf, 2, dataBuf.length - 2);

    }

    // Cmd：0xe0 Sub-cmd：0x3a
    public byte[] fm11NTReadFast(int addrStart, int addrEnd) {
        // Only the low 8 bits of each address are sent, so 0x105 goes out as 0x05.
        byte startAddr = (byte) addrStart;
        byte endAddr = (byte) addrEnd;

        byte[] cmdData = new byte[4];

        cmdData[0] = (byte) 0xe0;
        cmdData[1] = 0x3a;
        cmdData[2] = startAddr;
        cmdData[3] = endAddr;

        byte[] dataBuf = channel.sendAndReceiveDefault(cmdData);

        if (dataBuf == null || dataBuf[1] != 0) {
            LogUtility_qcom.myLogDebug(LOG_TAG, "fm11NTReadFast null!");
            return null;
        }

        if (dataBuf.length < 4) {
            LogUtility_qcom.myLogDebug(LOG_TAG, "fm11NTReadFast data.length<4!");
            return null;
        }

        // Same trimming as fm11NTRead: two leading and two trailing reply bytes are dropped.
        return Arrays.copyOfRange(dataBuf, 2, dataBuf.length - 2);
    }


    // Cmd：0xe0 Sub-cmd：0xa2
    public boolean fm11NTWritePage(byte blockAddr, byte[] data) {


        // Sends 0xe0, 0xa2, blockAddr and data[0..3]. data must hold at least 4 bytes or an
        // ArrayIndexOutOfBoundsException is thrown, and bytes past the fourth are ignored.
        byte[] cmdData = new byte[7];

        cmdData[0] = (byte) 0xe0;
        cmdData[1] = (byte) 0xa2;
        cmdData[2] = blockAddr;
        cmdData[3] = data[0];
        cmdData[4] = data[1];
        cmdData[5] = data[2];
        cmdData[6] = data[3];


        byte[] dataBuf = channel.sendAndReceiveDefault(cmdData);

        if (dataBuf == null || dataBuf[1] != 0) {
            LogUtility_qcom.myLogDebug(LOG_TAG, "fm11NTWritePage null!");
            return false;
        }

        return true;
    }

    // Cmd：0xe0 Sub-cmd：0x1b
    public boolean fm11NTAuthen(byte[] password) {

        // password must hold at least 4 bytes, and only the first 4 are sent.
        byte[] cmdData = new byte[6];

        cmdData[0] = (byte) 0xe0;
        cmdData[1] = 0x1b;
        cmdData[2] = password[0];
        cmdData[3] = password[1];
        cmdData[4] = password[2];
        cmdData[5] = password[3];


        byte[] dataBuf = channel.sendAndReceiveDefault(cmdData);

        if (dataBuf == null || dataBuf[1] != 0) {
            LogUtility_qcom.myLogDebug(LOG_TAG, "fm11NTAuthen null!");
            return false;
        }

        return true;
    }

}
