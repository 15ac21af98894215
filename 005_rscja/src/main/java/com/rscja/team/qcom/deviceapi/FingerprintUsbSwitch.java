/*
 * Switches the USB link between the fingerprint module and the host, and switches the fingerprint
 * module between USB and UART, by handing the configured model to DeviceAPI. On a device whose
 * model-and-CPU string is "P80_8786_130", the two USB calls first write "1" or "0" to a sysfs
 * switch-mode file. Switching back to the host may then set that file to "1" again, depending on
 * the OTG state. The class is used through one lazily created instance.
 */
package com.rscja.team.qcom.deviceapi;

import android.os.SystemClock;
import android.util.Log;

import com.rscja.CWDeviceInfo;
import com.rscja.deviceapi.interfaces.IUsbFingerprint;
import com.rscja.team.mtk.utility.SysFileUtility;
import com.rscja.team.qcom.DeviceConfiguration_qcom;

public class FingerprintUsbSwitch implements IUsbFingerprint {

    private static FingerprintUsbSwitch instance = null;


    private FingerprintUsbSwitch(){ }

    /**
     * The method is synchronized, so at most one instance is ever created even though the inner
     * lock is taken again.
     */
    public static synchronized FingerprintUsbSwitch getInstance() {
        if (instance == null) {
            synchronized (FingerprintUsbSwitch.class) {
                if (instance == null) {
                    instance=new FingerprintUsbSwitch();
                }
            }
        }
        return instance;
    }

    private String usbSwitchModePath = "sys/bus/platform/drivers/mtk-extcon-usb/usb_switch_mode";

    @Override
    public void UsbToFingerprint() {
        if(CWDeviceInfo.getDeviceInfo().getModelAndCpu().equals("P80_8786_130")){
            SysFileUtility.writeFile(usbSwitchModePath, "1", false);
        }
        
        DeviceAPI.getInstance().UsbToFingerprint(DeviceConfiguration_qcom.getModel());
    }

    @Override
    public void UsbToHost() {
        if(CWDeviceInfo.getDeviceInfo().getModelAndCpu().equals("P80_8786_130")){
            SysFileUtility.writeFile(usbSwitchModePath, "0", false);
        }

        DeviceAPI.getInstance().UsbToHost(DeviceConfiguration_qcom.getModel());

        // After the host switch on this device, an OTG state of "1" makes the code wait 100 ms and
        // write "1" back to the switch-mode file; any other read result leaves it at "0".
        if(CWDeviceInfo.getDeviceInfo().getModelAndCpu().equals("P80_8786_130")){
            String otgState = SysFileUtility.readFile(otgStatePath);
            Log.d("DeviceAPI", "otgState="+otgState);
            if("1".equals(otgState)){
                SystemClock.sleep(100);
                SysFileUtility.writeFile(usbSwitchModePath, "1", false);
            }
        }
    }

    @Override
    public void FingerprintSwitchUsb() {
        DeviceAPI.getInstance().FingerprintSwitchUsb(DeviceConfiguration_qcom.getModel());
    }

    @Override
    public void FingerprintSwitchUart() {
        DeviceAPI.getInstance().FingerprintSwitchUart(DeviceConfiguration_qcom.getModel());
    }

    private String otgStatePath = "sys/bus/platform/drivers/extcon_status/type_status";
}
