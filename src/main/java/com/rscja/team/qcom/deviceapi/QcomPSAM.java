package com.rscja.team.qcom.deviceapi;

import com.rscja.custom.LogUtil;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.deviceapi.interfaces.IPSAM;
import com.rscja.team.qcom.DeviceConfiguration_qcom;
import com.rscja.utility.StringUtility;

import java.util.Arrays;

/**
 * The PSAM module of QCOM terminals, on the serial port of the RFID configuration. init powers it
 * and resets its cards; executeCmd sends an APDU (hex) to the card in slot path ("1" or "2").
 */
public class QcomPSAM extends PowerSwitchable implements IPSAM {

    public static QcomPSAM instance = null;
    public static final String TAG = "DeviceAPI_PSAM";
    public DeviceConfiguration_qcom config;

    public QcomPSAM() throws ConfigurationException {
        config = DeviceConfiguration_qcom.builderRFIDConfiguration();
    }

    public static synchronized QcomPSAM getInstance() throws ConfigurationException {
        if (instance == null) {
            instance = new QcomPSAM();
        }
        return instance;
    }

    @Override
    public synchronized boolean init() {
        int ret = DeviceAPI.getInstance().PSAM_Init(config.getDeviceName(), config.getUart(), config.getBaudrate());
        if (ret == 0) {
            setPowerOn(true);
            return true;
        }
        LogUtil.log("init() err:", ret, TAG);
        return false;
    }

    @Override
    public synchronized boolean free() {
        int ret = DeviceAPI.getInstance().PSAM_Free(config.getDeviceName());
        if (ret == 0) {
            setPowerOn(false);
            return true;
        }
        LogUtil.log("free() err:", ret, TAG);
        return false;
    }

    /**
     * The card's reply (data and status word) as hex, or null when the slot or the command is
     * invalid or the card does not answer.
     */
    @Override
    public synchronized String executeCmd(String command, String path) {
        int slot = "1".equals(path) ? 1 : "2".equals(path) ? 2 : 0;
        if (slot == 0 || !StringUtility.isHexNumberRex(command) || command.length() % 2 != 0) {
            return null;
        }
        byte[] apdu = StringUtility.hexString2Bytes(command);
        // Reply: status, length, data.
        byte[] reply = DeviceAPI.getInstance().PSAM_Apdu(slot, apdu, apdu.length);
        if (reply == null || reply.length < 2 || reply[0] != 0) {
            LogUtil.log("executeCmd() err:", reply == null || reply.length == 0 ? -1 : reply[0], TAG);
            return null;
        }
        byte[] data = Arrays.copyOfRange(reply, 2, 2 + (reply[1] & 0xFF));
        return StringUtility.bytes2HexString(data, data.length);
    }

    @Override
    public synchronized boolean Upgrade(int block, int len, int count, byte[] data) {
        return DeviceAPI.getInstance().PSAM_Upgrade(block, len, count, data) == 0;
    }
}
