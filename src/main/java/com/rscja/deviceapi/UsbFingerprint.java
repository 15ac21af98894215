/*
 * Lazily created singleton that forwards USB and fingerprint switching to an implementation chosen
 * once from the device's team value: UsbFingerprintSwitch for TEAM_QCOM, FingerprintSwitch for
 * TEAM_MTK. The private constructor stores that delegate in a static field, so getInstance must be
 * called before any switching method. otgOn first switches the fingerprint module to USB and then
 * routes USB to it; otgOff routes USB back to the host.
 */
package com.rscja.deviceapi;

import com.rscja.CWDeviceInfo;
import com.rscja.deviceapi.interfaces.IUsbFingerprint;
import com.rscja.team.mtk.deviceapi.FingerprintSwitch;
import com.rscja.team.qcom.deviceapi.UsbFingerprintSwitch;

/**
 * <p>USB指纹模式切换
 */
public class UsbFingerprint implements IUsbFingerprint {

    private static UsbFingerprint single = null;

    private static IUsbFingerprint iUsbFingerprint = null;

    private UsbFingerprint() {
        // team 2: qcom, team 1: mtk
        if (CWDeviceInfo.getDeviceInfo().getTeam() == CWDeviceInfo.TEAM_QCOM) {
            iUsbFingerprint = UsbFingerprintSwitch.getInstance();
        }else if (CWDeviceInfo.getDeviceInfo().getTeam() == CWDeviceInfo.TEAM_MTK) {
            iUsbFingerprint = FingerprintSwitch.getInstance();
        }
    }
    /**
     * The method is synchronized, so only one instance is ever created; the inner check repeats
     * the same guard.
     */
    public static synchronized UsbFingerprint getInstance() {
        if (null == single) {
            synchronized (UsbFingerprint.class) {
                if (single == null) {
                    single = new UsbFingerprint();
                }
            }
        }
        return single;
    }
    
    @Override
    public void UsbToFingerprint() {
        iUsbFingerprint.UsbToFingerprint();
    }
    
    @Override
    public void UsbToHost() {
        iUsbFingerprint.UsbToHost();
    }
    
    @Override
    public void FingerprintSwitchUsb() {
        iUsbFingerprint.FingerprintSwitchUsb();
    }
    
    @Override
    public void FingerprintSwitchUart() {
        iUsbFingerprint.FingerprintSwitchUart();
    }

    /**
     * USB转发打开
     */
    public void otgOn(){
        FingerprintSwitchUsb();
        UsbToFingerprint();
    }

    /**
     * USB转发关闭
     */
    public void otgOff(){
        UsbToHost();
    }
}
