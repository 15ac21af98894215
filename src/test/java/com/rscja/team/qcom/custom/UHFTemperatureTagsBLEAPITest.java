/*
 * Drives the temperature-tag API over Bluetooth against a simulated handheld UHF reader. setUp
 * sets a QCOM model, resets the API and BluetoothReaderImpl, places the reader behind a
 * BleReaderBridge at a fixed address, initialises the API and connects, keeping the connection
 * statuses reported. Tests read temperature and voltage, start and stop logging, check the tag
 * state and run an inventory whose results arrive through a callback. MainLooper.runUntil
 * processes the main looper until a condition holds. tearDown closes the bridge so each test
 * connects afresh.
 */
package com.rscja.team.qcom.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.rscja.BleReaderBridge;
import com.rscja.MainLooper;
import com.rscja.TestDevice;
import com.rscja.custom.UHFTemperatureTagsAPI.TagReadResult;
import com.rscja.custom.UHFTemperatureTagsAPI.TagState;
import com.rscja.custom.UHFTemperatureTagsAPI;
import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.stubs.reader.HandheldUhfReader;
import com.rscja.team.qcom.deviceapi.BluetoothReaderImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class UHFTemperatureTagsBLEAPITest {

    /**
     * The logger tag the simulated reader answers for. A filter on any other EPC selects no tag.
     */
    private static final String LOGGER_EPC = "E20000000000000000000001";
    private BleReaderBridge bridge;
    private UHFTemperatureTagsBLEAPI api;
    private List<ConnectionStatus> statuses;

    @Before
    public void setUp() throws Exception {
        // The API and the Bluetooth reader are reset together with the model, so getInstance below
        // does not return an object connected by an earlier test.
        TestDevice.fresh(TestDevice.QCOM, UHFTemperatureTagsBLEAPI.class, "single", BluetoothReaderImpl.class, "single");
        bridge = new BleReaderBridge(new HandheldUhfReader(), "C4:7D:46:01:02:07");
        api = UHFTemperatureTagsBLEAPI.getInstance();
        assertTrue(api.init(RuntimeEnvironment.getApplication()));
        statuses = bridge.connect(api);
    }

    @After
    public void tearDown() throws Exception {
        bridge.close();
    }

    @Test
    public void logsAndInventoriesTheLoggerOverBle() {
        // Filter length 0 with null data means no filter is applied.
        assertTrue(api.initRegFile(1, 0, 0, null));
        float[] temperature = new float[1];
        // The filter is bank 1, bit 32, 96 bits long, matching LOGGER_EPC's 24 hex digits; the
        // reading is written into the one-element array.
        assertTrue(api.readTagTemp(1, 32, 96, LOGGER_EPC, temperature));
        assertEquals(22.0f, temperature[0], 0.001f);
        float[] voltage = new float[1];
        assertTrue(api.readTagVoltage(voltage));
        assertEquals(3.0f, voltage[0], 0.001f);

        assertTrue(api.startLogging(30f, 0f, 1, 10));
        // Once logging starts, the tag reports it is measuring.
        assertEquals(Collections.singletonList(TagState.MEASURING_TEMPERATURE), api.checkTagState());
        UHFTemperatureTagsAPI.TemperatureResult logged = api.readMultipleTemperature(0, 10);
        assertEquals(1, logged.getTagCount());
        assertEquals(22.0f, logged.getTemperatures()[0], 0.001f);
        // Stopping with the hex password "01000000" leaves the tag reporting an interrupted
        // process.
        assertTrue(api.stopLogging(1, 0, 0, "00", "01000000"));
        assertEquals(Collections.singletonList(TagState.TEMPERATURE_PROCESS_INTERRUPTED), api.checkTagState());

        assertTrue(api.setEPCAndTemperatureMode());
        // The callback may add results while runUntil's condition streams over the list; a
        // copy-on-write list lets both proceed without a ConcurrentModificationException.
        List<TagReadResult> results = new CopyOnWriteArrayList<>();
        api.setInventoryCallback((UHFTemperatureTagsAPI.IUHFInventoryTempCallback) results::add);
        assertTrue(api.startInventoryTag());
        // The loop waits for at least one valid and one invalid result, so both kinds of tag
        // report have been delivered.
        MainLooper.runUntil(() -> results.stream().anyMatch(r -> r.valid) && results.stream().anyMatch(r -> !r.valid));
        assertTrue(api.stopInventory());
        TagReadResult logger = results.stream().filter(r -> r.valid).findFirst().get();
        assertEquals(LOGGER_EPC, logger.getTagInfo().getEPC());
        assertEquals(22.0f, logger.getTemperature(), 0.001f);
        // The valid read carries status 0x0800 along with its EPC and 22.0 degrees.
        assertEquals(0x0800, logger.getStatus());

        api.disconnect();
        // Disconnecting completes later, so the test runs the looper until DISCONNECTED has been
        // reported.
        MainLooper.runUntil(() -> statuses.contains(ConnectionStatus.DISCONNECTED));
    }

    @Test
    public void refusesShortFiltersAndBadPasswordsAndReportsUnselectedTags() {
        // a 96-bit filter needs 12 bytes; the password must be hex; the one-argument stop is not offered
        assertFalse(api.initRegFile(1, 32, 96, "E20000"));
        // A 96-bit filter with empty data is refused with null.
        assertNull(api.readMultipleTemperature(1, 32, 96, "", 0, 10));
        assertFalse(api.stopLogging(1, 0, 0, "00", "log1"));
        assertFalse(api.stopLogging("01000000"));
        // a filter that selects another tag: the reader answers without the temperature
        assertFalse(api.readTagTemp(1, 32, 96, "E20000000000000000000002", new float[1]));
        // A filter selecting another tag gives null from checkTagState as well.
        assertNull(api.checkTagState(1, 32, 96, "E20000000000000000000002"));
    }
}
