/*
 * Tests UHFTemperatureTagsAPI on both the QCOM and MTK models against a simulated logger tag. It
 * covers single temperature and voltage reads, the logging life cycle seen through checkTagState,
 * inventory with temperature through a callback, refusal of bad filters and log IDs, and QCOM's
 * 10-bit temperature decoding. The open helper resets the API and both team implementations before
 * getInstance, so each pass of a model loop starts from fresh instances. Each pass ends with free.
 */
package com.rscja.custom;

import static com.rscja.TestDevice.EPC1;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.rscja.MainLooper;
import com.rscja.TestDevice;
import com.rscja.custom.UHFTemperatureTagsAPI.TagReadResult;
import com.rscja.custom.UHFTemperatureTagsAPI.TagState;
import com.rscja.team.mtk.custom.UHFTemperatureTagsAPI_mtk;
import com.rscja.team.qcom.custom.QcomUhfTemperatureApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class UHFTemperatureTagsAPITest {

    private final Context context = RuntimeEnvironment.getApplication();

    private UHFTemperatureTagsAPI open(String model) {
        // The three class and field pairs cover the common API and both team implementations, so
        // switching model between passes leaves nothing from the previous one.
        TestDevice.fresh(model, UHFTemperatureTagsAPI.class, "instance", QcomUhfTemperatureApi.class, "instance",
                UHFTemperatureTagsAPI_mtk.class, "single");
        UHFTemperatureTagsAPI api = UHFTemperatureTagsAPI.getInstance();
        assertTrue(api.init(context));
        return api;
    }

    @Test
    public void readsTheTemperatureAndLogsIt() {
        for (String model : new String[]{TestDevice.QCOM, TestDevice.MTK}) {
            UHFTemperatureTagsAPI api = open(model);
            float[] temperature = new float[1];
            // The filter is bank 0x01, starting at bit 32, 96 bits long, on EPC1. EPC1's 24 hex
            // digits times 4 make exactly 96 bits. The temperature is returned through the
            // one-element array.
            assertTrue(api.readTagTemp(0x01, 32, 96, EPC1, temperature));
            assertEquals(22.0f, temperature[0], 0.001f);
            float[] voltage = new float[1];
            // The voltage also comes back through a one-element array: 3.0.
            assertTrue(api.readTagVoltage(voltage));
            assertEquals(3.0f, voltage[0], 0.001f);

            // Before logging starts the state is null, not an empty list.
            assertNull(api.checkTagState());
            assertTrue(api.startLogging(30f, 0f, 1, 10));
            // After startLogging the tag reports exactly one state: measuring.
            assertEquals(Collections.singletonList(TagState.MEASURING_TEMPERATURE), api.checkTagState());
            // Reads the logged values from index 0 to 10. One tag is found with 22.0.
            UHFTemperatureTagsAPI.TemperatureResult logged = api.readMultipleTemperature(0, 10);
            assertEquals(1, logged.getTagCount());
            assertEquals(22.0f, logged.getTemperatures()[0], 0.001f);
            assertTrue(api.stopLogging("01000000"));
            // Stopping with log ID 01000000 moves the state to interrupted.
            assertEquals(Collections.singletonList(TagState.TEMPERATURE_PROCESS_INTERRUPTED), api.checkTagState());
            // A second stop of the same log fails on both models.
            assertFalse(model, api.stopLogging("01000000"));
            api.free();
        }
    }

    @Test
    public void inventoryReportsTheLoggerTemperature() throws Exception {
        for (String model : new String[]{TestDevice.QCOM, TestDevice.MTK}) {
            UHFTemperatureTagsAPI api = open(model);
            // Logging is started first, so the logger tag has a temperature for the inventory to
            // report.
            assertTrue(api.startLogging(30f, 0f, 1, 10));
            assertTrue(api.setEPCAndTemperatureMode());
            List<TagReadResult> results = new CopyOnWriteArrayList<>();
            // The cast picks the temperature-callback overload of setInventoryCallback for the
            // method reference.
            api.setInventoryCallback((UHFTemperatureTagsAPI.IUHFInventoryTempCallback) results::add);
            assertTrue(api.startInventoryTag());
            // Waits until at least one valid record and one invalid record have arrived.
            MainLooper.runUntil(() -> results.stream().anyMatch(r -> r.valid)
                    && results.stream().anyMatch(r -> !r.valid));
            api.stopInventory();
            // Only a valid record carries the logger's EPC, temperature and status.
            TagReadResult logger = results.stream().filter(r -> r.valid).findFirst().get();
            assertEquals(model, EPC1, logger.getTagInfo().getEPC());
            assertEquals(22.0f, logger.getTemperature(), 0.001f);
            // The logger tag reports status 0x1000.
            assertEquals(0x1000, logger.getStatus());
            api.free();
        }
    }

    @Test
    public void refusesFiltersShorterThanTheirBitLengthAndBadLogIds() {
        for (String model : new String[]{TestDevice.QCOM, TestDevice.MTK}) {
            UHFTemperatureTagsAPI api = open(model);
            // E28011 is only 24 bits, short of the stated 96-bit length, so the read is refused.
            assertFalse(api.readTagTemp(0x01, 32, 96, "E28011", new float[1]));
            // An empty filter with a length of 96 gives null.
            assertNull(api.readMultipleTemperature(0x01, 32, 96, "", 0, 10));
            // The log ID log1 is refused, unlike the eight hex digits 01000000 accepted above.
            assertFalse(api.stopLogging("log1"));
            // a filter no tag matches
            assertFalse(api.readTagTemp(0x01, 32, 96, TestDevice.EPC3, new float[1]));
            api.free();
        }
    }

    @Test
    public void decodesTemperaturesAroundZero() {
        UHFTemperatureTagsAPI api = open(TestDevice.QCOM);
        // open inits the API first, so the QCOM instance fetched here is already set up.
        QcomUhfTemperatureApi qcom = QcomUhfTemperatureApi.getInstance();
        // 1 decodes to 0.25, and 0x3FF (all ten bits set) decodes to -0.25. This fits a signed
        // 10-bit count of quarter degrees.
        assertEquals(0.0f, qcom.convert10BitFloat(0), 0.001f);
        assertEquals(0.25f, qcom.convert10BitFloat(1), 0.001f);
        assertEquals(-0.25f, qcom.convert10BitFloat(0x3FF), 0.001f);
        api.free();
    }
}
