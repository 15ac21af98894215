/*
 * Runs a handheld UHF reader over BLE through a bridge to a local HandheldUhfReader on a Qualcomm
 * model. It covers version, battery, inventory, writes longer than one 20-byte packet, and
 * disconnects from either side. Commands fail before a connection exists. It also exercises the
 * managed-device path for user settings and power, and the first-generation module, including an
 * inventory that resumes after the link drops. setUp resets four singletons and runs init, and
 * tearDown closes the bridge.
 */
package com.rscja.deviceapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.rscja.BleReaderBridge;
import com.rscja.MainLooper;
import com.rscja.TestDevice;
import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.deviceapi.interfaces.IBleDevice;
import com.rscja.stubs.reader.HandheldUhfReader;
import com.rscja.team.qcom.deviceapi.BleDeviceQcom;
import com.rscja.team.qcom.deviceapi.BluetoothReaderImpl;
import com.rscja.team.qcom.deviceapi.UhfBleDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RFIDWithUHFBLETest {

    private final Application context = RuntimeEnvironment.getApplication();
    private final HandheldUhfReader reader = new HandheldUhfReader();
    private BleReaderBridge bridge;
    private RFIDWithUHFBLE uhf;

    @Before
    public void setUp() throws Exception {
        // The BLE device, the Bluetooth reader, the public UHF wrapper and the manager are all
        // named, so every test starts from new ones.
        TestDevice.fresh(TestDevice.QCOM, UhfBleDevice.class, "single", BluetoothReaderImpl.class, "single",
                RFIDWithUHFBLE.class, "instance2", RFIDWithUHFBLEManage.class, "instance");
        // The bridge ties the local reader to this address, and connect below goes through it.
        bridge = new BleReaderBridge(reader, "C4:7D:46:01:02:03");
        uhf = RFIDWithUHFBLE.getInstance();
        // init runs before any connection, which commandsFailUntilConnected relies on.
        assertTrue(uhf.init(context));
    }

    @After
    public void tearDown() throws Exception {
        bridge.close();
    }

    @Test
    public void connectInventoryWriteReadDisconnect() {
        // connect returns the list of statuses the wrapper reports, which later waits check.
        List<ConnectionStatus> statuses = bridge.connect(uhf);
        assertEquals("E510_V5.1.2", uhf.getVersion());
        assertEquals(87, uhf.getBattery());
        FixedReaderJob.inventory(uhf);
        // both requests are longer than one 20-byte write
        assertTrue(uhf.writeData("00000000", 3, 1, 2, "CAFEBABE"));
        // Reading four words from 0 gives word 0 as 0000, words 1 and 2 as CAFEBABE, and word 3 as
        // 0000: 16 hex characters.
        assertEquals("0000CAFEBABE0000", uhf.readData("00000000", 3, 0, 4));

        uhf.disconnect();
        // Disconnection is reported on the main looper, so it is pumped until DISCONNECTED is
        // recorded.
        MainLooper.runUntil(() -> statuses.contains(ConnectionStatus.DISCONNECTED));
        assertEquals(ConnectionStatus.DISCONNECTED, uhf.getConnectStatus());
    }

    @Test
    public void commandsFailUntilConnected() {
        // Without a link, each command fails in its own way: null for the version, -1 for the
        // power, false to start, null for data.
        assertNull(uhf.getVersion());
        assertEquals(-1, uhf.getPower());
        assertFalse(uhf.startInventoryTag());
        assertNull(uhf.readData("00000000", 3, 0, 4));
    }

    @Test
    public void readerDroppingTheLinkIsReported() {
        List<ConnectionStatus> statuses = bridge.connect(uhf);
        // drop ends the link from the reader's side without the app calling disconnect.
        bridge.drop();
        MainLooper.runUntil(() -> statuses.contains(ConnectionStatus.DISCONNECTED));
        assertEquals(ConnectionStatus.DISCONNECTED, uhf.getConnectStatus());
        // Once the link is down, commands give null again.
        assertNull(uhf.getVersion());
    }

    @Test
    public void userSettingsReadBackThroughTheManagedDevice() {
        // The cast gives access to the underlying device field, which the bridge connects.
        BleDeviceQcom device = (BleDeviceQcom) RFIDWithUHFBLEManage.getInstance().addBleDevice("C4:7D:46:01:02:03", context);
        bridge.connect(device.device);
        assertTrue(device.setUserSetting(23, new byte[]{1}));
        assertArrayEquals(new byte[]{1}, device.getUserSetting(23));
    }

    @Test
    public void managedDeviceConnectsSetsPowerAndDisconnects() {
        IBleDevice device = RFIDWithUHFBLEManage.getInstance().addBleDevice("C4:7D:46:01:02:03", context);
        // Passing device::connect makes the managed device start the connection itself.
        List<ConnectionStatus> statuses = bridge.connect(device::connect);
        assertTrue(device.setPower(17));
        assertEquals(17, device.getPower());
        device.disconnect();
        MainLooper.runUntil(() -> statuses.contains(ConnectionStatus.DISCONNECTED));
    }

    @Test
    public void firstGenerationModuleInventoriesToo() {
        // any other BLE hardware than the nRF52832 gets the first-generation reader
        reader.bleHardware = "nRF51822";
        bridge.connect(uhf);
        FixedReaderJob.inventory(uhf);
    }

    @Test
    public void firstGenerationInventoryStartsAgainAfterTheLinkDropsDuringOne() {
        reader.bleHardware = "nRF51822";
        List<ConnectionStatus> statuses = bridge.connect(uhf);
        // An inventory is running when the link drops.
        assertTrue(uhf.startInventoryTag());
        bridge.drop();
        MainLooper.runUntil(() -> statuses.contains(ConnectionStatus.DISCONNECTED));
        bridge.connect(uhf);
        // After reconnecting, a full inventory runs again.
        FixedReaderJob.inventory(uhf);
    }
}
