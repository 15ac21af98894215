/*
 * Exercises the ZAZ fingerprint API on the QCOM model. setUp gives each test a fresh instance.
 * Results come back through one-element int arrays: err for the error code, id and score for
 * search and verify. The first test stores a capture under id 7, finds it again with a second
 * capture, and deletes it. It then uploads the raw image. The second test moves a template out to
 * the host and back, and checks parameter and id bounds.
 */
package com.rscja.deviceapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.rscja.TestDevice;
import com.rscja.deviceapi.FingerprintWithZAZ.BufferEnum;
import com.rscja.team.qcom.deviceapi.QcomFingerprintWithZAZ;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FingerprintWithZAZTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private FingerprintWithZAZ fp;

    @Before
    public void setUp() throws Exception {
        TestDevice.fresh(TestDevice.QCOM, QcomFingerprintWithZAZ.class, "instance", FingerprintWithZAZ.class, "single");
        fp = FingerprintWithZAZ.getInstance();
    }

    @Test
    public void enrollSearchVerifyDeleteAndImage() throws Exception {
        assertTrue(fp.init());
        // Most calls write their error code into err[0] instead of throwing.
        int[] err = new int[1];
        assertTrue(fp.getImage(err) >= 0);
        assertTrue(fp.generate(BufferEnum.B0, err));
        assertTrue(fp.storeChar(7, BufferEnum.B0, err));
        assertTrue(fp.exists(7));

        // a second capture is found again in the library and matches the first
        assertTrue(fp.getImage(err) >= 0);
        assertTrue(fp.generate(BufferEnum.B1, err));
        int[] id = new int[1];
        int[] score = new int[1];
        // Searching ids 0 to 100 puts the found id in id[0] and its score in score[0].
        assertTrue(fp.search(BufferEnum.B1, 0, 100, id, score, err));
        assertEquals(7, id[0]);
        assertTrue(fp.match(BufferEnum.B0, BufferEnum.B1, err));
        assertTrue(fp.verify(7, BufferEnum.B1, id, score, err));

        assertTrue(fp.delete(7, 1));
        assertFalse(fp.exists(7));
        // After the delete, the search fails and leaves a nonzero error code in err[0].
        assertFalse(fp.search(BufferEnum.B1, 0, 100, id, score, err));
        assertTrue(err[0] != 0);

        File image = new File(tmp.getRoot(), "finger.bin");
        // The returned count and the file size both equal 160 × 160, which is 25,600 bytes.
        assertEquals(160 * 160, fp.upImageData(0, image.getPath(), err));
        assertEquals(160 * 160, image.length());
        assertTrue(fp.free());
    }

    @Test
    public void templateTravelsThroughTheHostAndParamsAreChecked() {
        assertTrue(fp.init());
        int[] err = new int[1];
        fp.getImage(err);
        fp.generate(BufferEnum.B0, err);
        byte[] template = fp.upChar(BufferEnum.B0, err);
        // An uploaded template is 1024 bytes, and a 10-byte download below is refused.
        assertEquals(1024, template.length);
        assertTrue(fp.downChar(BufferEnum.B2, template, err));
        assertArrayEquals(template, fp.upChar(BufferEnum.B2, err));
        assertFalse(fp.downChar(BufferEnum.B2, new byte[10], err));

        // Parameter 2 accepts 5 and refuses 9. getParam returns -1 for the unknown index 9, and
        // getEmptyId returns -1 for the start id -1.
        assertTrue(fp.setParam(2, 5, err));
        assertEquals(5, fp.getParam(2));
        assertFalse(fp.setParam(2, 9, err));
        assertEquals(-1, fp.getParam(9));
        assertEquals(-1, fp.getEmptyId(-1, 10));
    }
}
