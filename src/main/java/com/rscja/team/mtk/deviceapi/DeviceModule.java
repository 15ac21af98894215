/*
 * Lazily created shared object that drives peripheral modules through the DeviceAPI native layer.
 * powerOn and the init overloads turn a module number into a DeviceConfiguration_mtk and store it
 * in the shared config field. Later powerOff and free calls reuse that config's device name, so
 * one of them must succeed first or those calls return false. Module 3 goes through UHFInit and
 * UHFFree instead of the generic module calls. The Context overloads instead broadcast intents to
 * a fixed package and read back the UHF power state from system settings or a system property.
 * send, receive, receiveEx, sendAndReceive and the serial-port methods call DeviceAPI directly
 * without consulting config.
 */
package com.rscja.team.mtk.deviceapi;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

import com.rscja.custom.LogUtil;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.deviceapi.interfaces.IModule;
import com.rscja.team.mtk.DeviceConfiguration_mtk;

import java.lang.reflect.Method;
import java.util.Arrays;

public class DeviceModule implements IModule {
	public static final String TAG = "DeviceAPI_Module";
    /**
     * Holds the single instance, created on the first getInstance call.
     */
    public static DeviceModule instance = null;
    /**
     * Set by the last powerOn or init whose builder returned normally; stays null until then.
     */
    public DeviceConfiguration_mtk config = null;

    /**
     * Reused by every receiveEx call, so 5*1024 = 5120 bytes is the most one read can return.
     */
    public byte[] buffer = new byte[5*1024]; // 5k cache
    /**
     * Written over the whole buffer before each receiveEx read.
     */
    public byte fillByte = 0;

    public static synchronized DeviceModule getInstance() {
        if (instance == null) {
            synchronized (DeviceModule.class) {
                if (instance == null) {
                    instance = new DeviceModule();

                }
            }
        }

        return instance;
    }

    /**
     * Every native call in this class goes through the DeviceAPI singleton, either via this helper
     * or directly.
     */
    public DeviceAPI getDeviceApi() {
        return DeviceAPI.getInstance();
    }

    /**
     * Only modules 1-4 are accepted; others return false without touching config. If a builder
     * throws, false is returned.
     */
    @Override
    public boolean powerOn(int module) {
        try {
            switch (module) {
                case 1:
                    config = DeviceConfiguration_mtk.builder1DConfiguration();
                    break;
                case 2:
                    config = DeviceConfiguration_mtk.builderRFIDConfiguration();
                    break;
                case 3:
                    config = DeviceConfiguration_mtk.builderUHFConfiguration();
                    break;
                case 4:
                    config = DeviceConfiguration_mtk.builderFingerprintConfiguration();
                    break;

                default:
                    return false;
            }
        } catch (ConfigurationException e) {
            e.printStackTrace();
            return false;
        }

        // -1 is the only failure value; if config is still null, result stays -1 and false is
        // returned.
        int result = -1;
        if (config != null) {
        	
        	Log.i(TAG, "config.getDeviceName()="+config.getDeviceName()+"  module="+module);
        	
            // Module 3 passes only the device name to UHFInit, while other modules also pass their
            // number to ModulePowerOn.
            if (module == 3) {
            	result = getDeviceApi().UHFInit(config.getDeviceName());
		    } else {
            	result = getDeviceApi().ModulePowerOn(config.getDeviceName(), module);
            }
        }

        if (result != -1) {
            return true;
        }
        return false;
    }

    /**
     * Handles only module 3: it broadcasts a power-on intent, waits 1000 ms for the receiver to
     * act, and then succeeds only if the read-back UHF power state equals "1".
     */
    @Override
    public boolean powerOn(Context context, int module) {
        if (context == null || module != 3) {
            return false;
        }
        Intent uhfPowerOn = new Intent("com.rscja.action.UHF_POWER_ON");
        uhfPowerOn.setPackage("com.rscja.p80.customized");
        context.sendBroadcast(uhfPowerOn);
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            // An interrupt only cuts the wait short; the state is still read.
            e.printStackTrace();
        }

        String powerSate = getUhfPowerState(context);
        if ("1".equals(powerSate)) {
            return true;
        }
        return false;
    }

    /**
     * The boolean reaches native code as 1 or 0, together with the model reported by the
     * configuration class.
     */
    @Override
    public void ioctl_gpio(int index, boolean value) {
        getDeviceApi().ioctl_gpio(DeviceConfiguration_mtk.getModel(), index, value ? 1 : 0);
    }

    /**
     * Uses the config from the last powerOn or init and returns false without a native call if
     * there is none. The module argument alone picks UHFFree for 3 or ModulePowerOff for the rest.
     */
    @Override
    public boolean powerOff(int module) {
        int result = -1;

        if (config != null) {
            if (module == 3) {
                result = getDeviceApi().UHFFree(config.getDeviceName());
            } else {
                result = getDeviceApi().ModulePowerOff(config.getDeviceName(), module);
            }
        }

        if (result != -1) {
            return true;
        }
        return false;
    }

    /**
     * Broadcasts the power-off intent and waits 100 ms. It returns true once the broadcast is
     * sent, without reading the state back.
     */
    @Override
    public boolean powerOff(Context context, int module) {
        if (context == null || module != 3) {
            return false;
        }
        Intent uhfPowerOn = new Intent("com.rscja.action.UHF_POWER_OFF");
        uhfPowerOn.setPackage("com.rscja.p80.customized");
        context.sendBroadcast(uhfPowerOn);
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Modules 1-4 use the baud rate from their configuration, and module 10 is delegated to
     * init(10, 115200). The lock is reentrant, so that nested synchronized call does not block.
     * Any ModuleInit result of 0 or more counts as success.
     */
    @Override
    public synchronized boolean init(int module) {
        try {
            switch (module) {
                case 1:
                    config = DeviceConfiguration_mtk.builder1DConfiguration();
                    break;
                case 2:
                    config = DeviceConfiguration_mtk.builderRFIDConfiguration();
                    break;
                case 3:
                    config = DeviceConfiguration_mtk.builderUHFConfiguration();
                    break;
                case 4:
                    config = DeviceConfiguration_mtk.builderFingerprintConfiguration();
                    break;
                case 10: {
                    return init(10, 115200);
                }
                default:
                    return false;
            }
        } catch (ConfigurationException e) {
            e.printStackTrace();
            return false;
        }

        if (config != null) {
            if (getDeviceApi().ModuleInit(config.getDeviceName(), config.getUart(), config.getBaudrate(), module) > -1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the same mapping as init(int) plus a dedicated configuration for module 10, but the
     * caller's baud rate replaces the configured one.
     */
    @Override
    public synchronized boolean init(int module, int baudrate) {
        try {
            switch (module) {
                case 10:
                    config = DeviceConfiguration_mtk.builderA8ExtendedUartConfiguration();
                    break;
                case 1:
                    config = DeviceConfiguration_mtk.builder1DConfiguration();
                    break;
                case 2:
                    config = DeviceConfiguration_mtk.builderRFIDConfiguration();
                    break;
                case 3:
                    config = DeviceConfiguration_mtk.builderUHFConfiguration();
                    break;
                case 4:
                    config = DeviceConfiguration_mtk.builderFingerprintConfiguration();
                    break;
                default:
                    return false;
            }
        } catch (ConfigurationException e) {
            e.printStackTrace();
            return false;
        }

        if (config != null) {
            if (getDeviceApi().ModuleInit(config.getDeviceName(), config.getUart(), baudrate, module) > -1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Like init(module, baudrate) but also passes data bits, stop bits and the check value through
     * to ModuleInitEX; no range checks are done here.
     */
    @Override
    public synchronized boolean init(int module, int baudrate, int databits, int stopbits, int check) {
        try {
            switch (module) {
                case 10:
                    config = DeviceConfiguration_mtk.builderA8ExtendedUartConfiguration();
                    break;
                case 1:
                    config = DeviceConfiguration_mtk.builder1DConfiguration();
                    break;
                case 2:
                    config = DeviceConfiguration_mtk.builderRFIDConfiguration();
                    break;
                case 3:
                    config = DeviceConfiguration_mtk.builderUHFConfiguration();
                    break;
                case 4:
                    config = DeviceConfiguration_mtk.builderFingerprintConfiguration();
                    break;
                default:
                    return false;
            }
        } catch (ConfigurationException e) {
            e.printStackTrace();
        }

        if (config != null) {
        	Log.i(TAG, "DeviceName="+config.getDeviceName()+"   Uart= "+config.getUart()+"   getBaudrate= "+baudrate+"   module="+module+"   databits="+databits+"   stopbits="+stopbits+"   check="+check);
            if (getDeviceApi().ModuleInitEX(config.getDeviceName(), config.getUart(), baudrate, module, databits, stopbits, check) > -1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Releases the module named by config. Returns false if no config is set or if the native call
     * returns -1.
     */
    @Override
    public synchronized boolean free() {
        int result = -1;
        if (config != null) {
            result = getDeviceApi().ModuleFree(config.getDeviceName());
        }

        if (result != -1) {
            return true;
        }
        return false;
    }

    /**
     * Null or empty data is rejected before the native call. Only a return of 0 is success; any
     * other code is logged.
     */
    @Override
    public synchronized boolean send(byte[] data) {
        if (data == null || data.length == 0) return false;

        int err;
        if ((err = (DeviceAPI.getInstance().ModuleSend(data, data.length))) ==0) {
            return true;
        }

        LogUtil.log("send() err:", err, TAG);

        return false;
    }

    /**
     * Returns the native result as is, with no copy or length check here.
     */
    @Override
    public byte[] receive() {
        return DeviceAPI.getInstance().ModuleReceive();
    }

    /**
     * Clears the shared buffer, lets native code fill it, and returns the first len bytes; a len
     * of 0 or less gives null. For example, len 12 returns a fresh 12-byte copy, while len 5120
     * returns the buffer itself, which the next call clears and refills.
     */
    @Override
    public byte[] receiveEx() {
        Arrays.fill(buffer, fillByte);

        int len;
        if ((len = DeviceAPI.getInstance().ModuleReceiveEx(buffer)) <= 0) {
            return null;
        }

        return len == buffer.length ? buffer : Arrays.copyOf(buffer, len);
    }

    /**
     * A null or empty array on either side gives -1 without a native call. Otherwise the full
     * array lengths are passed, and the native result is logged and returned unchanged.
     */
    @Override
    public synchronized int sendAndReceive(byte[] send, byte[] receive) {
        if (send == null || send.length == 0) return -1;
        if (receive == null || receive.length == 0) return -1;

        int result = DeviceAPI.getInstance().ModuleSendAndReceive(send, send.length, receive, receive.length);
        DebugLog.log("sendAndReceive result:", result, TAG);
        return result;
    }

    /**
     * databits must be 7 or 8, stopbit 1 or 2, and parity 0, 1 or 2; anything else throws
     * IllegalArgumentException before native code runs. A native return of 0 means success.
     */
    @Override
    public synchronized boolean openSerail(String devName, int baudrate, int databits, int stopbit, int parity) {
        Log.d(TAG, "openSerail begin");
        if (databits !=7 && databits !=8) {
            throw new IllegalArgumentException();
        }
        if (stopbit !=1 && stopbit !=2) {
            throw new IllegalArgumentException();
        }
        if (parity !=0 && parity !=1 && parity !=2) {
            throw new IllegalArgumentException();
        }

        if (getDeviceApi().OpenSerail(devName, baudrate, databits, stopbit, parity) == 0) {
            return true;
        }
        return false;
    }

    /**
     * Passes the fixed name "device" and reports true without checking the native result.
     */
    @Override
    public synchronized boolean closeSerail() {
        getDeviceApi().SerailClose("device");
        return true;
    }

    /**
     * A non-empty Settings.System value wins. Otherwise the system property is read through
     * reflection on android.os.SystemProperties.get, a class outside the public SDK. Any
     * reflection failure is logged and null is returned.
     */
    public final String getUhfPowerState(Context context) {
        String CUTTENT_RFID_MODEL_POWER = "com.rscja.uhf_power_status";
        String CUTTENT_RFID_MODEL_POWER_SYS = "persist.sys.com.rscja.p80.customized.uhf_power_status";
        String state = Settings.System.getString(context.getContentResolver(), CUTTENT_RFID_MODEL_POWER);
        Log.i(TAG, "readLUhfPowerState ====> " + state);

        if (state != null && !state.isEmpty()) {
            return state;
        }

        // fall back to the system property
        state = null;
        Method method = null;
        Class clazz = null;
        try {
            clazz = Class.forName("android.os.SystemProperties");
            method = clazz.getDeclaredMethod("get", String.class);
            if (method != null) {
                // get is static, so invoke takes null as its target.
                state = (String) method.invoke(null, CUTTENT_RFID_MODEL_POWER_SYS);
            }
        } catch (Exception e) {
            Log.i(TAG, "readLUhfPowerState===>  Exception=" + e.toString());
        }

        Log.i(TAG, "readLUhfPowerState===>  state=" + state);
        return state;
    }

}
