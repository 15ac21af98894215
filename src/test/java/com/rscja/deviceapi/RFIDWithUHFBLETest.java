package com.rscja.deviceapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.rscja.BleReaderBridge;
import com.rscja.TestDevice;
import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.stubs.reader.HandheldUhfReader;
import com.rscja.team.qcom.deviceapi.BluetoothReaderImpl;
import com.rscja.team.qcom.deviceapi.UhfBleDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class RFIDWithUHFBLETest {

    private static final String ADDRESS = "C4:7D:46:01:02:03";
    private final Application context = RuntimeEnvironment.getApplication();
    private final List<ConnectionStatus> statuses = new CopyOnWriteArrayList<>();
    private final HandheldUhfReader reader = new HandheldUhfReader();
    private BleReaderBridge bridge;

    @Before
    public void setUp() throws Exception {
        TestDevice.model("");
        TestDevice.clearStatic(UhfBleDevice.class, "single");
        TestDevice.clearStatic(BluetoothReaderImpl.class, "single");
        TestDevice.clearStatic(RFIDWithUHFBLE.class, "instance2");
        shadowOf(context).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        bridge = new BleReaderBridge(reader, ADDRESS);
    }

    @After
    public void tearDown() throws Exception {
        bridge.close();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private RFIDWithUHFBLE connect() throws InterruptedException {
        RFIDWithUHFBLE uhf = RFIDWithUHFBLE.getInstance();
        assertTrue(uhf.init(context));
        uhf.connect(ADDRESS, (status, device) -> statuses.add(status));
        bridge.accept();
        waitFor(() -> statuses.contains(ConnectionStatus.CONNECTED));
        return uhf;
    }

    @Test
    public void connectInventoryDisconnect() throws Exception {
        RFIDWithUHFBLE uhf = connect();
        assertEquals("E510_V5.1.2", uhf.getVersion());
        assertEquals(87, uhf.getBattery());

        Set<String> epcs = ConcurrentHashMap.newKeySet();
        uhf.setInventoryCallback(tag -> epcs.add(tag.getEPC()));
        assertTrue(uhf.startInventoryTag());
        waitFor(() -> epcs.size() >= 3);
        assertTrue(uhf.stopInventory());
        assertTrue(epcs.contains("E20000000000000000000001"));
        assertTrue(epcs.contains("E20000000000000000000002"));

        uhf.disconnect();
        waitFor(() -> statuses.contains(ConnectionStatus.DISCONNECTED));
        assertEquals(ConnectionStatus.DISCONNECTED, uhf.getConnectStatus());
    }

    @Test
    public void commandsFailUntilConnected() {
        RFIDWithUHFBLE uhf = RFIDWithUHFBLE.getInstance();
        assertTrue(uhf.init(context));
        assertNull(uhf.getVersion());
        assertEquals(-1, uhf.getPower());
        assertFalse(uhf.startInventoryTag());
        assertNull(uhf.readData("00000000", 3, 0, 4));
    }

    @Test
    public void longFramesGoOutInChunks() throws Exception {
        RFIDWithUHFBLE uhf = connect();
        // both requests are longer than one 20-byte write
        assertTrue(uhf.writeData("00000000", 3, 1, 2, "CAFEBABE"));
        assertEquals("0000CAFEBABE0000", uhf.readData("00000000", 3, 0, 4));
    }

    @Test
    public void readerDroppingTheLinkIsReported() throws Exception {
        RFIDWithUHFBLE uhf = connect();
        bridge.drop();
        waitFor(() -> statuses.contains(ConnectionStatus.DISCONNECTED));
        assertEquals(ConnectionStatus.DISCONNECTED, uhf.getConnectStatus());
        assertNull(uhf.getVersion());
    }

    @Test
    public void firstGenerationModuleInventoriesToo() throws Exception {
        // any other BLE hardware than the nRF52832 gets the first-generation reader
        reader.bleHardware = "nRF51822";
        RFIDWithUHFBLE uhf = connect();
        Set<String> epcs = ConcurrentHashMap.newKeySet();
        uhf.setInventoryCallback(tag -> epcs.add(tag.getEPC()));
        assertTrue(uhf.startInventoryTag());
        waitFor(() -> epcs.size() >= 3);
        assertTrue(uhf.stopInventory());
    }
}
