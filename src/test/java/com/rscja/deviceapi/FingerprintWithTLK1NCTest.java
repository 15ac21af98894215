/*
 * Exercises the TLK1NC fingerprint API on the QCOM and MTK models with mostly synchronous calls. A
 * capture is turned into features in buffer B0, stored to flash page 3, counted, and found by a
 * search over pages 0 to 10. A second capture in B1 is matched against page 3. After page 3 is
 * deleted, the same search returns -1. The only asynchronous step is the image upload, whose bytes
 * become a BMP file. A page number outside the library throws IllegalArgumentException.
 */
package com.rscja.deviceapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.rscja.MainLooper;
import com.rscja.TestDevice;
import com.rscja.deviceapi.FingerprintWithTLK1NC.BufferEnum;
import com.rscja.team.mtk.deviceapi.FingerprintWithTLK1NC_mtk;
import com.rscja.team.qcom.deviceapi.FingerprintWithTLK1NCImpl;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FingerprintWithTLK1NCTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private FingerprintWithTLK1NC open(String model) throws Exception {
        TestDevice.fresh(model, FingerprintWithTLK1NCImpl.class, "instance",
                FingerprintWithTLK1NC_mtk.class, "single", FingerprintWithTLK1NC.class, "single");
        return FingerprintWithTLK1NC.getInstance();
    }

    private void enrollSearchVerifyDeleteAndImage(FingerprintWithTLK1NC fp) throws Exception {
        assertTrue(fp.init());
        assertTrue(fp.fingerGETImage() > 0);
        assertTrue(fp.fingerStoreCharToBuffer(BufferEnum.B0));
        assertTrue(fp.fingerStoreCharToFlashPage(3));
        assertEquals(1, fp.fingerGETTemplateCount());
        // The search range 0 to 10 covers page 3, so the stored template's page comes back.
        assertEquals(3, fp.fingerSearchTemplate(BufferEnum.B0, 0, 10));

        assertTrue(fp.fingerGETImage() > 0);
        assertTrue(fp.fingerStoreCharToBuffer(BufferEnum.B1));
        // The second capture, in buffer B1, is matched against the template stored on page 3.
        assertTrue(fp.fingerPKTemplate(3, BufferEnum.B1));

        assertTrue(fp.fingerDELTemplatePageID(3));
        // With page 3 deleted no template matches, and the search reports -1.
        assertEquals(-1, fp.fingerSearchTemplate(BufferEnum.B1, 0, 10));

        // A local Outcome is used because the upload is the only callback in this test.
        MainLooper.Outcome upload = new MainLooper.Outcome();
        fp.startUPImage(new FingerprintWithTLK1NC.IUPImageCallback() {
            @Override
            public void onComplete(boolean result, byte[] imageBuffer, int captureCount) {
                upload.done(result, imageBuffer, null);
            }

            @Override
            public void progress(int value) {
            }

            @Override
            public void messageInfo(String text) {
            }
        });
        assertTrue(upload.await());
        byte[] image = (byte[]) upload.first;
        assertNotNull(image);
        File bmp = new File(tmp.getRoot(), "finger.bmp");
        assertTrue(fp.generateImg(image, bmp.getPath()));
        // The file holds 1078 bytes plus the image length rounded down to a multiple of 256; for
        // example, a 1000-byte image gives 1078 + 768 = 1846.
        assertEquals(1078 + image.length / 256 * 256, bmp.length());
        assertTrue(fp.free());
    }

    @Test
    public void qcom() throws Exception {
        enrollSearchVerifyDeleteAndImage(open(TestDevice.QCOM));
    }

    @Test
    public void mtk() throws Exception {
        enrollSearchVerifyDeleteAndImage(open(TestDevice.MTK));
    }

    /**
     * Page 128 throws before returning, so the assertFalse inside the test never runs; the
     * expected exception is the test.
     */
    @Test(expected = IllegalArgumentException.class)
    public void pageOutsideTheLibraryIsRefused() throws Exception {
        FingerprintWithTLK1NC fp = open(TestDevice.QCOM);
        fp.init();
        assertFalse(fp.fingerStoreCharToFlashPage(128));
    }
}
