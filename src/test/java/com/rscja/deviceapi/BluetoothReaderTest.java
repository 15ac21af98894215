package com.rscja.deviceapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.rscja.BleReaderBridge;
import com.rscja.TestDevice;
import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.stubs.reader.HandheldUhfReader;
import com.rscja.team.qcom.deviceapi.BluetoothReaderImpl;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class BluetoothReaderTest {

    private static final String ADDRESS = "C4:7D:46:01:02:04";
    private BleReaderBridge bridge;

    @After
    public void tearDown() throws Exception {
        bridge.close();
    }

    @Test
    public void connectScanBarcodeDisconnect() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        TestDevice.model("");
        TestDevice.clearStatic(BluetoothReaderImpl.class, "single");
        TestDevice.clearStatic(BluetoothReader.class, "instance");
        shadowOf(context).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        HandheldUhfReader reader = new HandheldUhfReader();
        bridge = new BleReaderBridge(reader, ADDRESS);

        BluetoothReader scanner = BluetoothReader.getInstance();
        assertTrue(scanner.init(context));
        List<ConnectionStatus> statuses = new CopyOnWriteArrayList<>();
        scanner.connect(ADDRESS, (status, device) -> statuses.add(status));
        bridge.accept();
        assertEquals(ConnectionStatus.CONNECTED, scanner.getConnectStatus());
        assertEquals(ConnectionStatus.CONNECTED, statuses.get(0));

        assertEquals(reader.barcode, scanner.scanBarcode());
        assertEquals(reader.battery, scanner.getBattery());

        scanner.disconnect();
        assertEquals(ConnectionStatus.DISCONNECTED, scanner.getConnectStatus());
        assertEquals(ConnectionStatus.DISCONNECTED, statuses.get(statuses.size() - 1));
    }
}
