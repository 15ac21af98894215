/*
 * Tests UHFTamperAPI on a QCOM device in three inventory modes: EPC with tamper word, EPC with TID
 * and tamper word, and plain EPC. The inventory helper starts a continuous inventory and drains
 * readTamperTagFromBuffer until three distinct EPCs are seen, then stops it. The buffer is
 * therefore read only between startInventoryTag and stopInventory, and each mode switch happens
 * while no inventory runs.
 */
package com.rscja.custom;

import static com.rscja.TestDevice.EPC3;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.rscja.MainLooper;
import com.rscja.TestDevice;
import com.rscja.custom.UHFTamperAPI.TamperResult;
import com.rscja.team.qcom.custom.QcomUhfTamperApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UHFTamperAPITest {

    /** The tamper data of each EPC, read from the buffer of a running inventory. */
    private static Map<String, TamperResult> inventory(UHFTamperAPI api) {
        // Results are keyed by EPC, so a tag read many times fills one entry and the loop counts
        // distinct tags.
        Map<String, TamperResult> seen = new HashMap<>();
        assertTrue(api.startInventoryTag());
        MainLooper.runUntil(() -> {
            TamperResult r = api.readTamperTagFromBuffer();
            if (r != null) {
                seen.put(r.getTagInfo().getEPC(), r);
            }
            // Ends once three different EPCs are in the map. A later read of the same tag replaces
            // the earlier one.
            return seen.size() == 3;
        });
        api.stopInventory();
        return seen;
    }

    @Test
    public void readsTheTamperWordOfEachTag() {
        TestDevice.fresh(TestDevice.QCOM, UHFTamperAPI.class, "instance", QcomUhfTamperApi.class, "instance");
        UHFTamperAPI api = UHFTamperAPI.getInstance();
        assertTrue(api.init(RuntimeEnvironment.getApplication()));
        // With no inventory running the buffer is empty and yields null.
        assertNull(api.readTamperTagFromBuffer());

        assertTrue(api.setEPCAndTamperMode());
        Map<String, TamperResult> seen = inventory(api);
        // The EPC3 tag reports tamper word 0001 and the EPC1 tag reports 0000.
        assertEquals("0001", seen.get(EPC3).getTamperData());
        assertEquals("0000", seen.get(TestDevice.EPC1).getTamperData());
        // In this mode the reserved field is the empty string, not null.
        assertEquals("", seen.get(EPC3).getTagInfo().getReserved());

        assertTrue(api.setEPCTidAndTamperMode());
        TamperResult withTid = inventory(api).get(EPC3);
        assertEquals("0001", withTid.getTamperData());
        // In the TID mode the same tamper word comes with the tag's 24-digit TID.
        assertEquals("E280117020003A1B2C000103", withTid.getTagInfo().getTid());

        // outside the tamper modes the result carries the tag alone
        assertTrue(api.setEPCMode());
        // In plain EPC mode the tag is still read, but its tamper data is null.
        assertNull(inventory(api).get(EPC3).getTamperData());
        api.free();
    }
}
