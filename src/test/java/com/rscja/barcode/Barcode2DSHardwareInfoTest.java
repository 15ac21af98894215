/*
 * Checks which scan head Barcode2DSHardwareInfo reports for each team when the device's camera
 * node files are absent. Each step rebuilds the device with TestDevice.fresh and drops the info
 * singleton, so getInstance() reads the newly set model.
 */
package com.rscja.barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeFalse;

import com.rscja.TestDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The scan head the device reports; the host has none of the device's camera nodes. */
@RunWith(RobolectricTestRunner.class)
public class Barcode2DSHardwareInfoTest {

    @Test
    public void withoutTheCameraNodesQcomAssumesTheZebraHeadAndMtkNone() {
        // The test only holds on a host without that node; JUnit skips it there instead of
        // failing.
        assumeFalse(new File("/proc/wtk_cameraInfo").exists());
        TestDevice.fresh(TestDevice.QCOM, Barcode2DSHardwareInfo.class, "single");
        Barcode2DSHardwareInfo qcom = Barcode2DSHardwareInfo.getInstance();
        assertEquals("SE4710", qcom.getEngineName());
        assertEquals(Barcode2DSHardwareInfo.MANUFACTOR_ZEBRA, qcom.getManufactor());

        TestDevice.fresh(TestDevice.MTK, Barcode2DSHardwareInfo.class, "single");
        Barcode2DSHardwareInfo mtk = Barcode2DSHardwareInfo.getInstance();
        assertEquals("", mtk.getEngineName());
        assertEquals("", mtk.getManufactor());
    }

    @Test
    public void aDeviceOfNoKnownTeamReportsUnknown() {
        // This model belongs to neither team (CWDeviceInfoTest gives such a model team 0), so both
        // names come back as UNKNOWN rather than empty as on MTK.
        TestDevice.fresh("other.x1.zz1", Barcode2DSHardwareInfo.class, "single");
        Barcode2DSHardwareInfo info = Barcode2DSHardwareInfo.getInstance();
        assertEquals(Barcode2DSHardwareInfo.UNKNOWN, info.getEngineName());
        assertEquals(Barcode2DSHardwareInfo.UNKNOWN, info.getManufactor());
    }
}
