/*
 * Drives an infrared serial link through DeviceAPI native calls, using a configuration built once
 * in the constructor for the device name, UART and default baud rate. Successful open calls set
 * the inherited power flag and a successful close clears it, which is what isPowerOn reports. Data
 * goes out through infrared_write and comes back through infrared_read. A wattmeter query turns a
 * native reply into an ID and a decimal power text. LED control is handed to GPIO index 21 through
 * DeviceModule.
 */
package com.rscja.team.mtk.deviceapi;

import com.rscja.custom.LogUtil;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.deviceapi.interfaces.IInfrared;
import com.rscja.team.mtk.DeviceConfiguration_mtk;
import com.rscja.utility.StringUtility;

import java.util.Arrays;

public class InfraredDevice extends PoweredDevice implements IInfrared {

    public static InfraredDevice instance = null;
    public DeviceConfiguration_mtk config = null;
    public static final String TAG = "f";

    /**
     * A builder failure propagates as ConfigurationException, so no object is created.
     */
    public InfraredDevice() throws ConfigurationException {
        config = DeviceConfiguration_mtk.builderInfraredConfiguration();
    }

    /**
     * If the constructor throws, instance stays null and the next call tries again.
     */
    public static synchronized InfraredDevice getInstance() throws ConfigurationException {
        if (instance == null) {
            synchronized (InfraredDevice.class) {
                if (instance == null) {
                    instance = new InfraredDevice();
                }
            }
        }

        return instance;
    }

    /**
     * Uses the configured baud rate, which then flows through open(baudrate, 0) with 8 data bits
     * and 1 stop bit.
     */
    @Override
    public synchronized boolean open() {
        return open(config.getBaudrate());
    }

    @Override
    public synchronized boolean open(int baudrate) {
        return this.open(baudrate, 0);
    }

    /**
     * Infrared_Open signals success with 1; any other code is logged and the power flag is left
     * unchanged.
     */
    @Override
    public synchronized boolean open(int baudrate, int parity) {
        int err;
        if ((err = DeviceAPI.getInstance().Infrared_Open(config.getDeviceName(),
                config.getUart(), baudrate, 8, 1, parity)) ==1) {
            setPowerOn(true);

            return true;
        }

        LogUtil.log("open() err:", err, TAG);

        return false;
    }

    @Override
    public synchronized boolean open(int baudrate, int databits, int stopbits, int parity) {
        int err;
        if ((err = DeviceAPI.getInstance().Infrared_Open(config.getDeviceName(),
                config.getUart(), baudrate, databits, stopbits, parity)) ==1) {
            setPowerOn(true);

            return true;
        }

        LogUtil.log("open() err:", err, TAG);

        return false;
    }

    /**
     * Reconfigures the port without touching the power flag; success is also a native 1.
     */
    @Override
    public synchronized boolean switchBaudrate(int baudrate, int databits, int stopbits, int parity) {
        int err;
        if ((err = DeviceAPI.getInstance().Infrared_SwitchSerialPort(config.getDeviceName(),
                config.getUart(), baudrate, databits, stopbits, parity)) ==1) {
            return true;
        }

        LogUtil.log("open() err:", err, TAG);

        return false;
    }

    @Override
    public synchronized boolean close() {
        int err;
        if ((err = DeviceAPI.getInstance().Infrared_Close(config.getDeviceName())) ==1) {
            setPowerOn(false);

            return true;
        }

        LogUtil.log("close() err:", err, TAG);

        return false;
    }

    /**
     * Unlike open and close, the write counts as success on 0, not 1.
     */
    @Override
    public synchronized boolean send(byte[] data) {
        if (data == null || data.length == 0) return false;

        int err;
        if ((err = (DeviceAPI.getInstance().infrared_write(data, data.length))) ==0) {
            return true;
        }

        LogUtil.log("send() err:", err, TAG);

        return false;
    }

    @Override
    public byte[] receive() {
        return DeviceAPI.getInstance().infrared_read();
    }

    @Override
    public String getIDAndPowerWithWattmeter() {
        return getIDAndPowerWithWattmeter(97);
    }

    /**
     * Types 7 and 97 pick different native queries, and any other type returns null. Reply byte 0
     * must be 0, bytes 1-6 are the ID and bytes 7-10 the power. The power hex text gets a point
     * before its last two characters, so "00001234" becomes "000012.34", and the result is ID
     * text, a colon, then the power text.
     */
    @Override
    public String getIDAndPowerWithWattmeter(int type) {
        byte[] powerBytes = null;
        if (type == 7) {
            powerBytes = DeviceAPI.getInstance().Infared_IDPOWER07();
        } else if (type == 97) {
            powerBytes = DeviceAPI.getInstance().Infared_IDPOWER();
        }
        if (powerBytes != null) {
            if (powerBytes[0] != 0)
                return null;
            byte[] id = Arrays.copyOfRange(powerBytes, 1, 7);
            byte[] power = Arrays.copyOfRange(powerBytes, 7, 11);
            String spower = StringUtility.bytes2HexString(power, power.length);
            String powerLow = spower.substring(spower.length() - 2, spower.length());
            String powerHigh = spower.substring(0, spower.length() - 2);
            String powerAll = powerHigh + "." + powerLow;
            return StringUtility.bytes2HexString(id, id.length) + ":" + powerAll;
        }
        return null;
    }

    /**
     * Sets GPIO index 21 high; exceptions are printed and swallowed, so the caller gets no failure
     * signal.
     */
    @Override
    public synchronized void openLED() {
        try {
            DeviceModule.getInstance().ioctl_gpio(21, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public synchronized void closeLED() {
        try {
            DeviceModule.getInstance().ioctl_gpio(21, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isPowerOn() {
        return super.powerOn;
    }
}
