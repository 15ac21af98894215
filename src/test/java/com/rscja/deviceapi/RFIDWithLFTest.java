/*
 * Reads and writes low-frequency tags on a Qualcomm model. It covers the ID card, animal, HID and
 * Hitag S tags, a refused 4305 write, and reconfiguring an FDX animal tag. A second test shows
 * that needle tags answer only after their own init, and that ID cards then stop answering.
 */
package com.rscja.deviceapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.rscja.TestDevice;
import com.rscja.deviceapi.entity.AnimalEntity;
import com.rscja.team.qcom.deviceapi.QcomLFDeviceFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RFIDWithLFTest {

    private RFIDWithLF lf;

    @Before
    public void setUp() throws Exception {
        TestDevice.fresh(TestDevice.QCOM, QcomLFDeviceFactory.class, "instance", RFIDWithLF.class, "single");
        lf = RFIDWithLF.getInstance();
    }

    @Test
    public void readCardsAndAnimalTag() {
        // Reads before init give null.
        assertNull(lf.readDataWithIDCard(100));
        assertTrue(lf.init());
        assertEquals("0A1B2C3D4E", lf.readDataWithIDCard(100));
        AnimalEntity animal = lf.readAnimalTags(100);
        assertEquals("999", animal.getCountryCode());
        assertEquals("123456789012", animal.getNationalId());
        assertEquals(0x00C0FFEE, lf.getUIDWithHID());

        assertTrue(lf.writeDataWithHitagS(100, "01020304"));
        assertEquals("01020304", lf.readDataWithHitagS(100));
        // The 4305 card write with "0102" returns false.
        assertFalse(lf.writeDataWith4305Card(100, "0102"));
        // configFDXTag returns 0, and the next animal reads reflect the new data: country 001 and
        // a national ID whose last byte, 0x2A, reads as 42.
        assertEquals(0, lf.configFDXTag(new char[4], new char[]{0x00, 0x40, 0, 0, 0, 0x2A}));
        assertEquals("001", lf.readAnimalTags(100).getCountryCode());
        assertEquals("000000000042", lf.readAnimalTags(100).getNationalId());
        assertTrue(lf.free());
    }

    @Test
    public void needleTagsNeedTheirMode() {
        assertTrue(lf.init());
        // Plain init is not enough for needle tags, which give null until initWithNeedleTag.
        assertNull(lf.readWithNeedleTag());
        assertTrue(lf.initWithNeedleTag());
        assertEquals("0000000123", lf.readWithNeedleTag());
        // Once the reader is in needle mode, ID card reads give null.
        assertNull(lf.readDataWithIDCard(100));
    }
}
