/*
 * Tests UHFModeAPI's dual-tag mode on a QCOM test device under Robolectric. A value written to the
 * tag comes back during inventory, split into an EPC area and reserved words. Each test resets the
 * API and its reader through TestDevice.fresh, calls init before any tag operation and calls free
 * at the end. The last test checks that an MTK device gets no instance at all.
 */
package com.rscja.custom;

import static com.rscja.TestDevice.EPC1;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.rscja.TestDevice;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.team.qcom.custom.UhfDualTagReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UHFModeAPITest {

    @Test
    public void splitsTheEpcAndReservedWordsOutOfTheUserField() throws Exception {
        TestDevice.fresh(TestDevice.QCOM, UHFModeAPI.class, "instance", UhfDualTagReader.class, "instance");
        UHFModeAPI api = UHFModeAPI.getInstance();
        assertTrue(api.init(RuntimeEnvironment.getApplication()));
        // Writes a known value, eight hex digits or two 16-bit words, so the reserved words read
        // back later can be checked.
        assertTrue(api.writeData("00000000", 0, 2, 2, "12345678"));

        // The arguments ask for six EPC words and two reserved words, matching the six plus two
        // named in the next test.
        assertTrue(api.setEPCAndTidReservedModeEx(2, 6, 2, 2));
        UHFTAGInfo tag = api.inventorySingleTag();
        // The EPC part is kept as extra data under the key epcArea. The user field ends up null
        // because all of it was split out.
        assertEquals(EPC1, tag.getExtraData("epcArea"));
        assertEquals("12345678", tag.getReserved());
        assertNull(tag.getUser());

        assertTrue(api.setEPCMode());
        // Plain EPC mode turns the split off, so the next read carries no epcArea entry.
        assertNull(api.inventorySingleTag().getExtraData("epcArea"));
        // The password overload throws IllegalArgumentException for an empty password and for a
        // short non-hex one, so fail is never reached.
        for (String password : new String[]{"", "pass"}) {
            try {
                api.setEPCAndTidReservedModeEx(password, 2, 6, 2, 2);
                fail();
            } catch (IllegalArgumentException expected) {
            }
        }
        try {
            // A count of zero EPC words is refused as well.
            api.setEPCAndTidReservedModeEx(2, 0, 2, 2);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        api.free();
    }

    @Test
    public void leavesAUserFieldWithoutTheReservedWordsAsItIs() throws Exception {
        TestDevice.fresh(TestDevice.QCOM, UHFModeAPI.class, "instance", UhfDualTagReader.class, "instance");
        UHFModeAPI api = UHFModeAPI.getInstance();
        assertTrue(api.init(RuntimeEnvironment.getApplication()));
        assertTrue(api.setEPCAndTidReservedModeEx(2, 6, 2, 2));
        // the six EPC words came back, the two reserved words did not
        UHFTAGInfo info = new UHFTAGInfo();
        info.setUser(EPC1);
        // splitUserArea hands back a user field that holds only the six EPC words unchanged, since
        // it lacks the eight words the mode expects.
        assertEquals(EPC1, UhfDualTagReader.getInstance7().splitUserArea(info).getUser());
        api.free();
    }

    @Test
    public void aDeviceOfAnotherTeamGetsNoInstance() {
        // only the QCOM team has the dual-tag reader
        TestDevice.fresh(TestDevice.MTK, UHFModeAPI.class, "instance", UHFModeAPI.class, "delegate");
        // With the MTK model, getInstance throws ConfigurationException instead of returning an
        // instance.
        assertThrows(ConfigurationException.class, UHFModeAPI::getInstance);
    }
}
