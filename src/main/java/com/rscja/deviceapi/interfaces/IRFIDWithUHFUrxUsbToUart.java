/*
 * Extends the IUHFURx reader API with setup tied to an Android UsbDevice.
 */
package com.rscja.deviceapi.interfaces;

import android.content.Context;
import android.hardware.usb.UsbDevice;

public interface IRFIDWithUHFUrxUsbToUart extends IUHFURx
{
	boolean init(UsbDevice usbDevice, Context appContext);

	void setUsbDevice(UsbDevice usbDevice);
}
