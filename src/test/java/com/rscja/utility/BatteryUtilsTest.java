package com.rscja.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assume.assumeFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The battery's nodes are fixed device paths the host lacks: each read gives its "none" value. */
@RunWith(RobolectricTestRunner.class)
public class BatteryUtilsTest {

    @Test
    public void missingNodesGiveNoValuesAndChargeCannotBeSwitched() {
        assumeFalse(new File("/sys/class/power_supply/battery").exists());
        assertEquals("", BatteryUtils.getSerialNumber());
        assertEquals(-1, BatteryUtils.getCycleCount());
        assertFalse(BatteryUtils.getSmartBattery());
        assertFalse(BatteryUtils.disableCharge());
    }
}
