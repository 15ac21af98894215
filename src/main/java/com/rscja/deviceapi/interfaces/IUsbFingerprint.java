package com.rscja.deviceapi.interfaces;

/**
 * Where the lines of the fingerprint module go: its USB port to the module or to the host, the
 * module itself on USB or on the UART.
 */
public interface IUsbFingerprint {
    void UsbToFingerprint();

    void UsbToHost();

    void FingerprintSwitchUsb();

    void FingerprintSwitchUart();
}
