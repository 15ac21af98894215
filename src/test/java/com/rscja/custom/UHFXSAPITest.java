/*
 * Tests UHFXSAPI on the QCOM and MTK models. A value written to the user bank comes back with each
 * tag's EPC when the inventory is set to the EPC-plus-user-block bank. The mode reported by
 * getEPCAndTIDUserMode reflects that setting. Results arrive through the callback, and
 * readTagFromBuffer throws on this API. Each pass resets the instance, inits it, and returns to
 * EPC mode before free.
 */
package com.rscja.custom;

import static com.rscja.TestDevice.EPC1;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.rscja.MainLooper;
import com.rscja.TestDevice;
import com.rscja.deviceapi.entity.InventoryModeEntity;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.interfaces.IUHFInventoryCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class UHFXSAPITest {

    @Test
    public void inventoryReportsTheBlockOfTheChosenBank() throws Exception {
        for (String model : new String[]{TestDevice.QCOM, TestDevice.MTK}) {
            TestDevice.fresh(model, UHFXSAPI.class, "instance");
            UHFXSAPI api = UHFXSAPI.getInstance();
            assertTrue(api.init(RuntimeEnvironment.getApplication()));
            // Writes two words at word 0 of bank 3, so the block read during inventory starts with
            // known data.
            assertTrue(api.writeData("00000000", 3, 0, 2, "1234ABCD"));
            // Asks for the user block from offset 0, six words long, alongside the EPC.
            assertTrue(api.setInventoryBank2(UHFXSAPI.Bank.Bank_EPC_BlockUSER, 0, 6));
            InventoryModeEntity mode = api.getEPCAndTIDUserMode();
            // The mode getter gives mode 13 with the user length of 6 just set.
            assertEquals(13, mode.getMode());
            assertEquals(6, mode.getUserLength());

            List<UHFTAGInfo> seen = new CopyOnWriteArrayList<>();
            // The cast picks the IUHFInventoryCallback overload for the method reference.
            api.setInventoryCallback((IUHFInventoryCallback) seen::add);
            assertTrue(api.startInventoryTag());
            MainLooper.runUntil(() -> seen.stream().anyMatch(t -> EPC1.equals(t.getEPC())));
            api.stopInventory();
            UHFTAGInfo tag = seen.stream().filter(t -> EPC1.equals(t.getEPC())).findFirst().get();
            // Six words make 24 hex digits: the written 1234ABCD, then 16 zeros from the rest of
            // the block.
            assertEquals(model, "1234ABCD0000000000000000", tag.getExtraData("BlockUSER"));
            // This bank choice reads no TID.
            assertNull(tag.getTid());
            try {
                // readTagFromBuffer throws a RuntimeException here, so fail is never reached.
                api.readTagFromBuffer();
                fail();
            } catch (RuntimeException expected) {
            }
            assertTrue(api.setEPCMode());
            api.free();
        }
    }
}
