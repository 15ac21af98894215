/*
 * Inventories an ISO 15693 tag and writes and reads single blocks, multiple blocks and the AFI on
 * both Qualcomm and MTK models. It also checks that a block outside the tag throws and that a
 * short block is zero-padded. open resets the singletons and runs init, so each call to it begins
 * from a new reader.
 */
package com.rscja.deviceapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.rscja.TestDevice;
import com.rscja.deviceapi.entity.ISO15693Entity;
import com.rscja.deviceapi.exception.RFIDReadFailureException;
import com.rscja.team.mtk.deviceapi.RFIDWithISO15693_mtk;
import com.rscja.team.qcom.deviceapi.RFIDWithISO15693Qcom;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RFIDWithISO15693Test {

    /**
     * Names the Qualcomm, MTK and public singletons for the given model, then initialises the
     * reader before handing it back.
     */
    private RFIDWithISO15693 open(String model) throws Exception {
        TestDevice.fresh(model, RFIDWithISO15693Qcom.class, "instance", RFIDWithISO15693_mtk.class, "instance",
                RFIDWithISO15693.class, "single");
        RFIDWithISO15693 rfid = RFIDWithISO15693.getInstance();
        assertTrue(rfid.init());
        return rfid;
    }

    private void inventoryWriteRead(RFIDWithISO15693 rfid) throws Exception {
        ISO15693Entity tag = rfid.inventory();
        assertEquals("E004015012345678", tag.getId());
        assertTrue(rfid.write(3, "0A0B0C0D"));
        assertEquals("0A0B0C0D", rfid.read(3).getData());
        // Unlike read(3), the overload that takes the inventoried tag returns the hex string
        // itself rather than an entity.
        assertEquals("0A0B0C0D", rfid.read(tag, 3));
        // The 16 hex characters fill two 4-byte blocks starting at block 4.
        assertTrue(rfid.write(4, 2, "1112131415161718"));
        assertEquals("1112131415161718", rfid.read(4, 2).getData());
        // the AFI is written as the hex of its decimal digits: 12 gives 0x12
        assertTrue(rfid.writeAFI(12));
        assertEquals("12", rfid.inventory().getAFI());
        try {
            // Block 40 is past the tag's blocks, so the read throws RFIDReadFailureException.
            rfid.read(40);
            throw new AssertionError("a block outside the tag must fail");
        } catch (RFIDReadFailureException expected) {
        }
        assertTrue(rfid.free());
    }

    @Test
    public void qcom() throws Exception {
        inventoryWriteRead(open(TestDevice.QCOM));
    }

    @Test
    public void mtk() throws Exception {
        inventoryWriteRead(open(TestDevice.MTK));
    }

    @Test
    public void shortBlockIsPaddedWithZeroBytes() throws Exception {
        // Both models run in one test. open resets the reader for each model before it is used.
        for (String model : new String[]{TestDevice.MTK, TestDevice.QCOM}) {
            RFIDWithISO15693 rfid = open(model);
            ISO15693Entity tag = rfid.inventory();
            assertTrue(rfid.write(tag, 5, "AB"));
            // "AB" is one byte, so three zero bytes precede it to fill the 4-byte block.
            assertEquals("000000AB", rfid.read(tag, 5));
        }
    }
}
