/*
 * Connects the BluetoothReader singleton to a HandheldUhfReader through a BleReaderBridge at a
 * fixed address. It checks that the scanned barcode and the battery level equal that reader's own
 * fields, then disconnects. The try-with-resources closes the bridge even when an assertion fails.
 */
package com.rscja.deviceapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.rscja.BleReaderBridge;
import com.rscja.MainLooper;
import com.rscja.TestDevice;
import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.stubs.reader.HandheldUhfReader;
import com.rscja.team.qcom.deviceapi.BluetoothReaderImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BluetoothReaderTest {

    @Test
    public void connectScanBarcodeDisconnect() throws Exception {
        // TestDevice.fresh gets the model and each class with the name of its static field. It
        // runs before getInstance so the instance used below belongs to this model.
        TestDevice.fresh(TestDevice.QCOM, BluetoothReaderImpl.class, "single", BluetoothReader.class, "instance");
        HandheldUhfReader reader = new HandheldUhfReader();
        try (BleReaderBridge bridge = new BleReaderBridge(reader, "C4:7D:46:01:02:04")) {
            BluetoothReader scanner = BluetoothReader.getInstance();
            assertTrue(scanner.init(RuntimeEnvironment.getApplication()));
            // The status list returned here is read again after disconnect, so the test relies on
            // later statuses being appended to this same list.
            List<ConnectionStatus> statuses = bridge.connect(scanner);
            assertEquals(ConnectionStatus.CONNECTED, scanner.getConnectStatus());

            assertEquals(reader.barcode, scanner.scanBarcode());
            assertEquals(reader.battery, scanner.getBattery());

            scanner.disconnect();
            // The disconnect status arrives on the main looper, so runUntil pumps it until the
            // last status is DISCONNECTED; only then does the getConnectStatus check below see the
            // settled state.
            MainLooper.runUntil(() -> statuses.get(statuses.size() - 1) == ConnectionStatus.DISCONNECTED);
            assertEquals(ConnectionStatus.DISCONNECTED, scanner.getConnectStatus());
        }
    }
}
