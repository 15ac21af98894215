/*
 * Works an ISO 14443A reader on an MTK model through three card families. For Mifare it covers
 * block write and read back, zero padding and a failing key. It also covers value blocks and an
 * Ultralight-style page. For DESFire it covers application selection, a standard file and a value
 * file, then lists files and applications. setUp runs init before every test.
 */
package com.rscja.deviceapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.rscja.TestDevice;
import com.rscja.deviceapi.RFIDWithISO14443A.KeyType;
import com.rscja.deviceapi.entity.DESFireFile;
import com.rscja.deviceapi.entity.SimpleRFIDEntity;
import com.rscja.deviceapi.exception.RFIDVerificationException;
import com.rscja.team.mtk.deviceapi.RFIDWithISO14443AImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RFIDWithISO14443ATest {

    /**
     * Twelve hex characters, six bytes, used as the key for every authenticated access below.
     */
    private static final String KEY = "FFFFFFFFFFFF";
    private RFIDWithISO14443A rfid;

    @Before
    public void setUp() throws Exception {
        TestDevice.fresh(TestDevice.MTK, RFIDWithISO14443AImpl.class, "instance", RFIDWithISO14443A.class, "single");
        rfid = RFIDWithISO14443A.getInstance();
        assertTrue(rfid.init());
    }

    @Test
    public void mifareBlockIsWrittenAndReadBack() throws Exception {
        // request must find the card first, and here it reports ID A1B2C3D4 of type S50.
        SimpleRFIDEntity card = rfid.request();
        assertEquals("A1B2C3D4", card.getId());
        assertEquals("S50", card.getType());

        // 32 hex characters fill the whole 16-byte block addressed by 2 and 1 exactly.
        assertTrue(rfid.write(KEY, KeyType.TypeA, 2, 1, "00112233445566778899AABBCCDDEEFF"));
        assertEquals("00112233445566778899AABBCCDDEEFF", rfid.read(KEY, KeyType.TypeA, 2, 1).getData());
        // shorter data fills the block with zeros
        assertTrue(rfid.write(KEY, KeyType.TypeA, 2, 1, "0102"));
        // "0102" is two bytes, so the other 14 bytes, 28 hex characters, read back as zeros.
        assertEquals("01020000000000000000000000000000", rfid.read(KEY, KeyType.TypeA, 2, 1).getData());
        try {
            // A key that does not verify throws RFIDVerificationException instead of returning
            // data.
            rfid.read("000000000000", KeyType.TypeA, 2, 1);
            throw new AssertionError("a wrong key must fail");
        } catch (RFIDVerificationException expected) {
        }
        assertTrue(rfid.free());
    }

    @Test
    public void valueBlockAndUltralightPage() throws Exception {
        rfid.request();
        assertTrue(rfid.VerifySector(3, KEY, KeyType.TypeB));
        // Value block 12 starts at 100. Incrementing it by 25 with 13 as the last argument leaves
        // 125 in block 13, which readval(13) returns as {0, 125}.
        assertTrue(rfid.ISO14443A_initval(12, 100));
        assertTrue(rfid.ISO14443A_increment(12, 25, 13));
        assertArrayEquals(new int[]{0, 125}, rfid.ISO14443A_readval(13));

        assertTrue(rfid.write(5, "DEADBEEF"));
        // read(5) returns more than the four bytes written, so only the prefix is compared.
        assertTrue(rfid.read(5).getData().startsWith("DEADBEEF"));
    }

    @Test
    public void desfireApplicationAndFiles() {
        assertTrue(rfid.DESFire_RatsAndPss());
        assertTrue(rfid.DESFire_AddApp("010203", 0, 1));
        // An application that was never added cannot be selected.
        assertFalse(rfid.DESFire_SelApp("0A0B0C"));
        assertTrue(rfid.DESFire_SelApp("010203"));
        assertTrue(rfid.DESFire_AddStdFile(1, 0, new char[]{0, 0}, 16));
        assertTrue(rfid.DESFire_WriteStdFile(1, 0, 3, new char[]{'a', 'b', 'c'}));
        assertArrayEquals(new char[]{'a', 'b', 'c'}, rfid.DESFire_ReadStdFile(1, 0, 3));
        assertTrue(rfid.DESFire_AddValueFile(2, 0, new char[]{0, 0}, 0, 1000, 10));
        // The value file was created with 10 as its last argument, and crediting 5 makes it 15.
        assertTrue(rfid.DESFire_CreditValueFile(2, 5));
        // Debiting 100 from 15 is refused, and readValue below still shows 15.
        assertFalse(rfid.DESFire_DebitValueFile(2, 100));
        assertArrayEquals(new int[]{15}, rfid.DESFire_ReadValueFile(2));

        // Files come back in the order they were added: the standard file of 16 bytes, then the
        // value file with maximum 1000.
        List<DESFireFile> files = rfid.DESFire_GetFiles();
        assertEquals(2, files.size());
        assertEquals(RFIDWithISO14443A.DESFireFileTypekEnum.StandardDataFile, files.get(0).getFileType());
        assertEquals(16, files.get(0).getFileSize());
        assertEquals(RFIDWithISO14443A.DESFireFileTypekEnum.ValueFile, files.get(1).getFileType());
        assertEquals(1000, files.get(1).getMaxValue());
        assertArrayEquals(new String[]{"010203"}, rfid.DESFire_GetApps());
    }
}
