/*
 * Checks how CWDeviceInfo sorts a device by its ro.cw.model property: each test sets the property
 * through TestDevice.model, which also drops the cached info, so getDeviceInfo() parses the new
 * value rather than the previous test's.
 */
package com.rscja;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CWDeviceInfoTest {

    @Test
    public void noModelMeansQcom() {
        TestDevice.model("");
        assertEquals(CWDeviceInfo.TEAM_QCOM, CWDeviceInfo.getDeviceInfo().getTeam());
    }

    @Test
    public void mtkModelMeansMtk() {
        TestDevice.model("mtk.6765.c72");
        CWDeviceInfo info = CWDeviceInfo.getDeviceInfo();
        assertEquals(CWDeviceInfo.TEAM_MTK, info.getTeam());
        // The model and CPU come from the parts of the property: "mtk.6765.c72" gives CPU "6765"
        // and model "C72", upper-cased.
        assertEquals("C72", info.getModel());
        assertEquals("6765", info.getCpuType());
    }

    @Test
    public void qcomIsCheckedBeforeMtk() {
        // "MC50" also holds the MTK token "C5"; it stays QCOM.
        TestDevice.model("qualcomm.4350.mc50");
        assertEquals(CWDeviceInfo.TEAM_QCOM, CWDeviceInfo.getDeviceInfo().getTeam());
    }

    @Test
    public void unknownModelIsNeitherTeam() {
        TestDevice.model("other.x1.zz9");
        assertEquals(0, CWDeviceInfo.getDeviceInfo().getTeam());
    }
}
