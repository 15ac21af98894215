/*
 * Reads ISO 14443B cards through DeviceAPI, covering UID fetch, CPU-card command exchange and
 * reset. Each native call returns a char array laid out as status at index 0 (0 means success),
 * payload length at index 1 and payload from index 2. The methods check the status, copy the
 * payload out and convert it to a hex string or to bytes. Failures are logged under TAG and
 * reported as null. The instance is a lazily created singleton, and creating it may throw
 * ConfigurationException.
 */
package com.rscja.team.mtk.deviceapi;

import android.util.Log;

import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.deviceapi.interfaces.IRFIDWithISO14443B;
import com.rscja.utility.StringUtility;

public class Iso14443BReader extends BaseRFIDDevice implements IRFIDWithISO14443B {
    public static final String TAG = "RFIDWithISO14443B";
    public static Iso14443BReader instance;

    /**
     * 获得IRFIDWithISO14443B 实例
     */
    public static synchronized Iso14443BReader getInstance() throws ConfigurationException {
        if (instance == null) {
            synchronized (Iso14443BReader.class) {
                if (instance == null) {
                    instance = new Iso14443BReader();
                }
            }
        }
        return instance;
    }

    public Iso14443BReader() throws ConfigurationException {
        super();
    }

    @Override
    public String getUID() {

        char[] buffer= null;

        buffer = getDeviceAPI().ISO14443B_UID();

        if(buffer==null || buffer[0]!=0){
            Log.e(TAG, "getUID() err:"+(buffer==null?"null":buffer[0]));
            return null;
        }

        // Example: buffer {0, 4, 0x12, 0x34, 0x56, 0x78} yields a four-char uid
        // 0x12,0x34,0x56,0x78, which is then handed to chars2HexString.
        char[] uid = new char[buffer[1]];
        for(int i = 0; i < uid.length; ++i) {
            uid[i] = buffer[i+2];
        }

        return StringUtility.chars2HexString(uid,uid.length);

    }

    @Override
    public byte[] getUIDBytes() {
        char[] buffer= null;

        buffer = getDeviceAPI().ISO14443B_UID();

        if(buffer==null || buffer[0]!=0){
            Log.e(TAG, "getUID() err:"+(buffer==null?"null":buffer[0]));
            return null;
        }

        char[] uid = new char[buffer[1]];
        for(int i = 0; i < uid.length; ++i) {
            uid[i] = buffer[i+2];
        }

        // Same parsing as getUID, but the UID is converted to a byte array instead of a hex
        // string.
        return StringUtility.charsTobytes(uid,uid.length);
    }


    @Override
    public String sendCommand(String hexcmd) {
        // Input must be a non-empty hex string. It is converted to chars and sent together with
        // its length.
        if(StringUtility.isEmpty(hexcmd)){
            Log.e(TAG, "sendCommand() err:cmd  is empty");
            return null;
        }

        if(!StringUtility.isHexNumberRex(hexcmd)) {
            Log.e(TAG, "sendCommand() err:cmd  not hex");
            return null;
        }
        char[] buffer = null;

        char[] cmd = StringUtility.hexString2Chars(hexcmd);

        buffer = getDeviceAPI().ISO14443B_cpu_command(cmd,cmd.length);

        // Besides a non-zero status, a zero reply length also counts as failure, so an empty reply
        // returns null rather than an empty string.
        if(buffer == null || buffer[0] !=0 || buffer[1] == 0) {
            Log.e(TAG, "sendCommand() err:"+(buffer==null?"null":buffer[0]));

        } else {
            char[] carr = new char[buffer[1]];
            for (int i = 0; i < carr.length; ++i) {
                carr[i] = buffer[i + 2];
            }
            return StringUtility.chars2HexString(carr, carr.length);

        }

        return null;
    }

    @Override
    public String reset() {
        char[] buffer = null;

        // The reset reply uses the same status/length/payload layout and the same zero-length rule
        // as sendCommand.
        buffer = getDeviceAPI().ISO14443B_cpu_reset();

        if(buffer == null || buffer[0] !=0 || buffer[1] == 0) {
            Log.e(TAG, "reset() err:"+(buffer==null?"null":buffer[0]));

        } else {
            char[] carr = new char[buffer[1]];
            for (int i = 0; i < carr.length; ++i) {
                carr[i] = buffer[i + 2];
            }
            return StringUtility.chars2HexString(carr, carr.length);

        }
        return null;
    }
}
