/*
 * Checks that convertToRed writes the picture file under a listed device model and refuses under
 * any other.
 */
package com.rscja.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.rscja.TestDevice;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FingerprintPictureUtilityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void savesTheColourPictureOnListedModelsOnly() {
        File bmp = new File(tmp.getRoot(), "red.bmp");
        byte[] picture = new byte[256 * 360 * 3];
        TestDevice.model(TestDevice.MTK);
        assertTrue(new FingerprintPictureUtility().convertToRed(bmp.getPath(), picture));
        // 54 header bytes plus 360 rows of 256 pixels at 3 bytes each: 54 + 276480 = 276534; rows
        // of 768 bytes already fill whole 4-byte units, so no padding is added.
        assertEquals(54 + 256 * 3 * 360, bmp.length());

        // Under an unlisted model the same input returns false.
        TestDevice.model("other.x1.zz9");
        assertFalse(new FingerprintPictureUtility().convertToRed(new File(tmp.getRoot(), "no.bmp").getPath(), picture));
    }
}
