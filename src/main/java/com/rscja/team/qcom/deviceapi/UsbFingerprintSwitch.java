/*
 * Switches USB between host mode and a fingerprint module, and the fingerprint module between USB
 * and UART, passing the model from DeviceConfiguration_qcom to DeviceAPI. On P80_8786_130 devices
 * it also writes the USB switch-mode sysfs file, and after switching to host it checks the OTG
 * type status.
 */
package com.rscja.team.qcom.deviceapi;

import android.os.SystemClock;
import android.util.Log;

import com.rscja.CWDeviceInfo;
import com.rscja.deviceapi.interfaces.IUsbFingerprint;
import com.rscja.team.mtk.utility.SysfsFileUtility;
import com.rscja.team.qcom.DeviceConfiguration_qcom;

public class UsbFingerprintSwitch implements IUsbFingerprint {
    private static UsbFingerprintSwitch instance;

    private String usbSwitchModePath = "sys/bus/platform/drivers/mtk-extcon-usb/usb_switch_mode";
    private String otgStatePath = "sys/bus/platform/drivers/extcon_status/type_status";

    /**
     * Creates the instance on the first call; later calls return the same object.
     */
    public static synchronized UsbFingerprintSwitch getInstance() {
        if (instance == null) {
            synchronized (UsbFingerprintSwitch.class) {
                if (instance == null) {
                    instance = new UsbFingerprintSwitch();
                }
            }
        }
        return instance;
    }

    @Override
    public void UsbToFingerprint() {
        // The extra sysfs write is done only for this model string, and it happens before the
        // DeviceAPI switch.
        if (CWDeviceInfo.getDeviceInfo().getModelAndCpu().equals("P80_8786_130")){
            SysfsFileUtility.writeFile(usbSwitchModePath, "1", false);
        }
        DeviceAPI.getInstance().UsbToFingerprint(DeviceConfiguration_qcom.getModel());
    }

    @Override
    public void UsbToHost() {
        if (CWDeviceInfo.getDeviceInfo().getModelAndCpu().equals("P80_8786_130")){
            SysfsFileUtility.writeFile(usbSwitchModePath, "0", false);
        }
        DeviceAPI.getInstance().UsbToHost(DeviceConfiguration_qcom.getModel());

        // After the switch to host, if the OTG status reads "1", the code waits 100 ms and writes
        // "1" back to the switch-mode file, the same value UsbToFingerprint writes.
        if (CWDeviceInfo.getDeviceInfo().getModelAndCpu().equals("P80_8786_130")) {
            String otgState = SysfsFileUtility.readFile(otgStatePath);
            Log.d("DeviceAPI", "otgState=" + otgState);
            if ("1".equals(otgState)) {
                SystemClock.sleep(100);
                SysfsFileUtility.writeFile(usbSwitchModePath, "1", false);
            }
        }
    }

    @Override
    public void FingerprintSwitchUsb() {
        // Both fingerprint-switch methods only delegate to DeviceAPI; they have no model-specific
        // sysfs step.
        DeviceAPI.getInstance().FingerprintSwitchUsb(DeviceConfiguration_qcom.getModel());
    }

    @Override
    public void FingerprintSwitchUart() {
        DeviceAPI.getInstance().FingerprintSwitchUart(DeviceConfiguration_qcom.getModel());
    }

}
