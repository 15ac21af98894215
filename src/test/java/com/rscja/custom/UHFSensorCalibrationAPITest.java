/*
 * Tests UHFSensorCalibrationAPI on the QCOM and MTK models against the same simulated sensor tag.
 * It covers the single reads of calibration, sensor, RSSI and temperature codes, writing new
 * calibration, the asynchronous temperature-tag inventory, and refusal of bad input. The open
 * helper resets the API and its sensor reader for the model, then inits it. Each test frees the
 * API before another is opened. The temperature code depends on the calibration stored on the tag,
 * so rewriting the calibration changes the code the tag reports.
 */
package com.rscja.custom;

import static com.rscja.TestDevice.EPC1;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.rscja.MainLooper;
import com.rscja.TestDevice;
import com.rscja.custom.UHFSensorCalibrationAPI.TempTagInfo;
import com.rscja.team.qcom.custom.UhfSensorReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UHFSensorCalibrationAPITest {

    /**
     * The calibration the simulated tag starts with. Every expected code below assumes it.
     */
    private static final String CALIBRATION = "00003E8834FA19C8";

    private static UHFSensorCalibrationAPI open(String model) {
        TestDevice.fresh(model, UHFSensorCalibrationAPI.class, "instance", UhfSensorReader.class, "instance");
        UHFSensorCalibrationAPI api = UHFSensorCalibrationAPI.getInstance();
        assertTrue(api.init(RuntimeEnvironment.getApplication()));
        return api;
    }

    @Test
    public void readsAndCalibratesTheSensor() {
        // The same expectations run for both models, so both team implementations must agree.
        for (String model : new String[]{TestDevice.QCOM, TestDevice.MTK}) {
            UHFSensorCalibrationAPI api = open(model);
            // The model is passed as the assertion message, so a failure names the implementation
            // that broke.
            assertEquals(model, CALIBRATION, api.readCalibrationData(EPC1, 0, 20));
            assertEquals("0030", api.readSensorCode(EPC1, 0, 20));
            assertEquals("0013", api.readOnChipRSSI(EPC1, 0, 20));
            // 22.0 degrees between code 1000 at 25.0 and code 2000 at 85.0
            assertEquals("03B6", api.readTempertureCode(EPC1, 0, 20));
            // The combined read is the RSSI code followed by the temperature code: 0013 then 03B6.
            assertEquals("001303B6", api.readOnChipRSSIAndTempCode(EPC1, 0, 20));

            // code 1000 at 25.0 and code 1600 at 85.0
            assertTrue(api.writeCalibrationData(EPC1, 0, 20, "00003E8834C819C8"));
            assertEquals("00003E8834C819C8", api.readCalibrationData(EPC1, 0, 20));
            // The same tag now reports 03CA instead of 03B6, so the temperature code is worked out
            // through the calibration just written.
            assertEquals("03CA", api.readTempertureCode(EPC1, 0, 20));
            api.free();
        }
    }

    @Test
    public void inventoryReportsTheSensorCodes() {
        UHFSensorCalibrationAPI api = open(TestDevice.QCOM);
        // Before any inventory nothing has been received, and the getter gives null.
        assertNull(api.uhfGetTempTagReceived());
        assertTrue(api.inventoryTempTag(0, 20));
        TempTagInfo[] received = new TempTagInfo[1];
        // runUntil polls until the getter yields a tag. The one-element array carries the tag out,
        // because a lambda cannot assign a local variable.
        MainLooper.runUntil(() -> (received[0] = api.uhfGetTempTagReceived()) != null);
        TempTagInfo tag = received[0];
        assertEquals(EPC1, tag.getEpc());
        assertEquals("E280117020003A1B", tag.getTid());
        assertEquals("0030", tag.getSensorCode());
        assertEquals("03B6", tag.getTemperatureCode());
        assertEquals("0013", tag.getRssiCode());
        api.free();
    }

    @Test
    public void refusesAnEmptyOrUnknownEpcAndEmptyData() {
        UHFSensorCalibrationAPI api = open(TestDevice.QCOM);
        // An empty EPC gives null instead of a code.
        assertNull(api.readSensorCode("", 0, 20));
        // An EPC that no tag in the field carries also gives null, not an exception.
        assertNull(api.readCalibrationData("E28011700000020A1B2C0009", 0, 20));
        // Empty calibration data is not written and the call returns false.
        assertFalse(api.writeCalibrationData(EPC1, 0, 20, ""));
        api.free();
    }

    @Test
    public void inventoryReportsACalibrationOfZeroAsZero() {
        UHFSensorCalibrationAPI api = open(TestDevice.QCOM);
        assertTrue(api.inventoryTempTag(0, 20));
        TempTagInfo[] received = new TempTagInfo[1];
        MainLooper.runUntil(() -> (received[0] = api.uhfGetTempTagReceived()) != null);
        // The inventory record gives its calibration as the single digit 0, not as a padded hex
        // string.
        assertEquals("0", received[0].getCalibrationData());
        api.free();
    }
}
