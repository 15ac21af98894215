/*
 * Wraps a serial fingerprint module behind IFingerprintWithZAZ by turning each Java call into a
 * native DeviceAPI command and decoding the reply. Record IDs, ranges and counts are split into
 * two-char arrays, low byte first, and buffer enums go out as their numeric value in the first of
 * two chars. Many replies are char arrays: slot 0 holds a status where 0 means success, and the
 * payload starts at slot 2. Other commands return a plain int status. Where a method takes an
 * error array, it is zeroed once input checks pass and gets the device status in slot 0 on
 * failure. A lazily created singleton holds the device configuration that init and free use, and
 * those two methods also set the power flag kept by PowerSwitchable.
 */
package com.rscja.team.qcom.deviceapi;

import android.util.Log;

import com.rscja.custom.LogUtil;
import com.rscja.deviceapi.FingerprintWithZAZ;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.deviceapi.interfaces.IFingerprintWithZAZ;
import com.rscja.team.mtk.deviceapi.DebugLog;
import com.rscja.team.mtk.deviceapi.ErrorLog;
import com.rscja.team.qcom.DeviceConfiguration_qcom;
import com.rscja.utility.StringUtility;

import java.util.Arrays;

public class QcomFingerprintWithZAZ extends PowerSwitchable implements IFingerprintWithZAZ {
    public String logTag = "FingerprintWithZAZ";

    /**
     * Loads the fingerprint device configuration; a ConfigurationException from the builder
     * propagates, so construction fails rather than leaving the configuration unset.
     */
    public QcomFingerprintWithZAZ() throws ConfigurationException {
        configuration = DeviceConfiguration_qcom.builderFingerprintConfiguration();
    }

    /**
     * Shared instance, null until the first getInstance call.
     */
    public static QcomFingerprintWithZAZ instance;

    /**
     * The method is itself static synchronized, so both null checks run under the class lock, and
     * every call after the first returns the same object.
     */
    public synchronized static QcomFingerprintWithZAZ getInstance() throws ConfigurationException {
        if (instance == null) {
            synchronized (QcomFingerprintWithZAZ.class) {
                if (instance == null) {
                    instance = new QcomFingerprintWithZAZ();
                }
            }
        }

        return instance;
    }

    /**
     * Supplies the device name and UART used by init and free; both dereference it without a null
     * check.
     */
    public DeviceConfiguration_qcom configuration = null;

    /**
     * All native commands in this class are reached through this accessor rather than through a
     * cached field.
     */
    public DeviceAPI getDeviceApi() {
        return DeviceAPI.getInstance();
    }

    @Override
    public synchronized boolean init() {
        // Opens the module on the configured device name and UART with a fixed third argument of
        // 115200; only a return of 0 counts as success.
        int ret = getDeviceApi().ZAZFingerInit(configuration.getDeviceName(), configuration.getUart(), 115200);
        if (ret == 0) {
            Log.i(logTag, "ZAZFingerInit() succ");
            // The power flag is raised only after the native open succeeds, so a failed init
            // leaves it unchanged.
            setPowerOn(true);
            return true;
        }
        LogUtil.log("ZAZFingerInit() err:", ret, logTag);
        return false;
    }



    @Override
    public boolean free() {
        int ret = getDeviceApi().ZAZFingerFree(configuration.getDeviceName());
        if (ret == 0) {
            Log.i(logTag, "free() succ");
            // Likewise, the power flag is cleared only when the native free returns 0.
            setPowerOn(false);
            return true;
        }
        LogUtil.log("free() err:", ret, logTag);
        return false;
    }

    @Override
    public boolean isConnection() {
        // Any nonzero status is reported as not connected, and the code itself is discarded.
        if (getDeviceApi().ZAZfingerTestConnection() == 0) {
            return true;
        }
        return false;
    }



    @Override
    public int getImage(int[] error) {
        int imgQuality[] = new int[1];
        char[] result = getDeviceApi().ZAZfingerGetImage();
        if (error != null && error.length > 0) {
            // The error slot is cleared before the status is read, so a code left from an earlier
            // call never survives a success.
            Arrays.fill(error, 0);
        }
        if (result[0] == 0) {
            // On success, slot 2 carries the image quality; for example, a reply {0, x, 80}
            // returns 80.
            imgQuality[0] = result[2];
            DebugLog.log("getImage() imgQuality:", result[2], logTag);
            return imgQuality[0];
        } else if (error != null && error.length > 0) {
            error[0] = result[0];
        }
        ErrorLog.log(new StringBuilder("getImage() err:"), result[0], logTag);
        // Quality comes from a char, so it is never negative, and -1 cannot be mistaken for a real
        // quality.
        return -1;
    }

    @Override
    public boolean verify(int startId, FingerprintWithZAZ.BufferEnum buffer, int[] fingerId, int[] score, int[] error) {
        // A negative start ID is rejected before any device call, leaving error, fingerId and
        // score untouched.
        if (startId < 0) {
            return false;
        }
        char[] startId_array = new char[2];
        // The ID goes out low byte first: startId 300 becomes {44, 1}. Bits above 16 are dropped,
        // so 65836 encodes the same as 300.
        startId_array[0] = (char) ((startId) & 0xff);
        startId_array[1] = (char) (((startId) >> 8) & 0xff);

        char[] bufferId_array = new char[2];
        // The buffer's numeric value fills the first char, and the second stays zero.
        bufferId_array[0] = (char) buffer.value;

        char[] result;
        result = getDeviceApi().ZAZfingerVerify(startId_array, bufferId_array);
        if (error != null && error.length > 0) {
            Arrays.fill(error, 0);
        }
        if (result[0] == 0) {
            if (score != null && score.length > 0) {
                Arrays.fill(score, 0);
                // The match score is read from slot 4.
                score[0] = result[4];
            }
            if (fingerId != null && fingerId.length > 0) {
                Arrays.fill(fingerId, 0);
                // The matched ID arrives low byte first in slots 2 and 3: slot 2 = 44 and slot 3 =
                // 1 give (1 << 8) | 44 = 300.
                fingerId[0] = (result[3] << 8) | result[2];

            }
            return true;
        } else if (error != null && error.length > 0) {
            error[0] = result[0];
        }

        Log.e(logTag, "verify() err:" + result[0]);
        return false;
    }

    @Override
    public boolean search(FingerprintWithZAZ.BufferEnum buffer, int start, int count, int[] fingerId, int[] score, int[] error) {
        // A negative start or count returns false before error is cleared or any command is sent.
        if (start < 0 || count < 0) {
            return false;
        }
        if (error != null && error.length > 0) {
            Arrays.fill(error, 0);
        }
        char[] buff = new char[2];
        buff[0] = (char) buffer.value;

        char[] startChar = new char[2];
        // Start and count use the same two-byte encoding; start 0 and count 1000 become {0, 0} and
        // {232, 3}.
        startChar[0] = (char) ((start) & 0xff);
        startChar[1] = (char) (((start) >> 8) & 0xff);

        char[] countChar = new char[2];
        countChar[0] = (char) ((count) & 0xff);
        countChar[1] = (char) (((count) >> 8) & 0xff);

        char[] result = getDeviceApi().ZAZfingerSearch(buff, startChar, countChar);
        if (result[0] == 0) {
            if (score != null && score.length > 0) {
                Arrays.fill(score, 0);
                score[0] = result[4];
            }
            if (fingerId != null && fingerId.length > 0) {
                Arrays.fill(fingerId, 0);
                // Decoded as in verify: slots 2 and 3 form the ID, and slot 4 is the score.
                fingerId[0] = (result[3] << 8) | result[2];

            }
            return true;
        } else if (error != null && error.length > 0) {
            error[0] = result[0];
        }

        Log.e(logTag, "verify() err:" + result[0]);
        return false;
    }

    @Override
    public boolean match(FingerprintWithZAZ.BufferEnum buf1, FingerprintWithZAZ.BufferEnum buf2, int[] error) {
        if (error != null && error.length > 0) {
            Arrays.fill(error, 0);
        }
        char[] bufferChar1 = new char[2];
        bufferChar1[0] = (char) buf1.value;

        char[] bufferChar2 = new char[2];
        bufferChar2[0] = (char) buf2.value;

        // Match replies with a plain int status, which is copied unchanged into error on failure.
        int retmsg = getDeviceApi().ZAZfingerMatch(bufferChar1, bufferChar2);
        if (retmsg == 0) {
            return true;
        } else if (error != null && error.length > 0) {
            error[0] = retmsg;
        }

        return false;
    }

    @Override
    public boolean merge(FingerprintWithZAZ.BufferEnum buffer, int mergeCount, int[] error) {
        // Only merge counts of 2 or 3 are sent; any other count returns false with error
        // untouched.
        if (mergeCount != 2 && mergeCount != 3) {
            return false;
        }
        if (error != null && error.length > 0) {
            Arrays.fill(error, 0);
        }
        char[] bufferChar = new char[2];
        bufferChar[0] = (char) buffer.value;

        // The merge count is passed as a plain int, not split into bytes.
        int result = getDeviceApi().ZAZfingerMerge(bufferChar, mergeCount);
        if (result == 0) {
            return true;
        } else if (error != null && error.length > 0) {
            error[0] = result;
        }

        return false;
    }

    @Override
    public boolean generate(FingerprintWithZAZ.BufferEnum buffer, int[] error) {
        char[] bufferChar = new char[2];
        bufferChar[0] = (char) buffer.value;
        if (error != null && error.length > 0) {
            Arrays.fill(error, 0);
        }
        // A nonzero status is copied unchanged into error[0].
        int result = getDeviceApi().ZAZfingerGenerate(bufferChar);
        if (result == 0) {
            return true;
        } else if (error != null && error.length > 0) {
            error[0] = result;
        }
        return false;
    }

    @Override
    public boolean getEnrollCount(int startId, int endId, int[] enrollCount) {
        // There is no error out-parameter here: a failing status only yields false, and
        // enrollCount keeps its old contents.
        if (startId < 0 || endId < 0) {
            return false;
        }
        char[] start = new char[2];
        start[0] = (char) ((startId) & 0xff);
        start[1] = (char) (((startId) >> 8) & 0xff);

        char[] end = new char[2];
        end[0] = (char) ((endId) & 0xff);
        end[1] = (char) (((endId) >> 8) & 0xff);

        char[] result;
        result = getDeviceApi().ZAZfingerGetEnrollCount(start, end);

        if (result[0] == 0) {
            if (enrollCount != null && enrollCount.length > 0) {
                Arrays.fill(enrollCount, 0);
                // The count is decoded low byte first from slots 2 and 3; for example, {0, x, 12,
                // 0} gives 12.
                enrollCount[0] = (result[3] << 8) | result[2];

            }
            return true;
        }
        return false;
    }

    @Override
    public boolean getBrokenId(int startId, int endId, int[] brokenId) {
        if (startId < 0 || endId < 0) {
            return false;
        }
        char[] start = new char[2];
        start[0] = (char) ((startId) & 0xff);
        start[1] = (char) (((startId) >> 8) & 0xff);

        char[] end = new char[2];
        end[0] = (char) ((endId) & 0xff);
        end[1] = (char) (((endId) >> 8) & 0xff);

        char[] result;
        result = getDeviceApi().ZAZfingerGetBrokenId(start, end);

        if (result[0] == 0) {
            // Success still returns true when brokenId is null or has fewer than two slots; in
            // that case nothing is filled.
            if (brokenId != null && brokenId.length > 1) {
                Arrays.fill(brokenId, 0);
                char count = result[2];
                char size = result[3];
                // Unlike the other decoders, the ID here is read from slots 4 and 5, low byte
                // first.
                int id = result[4] | (result[5] << 8);
                brokenId[0] = id;
                brokenId[1] = id;

            }
            return true;
        }
        return false;
    }

    @Override
    public boolean exists(int id) {
        if (id < 0) {
            return false;
        }
        // The ID is split low byte first, so id 258 becomes {2, 1}.
        char char_a = (char) ((id) & 0xff);
        char char_b = (char) (((id) >> 8) & 0xff);

        char[] index = new char[2];
        index[0] = char_a;
        index[1] = char_b;

        char[] result;
        result = getDeviceApi().ZAZfingerGetStatus(index);

        if (result[0] == 0) {
            // A record counts as present only when the command succeeds and slot 2 is exactly 1,
            // so false covers both an absent record and a failed command.
            if (result[2] == 1) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getEmptyId(int startId, int endId) {
        if (startId < 0 || endId < 0) {
            // Negative bounds return the same -1 as a device failure.
            return -1;
        }
        char[] start = new char[2];
        start[0] = (char) ((startId) & 0xff);
        start[1] = (char) (((startId) >> 8) & 0xff);

        char[] end = new char[2];
        end[0] = (char) ((endId) & 0xff);
        end[1] = (char) (((endId) >> 8) & 0xff);

        char[] result;
        result = getDeviceApi().ZAZfingerGetEmptyId(start, end);

        if (result[0] == 0) {

            // Slots 2 and 3 hold the free ID, low byte first; {0, x, 5, 0} returns 5. Built from
            // chars, the result is never negative, so -1 stays unambiguous.
            return result[2] | (result[3] << 8);
        }

        return -1;
    }

    @Override
    public boolean delete(int startId, int num) {
        // There is no error out-parameter; negative input and device failures both give false.
        if (startId < 0 || num < 0) {
            return false;
        }
        char[] start = new char[2];
        start[0] = (char) ((startId) & 0xff);
        start[1] = (char) (((startId) >> 8) & 0xff);

        char[] end = new char[2];
        // The array named end carries num, the count, in the same two-byte form; startId 10 with
        // num 3 sends {10, 0} and {3, 0}.
        end[0] = (char) ((num) & 0xff);
        end[1] = (char) (((num) >> 8) & 0xff);

        int result;
        result = getDeviceApi().ZAZfingerDelChar(start, end);

        if (result == 0) {
            return true;
        }
        return false;
    }

    @Override
    public boolean loadChar(int id, FingerprintWithZAZ.BufferEnum buffer, int[] error) {
        // A negative ID returns false before error is cleared.
        if (id < 0) {
            return false;
        }
        if (error != null && error.length > 0) {
            Arrays.fill(error, 0);
        }
        char char_a = (char) ((id) & 0xff);
        char char_b = (char) (((id) >> 8) & 0xff);

        char[] index = new char[2];
        index[0] = char_a;
        index[1] = char_b;
        char[] buffer_char = new char[2];
        buffer_char[0] = (char) buffer.value;

        // The stored ID is sent first, followed by the target buffer.
        int result = getDeviceApi().ZAZfingerLoadChar(index, buffer_char);
        if (result == 0) {
            return true;
        } else if (error != null && error.length > 0) {
            error[0] = result;
        }

        return false;
    }

    @Override
    public boolean storeChar(int startId, FingerprintWithZAZ.BufferEnum buffer, int[] error) {
        // A negative ID returns false; here error is cleared only after the arguments are built.
        if (startId < 0) {
            return false;
        }
        char char_a = (char) ((startId) & 0xff);
        char char_b = (char) (((startId) >> 8) & 0xff);

        char[] index = new char[2];
        index[0] = char_a;
        index[1] = char_b;
        char[] buffer_char = new char[2];
        buffer_char[0] = (char) buffer.value;

        if (error != null && error.length > 0) {
            Arrays.fill(error, 0);
        }
        int result = getDeviceApi().ZAZfingerStoreChar(index, buffer_char);
        if (result == 0) {
            return true;
        } else if (error != null && error.length > 0) {
            error[0] = result;
        }

        return false;
    }

    @Override
    public boolean setParam(int cmd, int value, int[] error) {
        // Parameter indices outside 0 to 8 are rejected before the per-index value checks.
        if (cmd < 0 || cmd > 8) {
            return false;
        }
        // each parameter index accepts its own value range
        switch (cmd) {
            case 0:
                if (value < 1 || value > 255) {
                    return false;
                }
                break;
            case 1:
                if (value < 0 || value > 1) {
                    return false;
                }
                break;
            case 2:
                // Range checks run before error is cleared, so setParam(2, 9, err) returns false
                // and leaves err as it was.
                if (value < 1 || value > 8) {
                    return false;
                }
                break;
            case 3:
            case 4:
                if (value < 0 || value > 1) {
                    return false;
                }
                break;
            case 5:
            case 6:
            case 7:
                if (value < 0 || value > 100) {
                    return false;
                }
                break;
            case 8:
                if (value < 0 || value > 2) {
                    return false;
                }
                break;
            default:
                break;
        }
        if (error != null && error.length > 0) {
            Arrays.fill(error, 0);
        }
        // The value travels in the first of four chars, with the rest zero; the largest accepted
        // value is 255, so it always fits in one byte.
        char[] char_value = new char[4];
        char_value[0] = (char) value;
        int result = getDeviceApi().ZAZfingerSetParam(cmd, char_value);
        if (result == 0) {
            return true;
        } else if (error != null && error.length > 0) {
            error[0] = result;
        }

        return false;
    }

    @Override
    public int getParam(int cmd) {
        // Returns -1 for a bad index and -2 for a device failure; a successful read comes from a
        // char, so it can never collide with those codes.
        if (cmd < 0 || cmd > 8) {
            return -1;
        }
        char[] result;
        result = getDeviceApi().ZAZfingerReadParam(cmd);
        if (result[0] == 0) {
            return result[2];
        }

        return -2;
    }

    @Override
    public String getDeviceInfo() {
        char[] result;
        result = getDeviceApi().ZAZfingerDeviceInfo();
        if (result[0] == 0) {
            // Slot 1 gives the text length, and the text starts at slot 2; {0, 3, 'a', 'b', 'c'}
            // yields "abc". If the reply is shorter than the stated length, copyOfRange pads with
            // zero chars.
            char[] dest = Arrays.copyOfRange(result, 2, 2 + result[1]);
            return new String(dest);
        }
        return null;
    }

    @Override
    public int upImageData(int type, String path, int[] error) {
        // Only type 0 or 1 with a non-null path is sent; -1 marks bad input, -2 a device failure,
        // and otherwise slot 2 of the int reply is returned.
        if (type < 0 || type > 1 || path == null) {
            return -1;
        }
        if (error != null && error.length > 0) {
            Arrays.fill(error, 0);
        }
        int[] result = getDeviceApi().ZAZfingerUpImage(type, path);
        if (result[0] == 0) {
            return result[2];
        } else if (error != null && error.length > 0) {
            error[0] = result[0];
        }
        return -2;
    }

    @Override
    public boolean downImageData(int type, byte[] dataBuff, int[] error) {
        // A type above 0x74 or a data block that is not exactly 512 bytes is rejected before
        // anything is sent.
        if (type < 0 || type > 0x74) {
            return false;
        }
        if (dataBuff == null || dataBuff.length != 512) {
            return false;
        }
        boolean ret;
        char[] charArray = StringUtility.bytesTochars(dataBuff, dataBuff.length);

        if (error != null && error.length > 0) {
            Arrays.fill(error, 0);
        }
        // Type 0 first issues the start command; if that fails, error already holds its status and
        // no data is sent.
        if (type == 0) {
            ret = startImageDownload(error);
            if (!ret) {
                return false;
            }
        }

        char[] id_array = new char[2];
        // Type is sent as a two-byte ID, low byte first.
        id_array[0] = (char) ((type) & 0xff);
        id_array[1] = (char) (((type) >> 8) & 0xff);

        int result = getDeviceApi().ZAZfingerDownImageData(id_array, charArray);
        if (result == 0) {
            return true;
        } else if (error != null && error.length > 0) {
            error[0] = result;
        }

        return false;
    }

    @Override
    public boolean sledCtrl(boolean aiming) {
        // The boolean is mapped to 1 or 0 for the native call.
        int result = getDeviceApi().ZAZfingerSledCtrl(aiming ? 1 : 0);
        if (result == 0) {
            return true;
        }

        return false;
    }

    @Override
    public byte[] upChar(FingerprintWithZAZ.BufferEnum buf, int[] error) {
        byte[] template;
        char[] buf_char = new char[2];
        buf_char[0] = (char) buf.value;

        if (error != null && error.length > 0) {
            Arrays.fill(error, 0);
        }

        char[] charResult = getDeviceApi().ZAZfingerUpChar(buf_char);
        if (charResult[0] == 0) {
            // The template is always taken as 1024 chars from slot 2; a shorter reply is padded
            // with zero chars by copyOfRange instead of failing.
            char[] data = Arrays.copyOfRange(charResult, 2, 2 + 1024);

            template = new byte[data.length];
            for (int i = 0; i < data.length; i++) {
                // Each char is narrowed to a byte, keeping its low 8 bits, so 200 becomes -56.
                template[i] = (byte) data[i];
            }

            return template;
        } else if (error != null && error.length > 0) {
            error[0] = charResult[0];
        }
        return null;
    }

    @Override
    public boolean downChar(FingerprintWithZAZ.BufferEnum buf, byte[] template, int[] error) {
        // Only a 1024-byte template, the size upChar returns, is accepted.
        if (template == null || template.length != 1024) {
            return false;
        }
        char[] templateChar = StringUtility.bytesTochars(template, template.length);

        char[] buf_char = new char[2];
        buf_char[0] = (char) buf.value;

        int bufflen = templateChar.length;

        char[] len_char = new char[2];
        // The length 1024 encodes low byte first as {0, 4}.
        len_char[0] = (char) ((bufflen) & 0xff);
        len_char[1] = (char) (((bufflen) >> 8) & 0xff);

        if (error != null && error.length > 0) {
            Arrays.fill(error, 0);
        }

        int result = getDeviceApi().ZAZfingerDownChar(len_char, buf_char, templateChar);
        if (result == 0) {
            return true;
        } else if (error != null && error.length > 0) {
            error[0] = result;
        }

        return false;
    }

    /**
     * Sends the fixed start and size pairs that downImageData issues before type 0; it follows the
     * same error-array convention when called directly.
     */
    public final boolean startImageDownload(int[] error) {
        char[] start = new char[2];
        start[0] = (char) 0xd0;
        start[1] = (char) 0x0;
        char[] size = new char[2];
        size[0] = (char) 0x20;
        size[1] = (char) 0x1;

        if (error != null && error.length > 0) {
            Arrays.fill(error, 0);
        }
        int result = getDeviceApi().ZAZfingerDownImageStart(start, size);
        if (result == 0) {
            return true;
        } else if (error != null && error.length > 0) {
            error[0] = result;
        }

        return false;
    }

}
