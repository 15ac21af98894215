/*
 * Runs the FIPS fingerprint API on both the QCOM and MTK models: enroll, identify, template
 * capture and verify, delete, image grab and ID set. It also checks that bad arguments are
 * refused. Each start call is asynchronous: open registers every callback to record its outcome in
 * the one shared Outcome, and last.await() returns the result flag, with the first value in
 * last.first. The steps must stay one start followed by one await, since each await reads whatever
 * the latest callback stored.
 */
package com.rscja.deviceapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.rscja.MainLooper;
import com.rscja.TestDevice;
import com.rscja.team.mtk.deviceapi.FingerprintWithFIPS_mtk;
import com.rscja.team.qcom.deviceapi.QcomFingerprintWithFIPS;
import com.rscja.utility.StringUtility;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FingerprintWithFIPSTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * All five callbacks write here, each storing its result flag and up to two values, so an
     * operation must be awaited before the next one starts.
     */
    private final MainLooper.Outcome last = new MainLooper.Outcome();

    private FingerprintWithFIPS open(String model) {
        // Three class and field-name pairs are passed, one per implementation and one for the
        // facade, so getInstance below is resolved for the model given.
        TestDevice.fresh(model, QcomFingerprintWithFIPS.class, "INSTANCE", FingerprintWithFIPS_mtk.class, "single",
                FingerprintWithFIPS.class, "single");
        FingerprintWithFIPS fp = FingerprintWithFIPS.getInstance();
        fp.setEnrollCallBack(new FingerprintWithFIPS.EnrollCallBack() {
            public void messageInfo(String msg) {
            }

            public void onComplete(boolean result, byte[] template, int fingerId, int code) {
                // fingerId goes first so the enroll step can read it back from last.first.
                last.done(result, fingerId, template);
            }
        });
        fp.setIdentificationCallBack(new FingerprintWithFIPS.IdentificationCallBack() {
            public void messageInfo(String msg) {
            }

            public void onComplete(boolean result, int fingerId, int code) {
                // fingerId goes first; with an empty library it is the -3 asserted after
                // deleteAllFingers.
                last.done(result, fingerId, code);
            }
        });
        fp.setPtCaptureCallBack(new FingerprintWithFIPS.PtCaptureCallBack() {
            public void messageInfo(String msg) {
            }

            public void onComplete(boolean result, byte[] template, int code) {
                last.done(result, template, code);
            }
        });
        fp.setTemplateVerifyCallBack(new FingerprintWithFIPS.TemplateVerifyCallBack() {
            public void messageInfo(String msg) {
            }

            public void onComplete(boolean result, int code) {
                // The code is stored as the first value and the second is left null.
                last.done(result, code, null);
            }
        });
        fp.setGrabCallBack(new FingerprintWithFIPS.GRABCallBack() {
            public void messageInfo(String msg) {
            }

            public void progress(int progress) {
            }

            public void onComplete(boolean result, byte[] image, int code) {
                last.done(result, image, code);
            }
        });
        return fp;
    }

    private void enrollIdentifyVerifyDeleteGrab(FingerprintWithFIPS fp) throws Exception {
        assertTrue(fp.init());
        fp.startEnroll();
        assertTrue(last.await());
        // Outcome holds its values as Object, hence the Integer cast.
        int fingerId = (Integer) last.first;
        assertEquals(1, fp.getFingersCount());
        fp.startIdentification();
        assertTrue(last.await());
        assertEquals(fingerId, last.first);

        fp.startPtCapture();
        assertTrue(last.await());
        byte[] template = (byte[]) last.first;
        // The captured bytes are turned into chars with bytesTochars before being verified against
        // the library.
        fp.startTemplateVerify(StringUtility.bytesTochars(template, template.length));
        assertTrue(last.await());

        assertEquals(0, fp.deleteAllFingers());
        assertEquals(0, fp.getFingersCount());
        fp.startIdentification();
        assertFalse(last.await());
        // After deleteAllFingers identification fails, and the fingerId reported through the
        // callback is -3.
        assertEquals(-3, last.first);

        fp.startGRAB();
        assertTrue(last.await());
        byte[] image = (byte[]) last.first;
        assertNotNull(image);
        File bmp = new File(tmp.getRoot(), "finger.bmp");
        assertTrue(fp.generateImg(image, bmp.getPath()));
        // The BMP file is 1078 bytes longer than the raw image; for example, a 1000-byte image
        // gives a 2078-byte file.
        assertEquals(1078 + image.length, bmp.length());

        // A hex ID is accepted and read back unchanged; the non-hex "xyz" in the test below is
        // refused.
        assertTrue(fp.setID("0A0B"));
        assertEquals("0A0B", fp.getID());
        assertTrue(fp.free());
    }

    @Test
    public void qcom() throws Exception {
        enrollIdentifyVerifyDeleteGrab(open(TestDevice.QCOM));
    }

    @Test
    public void mtk() throws Exception {
        enrollIdentifyVerifyDeleteGrab(open(TestDevice.MTK));
    }

    @Test
    public void badArgumentsAreRefused() {
        FingerprintWithFIPS fp = open(TestDevice.QCOM);
        fp.init();
        assertFalse(fp.setID("xyz"));
        // An empty image makes generateImg return false instead of writing a file.
        assertFalse(fp.generateImg(new byte[0], tmp.getRoot().getPath() + "/x.bmp"));
        try {
            // A null template throws IllegalArgumentException rather than returning false, so
            // reaching the next line fails the test.
            fp.storeFinger(null);
            throw new AssertionError("a null template must be refused");
        } catch (IllegalArgumentException expected) {
        }
    }
}
