/*
 * Lazily creates one shared object that forwards USB-cable and fingerprint-interface switching to
 * a chip-specific implementation, picked once in the private constructor from the device team
 * value. Each of the four public methods makes a single call on that stored delegate.
 */
package com.rscja.deviceapi;

import com.rscja.CWDeviceInfo;
import com.rscja.deviceapi.interfaces.IUsbFingerprint;
import com.rscja.team.mtk.deviceapi.MtkUsbFingerprintFactory;
import com.rscja.team.qcom.deviceapi.FingerprintUsbSwitch;

public class UsbFingerprint implements IUsbFingerprint {
    private static UsbFingerprint single = null;
    private static IUsbFingerprint iUsbFingerprint = null;

    /**
     * Team 2 selects FingerprintUsbSwitch and team 1 the MTK factory's instance; for any other
     * team value no delegate is assigned and the static field stays null.
     */
    private UsbFingerprint() {
        // team 2: qcom, team 1: mtk
        if (CWDeviceInfo.getDeviceInfo().getTeam() == 2){
            iUsbFingerprint= FingerprintUsbSwitch.getInstance();
        }else if(CWDeviceInfo.getDeviceInfo().getTeam()== 1){
            iUsbFingerprint= MtkUsbFingerprintFactory.getInstance();
        }
    }

    /**
     * 单实例对象
     * @return
     */
    public static synchronized UsbFingerprint getInstance() {
        if (single == null) {
            synchronized (UsbFingerprint.class) {
                if (single == null) {
                    single = new UsbFingerprint();
                }
            }
        }
        return single;
    }

    /**
     * USB线连到指纹模块
     */
    public void UsbToFingerprint(){
        iUsbFingerprint.UsbToFingerprint();
    }

    /**
     * USB线连到主板（设备）
     */
    public void UsbToHost(){
        iUsbFingerprint.UsbToHost();
    }

    /**
     * 指纹模块切换到USB
     */
    public void FingerprintSwitchUsb(){
        iUsbFingerprint.FingerprintSwitchUsb();
    }

    /**
     * 指纹模块切换到UART
     */
    public void FingerprintSwitchUart(){
        iUsbFingerprint.FingerprintSwitchUart();
    }

}
