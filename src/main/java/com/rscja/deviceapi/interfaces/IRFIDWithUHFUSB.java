package com.rscja.deviceapi.interfaces;

import android.content.Context;
import android.hardware.usb.UsbDevice;

import java.util.List;

/**
 * UHF reader on USB (RFIDWithUHFUSB)
 */
public interface IRFIDWithUHFUSB extends IUHF, IUhfReader, IReader, ISingleAntenna, IHandheldRFID {

    /**
     * Result of the last openPort: 0 opened, 2 permission requested, -1 failed.
     */
    int getErrCode();

    boolean init(UsbDevice usbDevice, Context context);

    List<UsbDevice> getUsbDeviceList(Context context);

    boolean uhfJump2BootSTM32();
}
