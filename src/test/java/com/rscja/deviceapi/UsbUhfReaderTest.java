package com.rscja.deviceapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import com.rscja.RealSleepClock;
import com.rscja.ShadowUsbSerialLink;
import com.rscja.TestDevice;
import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.stubs.reader.UhfFixedReader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealSleepClock.class, ShadowUsbSerialLink.class})
public class UsbUhfReaderTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final UhfFixedReader reader = new UhfFixedReader();
    private UsbUhfReader uhf;

    @After
    public void tearDown() {
        uhf.free();
        reader.close();
    }

    /** The A4 reader's USB-to-serial bridge on the host's USB. */
    private UsbDevice attach() {
        UsbInterface usbInterface = new UsbInterface(0, 0, "serial", 255, 0, 0);
        usbInterface.setEndpoints(new Parcelable[]{
                new UsbEndpoint(0x83, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "a4", 0x80, 50);
        configuration.setInterfaces(new Parcelable[]{usbInterface});
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/004", 0x067B, 0x2303, 0, 0, 0,
                "Prolific", "USB-Serial", "3.0", new UsbConfiguration[]{configuration}, "1",
                false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "1";
                    }
                });
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
        return device;
    }

    @Test
    public void a4OverUsbInventoryAndOutputs() throws Exception {
        TestDevice.model("");
        TestDevice.clearStatic(UsbUhfReader.class, "instance");
        ShadowUsbSerialLink.port = reader.listenTcp(0);
        uhf = UsbUhfReader.getInstance();
        assertTrue(uhf.init(attach(), context));
        assertEquals(ConnectionStatus.CONNECTED, uhf.getConnectStatus());

        Set<String> seen = ConcurrentHashMap.newKeySet();
        uhf.setInventoryCallback(tag -> seen.add(tag.getEPC()));
        assertTrue(uhf.startInventoryTag());
        for (int i = 0; i < 150 && seen.size() < 3; i++) {
            Thread.sleep(20);
        }
        assertTrue(uhf.stopInventory());
        assertEquals(3, seen.size());

        assertTrue(uhf.output1On());
        assertEquals(Integer.valueOf(1), reader.outputs.get(0x0E));
        assertTrue(uhf.writeData("00000000", 3, 0, 2, "C0FFEE00"));
        assertEquals("C0FFEE00", uhf.readData("00000000", 3, 0, 2));
    }
}
