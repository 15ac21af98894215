/*
 * Wraps the native DeviceAPI calls that power, initialize and talk to hardware modules chosen by
 * an integer module code. Most power and init paths first build a DeviceConfiguration_qcom for the
 * code into the shared config field, then pass its device name, UART and baud rate to DeviceAPI.
 * powerOff and free reuse whatever config the last successful powerOn or init left there. Module 3
 * also has Context-based power paths that broadcast an intent to another package and read the
 * power state back from a system setting or system property.
 */
package com.rscja.team.qcom.deviceapi;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.deviceapi.interfaces.IModule;
import com.rscja.team.qcom.DeviceConfiguration_qcom;

import java.lang.reflect.Method;

public class QcomDeviceModule implements IModule {
    public static final String TAG = "DeviceAPI_Module";

    /**
     * Holds the configuration built by the latest powerOn or init, whichever module it was for.
     * powerOff and free return false while it is still null, so one of those calls has to succeed
     * first.
     */
    public DeviceConfiguration_qcom config = null;
    public static QcomDeviceModule instance;


    /**
     * Checks instance both outside and inside the class lock, and the method itself is also
     * synchronized, so only the first call creates the object.
     */
    synchronized public static QcomDeviceModule getInstance() {
        if (instance == null) {
            synchronized (QcomDeviceModule.class) {
                if (instance == null) {
                    instance = new QcomDeviceModule();
                }
            }
        }
        return instance;
    }

    /**
     * Fetches the DeviceAPI singleton on each call instead of keeping a reference in a field.
     */
    public DeviceAPI getDeviceApi() {
        return DeviceAPI.getInstance();
    }


    @Override
    public boolean powerOn(int module) {

        // Codes 4 and 5 build the same fingerprint configuration, but the original code, 4 or 5,
        // is still what reaches ModulePowerOn. Any code outside 1 to 5 returns false before config
        // is touched.
        switch (module) {
            case 1: {
                try {
                    config = DeviceConfiguration_qcom.builder1DConfiguration();
                } catch (ConfigurationException e) {
                    // A ConfigurationException is printed and false is returned; config keeps its
                    // earlier value, or stays null if it was never set.
                    e.printStackTrace();
                    return false;
                }
            }
            break;
            case 2: {
                try {
                    config = DeviceConfiguration_qcom.builderRFIDConfiguration();
                } catch (ConfigurationException e) {
                    e.printStackTrace();
                    return false;
                }
            }
            break;
            case 3: {
                try {
                    config = DeviceConfiguration_qcom.builderUHFConfiguration();
                } catch (ConfigurationException e) {
                    e.printStackTrace();
                    return false;
                }
            }
            break;
            case 4: {
                try {
                    config = DeviceConfiguration_qcom.builderFingerprintConfiguration();
                } catch (ConfigurationException e) {
                    e.printStackTrace();
                    return false;
                }
            }
            break;
            case 5: {
                try {
                    config = DeviceConfiguration_qcom.builderFingerprintConfiguration();
                } catch (ConfigurationException e) {
                    e.printStackTrace();
                    return false;
                }
            }
            break;
            default:
                return false;
        }

        // Starting at -1 makes a null config count as failure without calling native code.
        int result = -1;

        if (config != null) {
            Log.i(TAG, "config.getDeviceName()=" + config.getDeviceName() + "  module=" + module);
            result = getDeviceApi().ModulePowerOn(config.getDeviceName(), module);
        }

        // Only -1 is treated as failure here, so a native result of -2 returns true, whereas init
        // needs a result above -1.
        if (result != -1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the system setting when it is non-empty. Otherwise it reads the system property, and
     * returns null if the reflective lookup throws.
     */
    private String readUhfPowerState(Context context) {
        String state = Settings.System.getString(context.getContentResolver(), "com.rscja.uhf_power_status");
        Log.i(TAG, "readLUhfPowerState ====> " + state);
        if (state != null && !state.isEmpty()) {
            return state;
        }
        // Fall back to the system property when the setting is not available
        String propertyState = null;
        try {
            // SystemProperties is not part of the public SDK, so it is reached by reflection and
            // invoked as a static method with a null receiver.
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getDeclaredMethod("get", String.class);
            if (get != null) {
                propertyState = (String) get.invoke(null, "persist.sys.com.rscja.p80.customized.uhf_power_status");
            }
        } catch (Exception e) {
            Log.i(TAG, "readLUhfPowerState===>  Exception=" + e.toString());
        }
        Log.i(TAG, "readLUhfPowerState===>  state=" + propertyState);
        return propertyState;
    }

    /**
     * Handles only module 3; null context or any other code returns false. It does not build or
     * change config, so a later powerOff(int) still uses whatever config an earlier call set.
     */
    @Override
    public boolean powerOn(Context context, int module) {
        if (context != null) {
            switch (module) {
                case 3: {
                    Intent intent = new Intent("com.rscja.action.UHF_POWER_ON");
                    // setPackage limits delivery of the broadcast to receivers in that one
                    // package.
                    intent.setPackage("com.rscja.p80.customized");
                    context.sendBroadcast(intent);

                    try {
                        // Blocks the calling thread for a fixed second so the receiver can update
                        // the power state before it is read. If interrupted, the trace is printed
                        // and the state is read at once.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    String uhf_state = readUhfPowerState(context);
                    // Only the exact string "1" counts as powered on. A null or empty state, or
                    // any other value, falls through to the final false.
                    if ("1".equals(uhf_state)) {
                        return true;
                    }
                }
                break;
                default:
                    return false;
            }
        } else {
            return false;
        }
        return false;
    }

    @Override
    public void ioctl_gpio(int pin, boolean ishigh) {
        // Takes the model from DeviceConfiguration_qcom directly rather than from config, so it
        // works without a prior init. The boolean becomes 1 for high and 0 for low.
        getDeviceApi().ioctl_gpio(DeviceConfiguration_qcom.getModel(), pin, ishigh ? 1 : 0);

    }

    @Override
    public boolean powerOff(int module) {
        // The module passed here goes to ModulePowerOff with config's device name, even if config
        // was built for a different module code.
        if (config != null) {
            int result = getDeviceApi().ModulePowerOff(config.getDeviceName(), module);
            if (result != -1) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Module 3 sends the power-off broadcast, waits 100 ms and returns true without reading the
     * state back, unlike powerOn(Context). A null context or other codes return false.
     */
    @Override
    public boolean powerOff(Context context, int module) {
        if (context != null) {
            switch (module) {
                case 3: {
                    Intent intent = new Intent("com.rscja.action.UHF_POWER_OFF");
                    intent.setPackage("com.rscja.p80.customized");
                    context.sendBroadcast(intent);
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                break;
                default:
                    return false;
            }
        } else {
            return false;
        }
        return true;
    }


    /**
     * Codes 1 to 4 build a config and call ModuleInit with its own UART and baud rate. Code 5,
     * accepted by powerOn, is rejected here.
     */
    @Override
    synchronized public boolean init(int module) {
        switch (module) {
            case 1: {
                try {
                    config = DeviceConfiguration_qcom.builder1DConfiguration();
                } catch (ConfigurationException e) {
                    e.printStackTrace();
                    return false;
                }
            }
            break;
            case 2: {
                try {
                    config = DeviceConfiguration_qcom.builderRFIDConfiguration();
                } catch (ConfigurationException e) {
                    e.printStackTrace();
                    return false;
                }
            }
            break;
            case 3: {
                try {
                    config = DeviceConfiguration_qcom.builderUHFConfiguration();
                } catch (ConfigurationException e) {
                    e.printStackTrace();
                    return false;
                }
            }
            break;
            case 4: {
                try {
                    config = DeviceConfiguration_qcom.builderFingerprintConfiguration();
                } catch (ConfigurationException e) {
                    e.printStackTrace();
                    return false;
                }
            }
            break;
            case 10: {
                // Delegates with a fixed 115200 baud. Java monitors are reentrant, so calling the
                // other synchronized init on the same instance does not deadlock.
                return init(10, 115200);
            }
            default:
                return false;
        }

        if (config != null) {
            int result = getDeviceApi().ModuleInit(config.getDeviceName(), config.getUart(), config.getBaudrate(), module);

            // Any result of 0 or more is success. For example, 0 returns true and -2 returns
            // false.
            if (result > -1) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Same module mapping as init(int), plus code 10, which builds the extended-UART
     * configuration. The caller's baudrate replaces the one stored in config.
     */
    @Override
    synchronized public boolean init(int module, int baudrate) {
        switch (module) {
            case 10: {
                try {
                    config = DeviceConfiguration_qcom.builderA8ExtendedUartConfiguration();
                } catch (ConfigurationException e) {
                    e.printStackTrace();
                    return false;
                }
            }
            break;
            case 1: {
                try {
                    config = DeviceConfiguration_qcom.builder1DConfiguration();
                } catch (ConfigurationException e) {
                    e.printStackTrace();
                    return false;
                }
            }
            break;
            case 2: {
                try {
                    config = DeviceConfiguration_qcom.builderRFIDConfiguration();
                } catch (ConfigurationException e) {
                    e.printStackTrace();
                    return false;
                }
            }
            break;
            case 3: {
                try {
                    config = DeviceConfiguration_qcom.builderUHFConfiguration();
                } catch (ConfigurationException e) {
                    e.printStackTrace();
                    return false;
                }
            }
            break;
            case 4: {
                try {
                    config = DeviceConfiguration_qcom.builderFingerprintConfiguration();
                } catch (ConfigurationException e) {
                    e.printStackTrace();
                    return false;
                }
            }
            break;
            default:
                return false;
        }

        if (config != null) {
            // config.getBaudrate() is not used here; only its device name and UART come from
            // config.
            int result = getDeviceApi().ModuleInit(config.getDeviceName(), config.getUart(), baudrate, module);
            if (result > -1) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * databits, stopbits and check are logged and passed to ModuleInitEX without range checks,
     * unlike openSerail, which rejects values outside its allowed sets.
     */
    @Override
    synchronized public boolean init(final int module, int baudrate, int databits, int stopbits,
                                     int check) {
        switch (module) {
            case 10: {
                try {
                    config = DeviceConfiguration_qcom.builderA8ExtendedUartConfiguration();
                } catch (ConfigurationException e) {
                    e.printStackTrace();
                    return false;
                }
            }
            break;
            case 1: {
                try {
                    config = DeviceConfiguration_qcom.builder1DConfiguration();
                } catch (ConfigurationException e) {
                    e.printStackTrace();
                    return false;
                }
            }
            break;
            case 2: {
                try {
                    config = DeviceConfiguration_qcom.builderRFIDConfiguration();
                } catch (ConfigurationException e) {
                    e.printStackTrace();
                    return false;
                }
            }
            break;
            case 3: {
                try {
                    config = DeviceConfiguration_qcom.builderUHFConfiguration();
                } catch (ConfigurationException e) {
                    e.printStackTrace();
                    return false;
                }
            }
            break;
            case 4: {
                try {
                    config = DeviceConfiguration_qcom.builderFingerprintConfiguration();
                } catch (ConfigurationException e) {
                    e.printStackTrace();
                    return false;
                }
            }
            break;
            default:
                return false;
        }

        if (config != null) {
            Log.i(TAG, "DeviceName=" + config.getDeviceName() + "" + "   Uart= " + config.getUart()
                    + "   getBaudrate= " + baudrate + "   module=" + module + "   databits=" + databits
                    + "   stopbits=" + stopbits + "   check=" + check);
            int result = getDeviceApi().ModuleInitEX(config.getDeviceName(), config.getUart(), baudrate, module,
                    databits, stopbits, check);
            if (result > -1) {
                return true;
            } else {
                return false;
            }
        }
        return false;

    }


    /**
     * Releases the module by config's device name but leaves config set, so a later powerOff or
     * free still targets the same device.
     */
    @Override
    synchronized public boolean free() {
        if (config != null) {
            int result = getDeviceApi().ModuleFree(config.getDeviceName());

            if (result != -1) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    @Override
    synchronized public boolean send(byte[] sendData) {
        // Null or empty input is rejected before any native call, so send never passes a zero
        // length.
        if (sendData == null || sendData.length == 0) {
            return false;
        }
        int n = DeviceAPI.getInstance().ModuleSend(sendData, sendData.length);
        // Only a native return of exactly 0 is success. Any other value, positive or negative, is
        // logged as an error and gives false.
        if (n == 0) {
            return true;
        } else {
            Log.e(TAG, "send() err:" + n);
            return false;
        }
    }

    /**
     * Not synchronized, so it can run while another thread holds the monitor in send or
     * sendAndReceive.
     */
    @Override
    public byte[] receive() {
        return DeviceAPI.getInstance().ModuleReceive();
    }

    @Override
    public byte[] receiveEx() {
        return DeviceAPI.getInstance().ModuleReceiveEx();
    }

    @Override
    synchronized public int sendAndReceive(byte[] sendData, byte[] getData) {
        // Either buffer being null or empty gives -1 without a native call. The native call
        // receives getData.length as the capacity it may fill.
        if (sendData == null || sendData.length == 0 || getData == null || getData.length == 0) {
            return -1;
        }
        int result = DeviceAPI.getInstance().ModuleSendAndReceive(sendData, sendData.length, getData, getData.length);
        Log.e(TAG, "sendAndReceive result:" + result);
        // Returns the native result unchanged rather than mapping it to a boolean like the other
        // calls do.
        return result;
    }

    @Override
    synchronized public boolean openSerail(String comm, int baudrate, int dataBit, int stopBit, int parity) {
        // Invalid framing throws IllegalArgumentException before any native call. For example,
        // dataBit 9, stopBit 3 or parity 5 all throw, while 8, 1 and 0 pass.
        if ((dataBit != 7) && (dataBit != 8)) {
            throw new IllegalArgumentException();
        }
        if ((stopBit != 1) && (stopBit != 2)) {
            throw new IllegalArgumentException();
        }
        if ((parity != 0) && (parity != 1) && (parity != 2)) {
            throw new IllegalArgumentException();
        }
        int result = DeviceAPI.getInstance().OpenSerail(comm, baudrate, dataBit, stopBit, parity);
        // Only 0 from OpenSerail counts as opened; any other value returns false.
        if (result == 0) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    synchronized public boolean closeSerail() {
        // Closes by the fixed name "device" rather than the comm passed to openSerail. The native
        // return value is ignored, so this method returns true every time.
        getDeviceApi().SerailClose("device");
        return true;
    }
}
