/*
 * Runs the Morpho fingerprint API on both the QCOM and MTK models. The steps are enroll under an
 * id and a name, identify, capture and verify a template, erase the base, and grab a WSQ file.
 * Each callback records its result in one shared Outcome, and every start call is followed by
 * last.await(), whose values last.first and last.second the assertions read. The other tests check
 * how bad arguments are reported: a failed callback, an exception, or false. They also check that
 * the security level can be set on both models.
 */
package com.rscja.deviceapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.rscja.MainLooper;
import com.rscja.TestDevice;
import com.rscja.team.mtk.deviceapi.FingerprintWithMorpho_mtk;
import com.rscja.team.qcom.deviceapi.QcomFingerprint;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FingerprintWithMorphoTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * All five callbacks write here, so each start must be awaited before the next one begins.
     */
    private final MainLooper.Outcome last = new MainLooper.Outcome();

    private FingerprintWithMorpho open(String model) throws Exception {
        TestDevice.fresh(model, QcomFingerprint.class, "instance", FingerprintWithMorpho_mtk.class, "single",
                FingerprintWithMorpho.class, "single");
        FingerprintWithMorpho fp = FingerprintWithMorpho.getInstance();
        fp.setPtEnrollCallBack(new FingerprintWithMorpho.EnrollCallBack() {
            public void messageInfo(String msg, int status) {
            }

            public void onComplete(boolean result, int code) {
                last.done(result, code, null);
            }
        });
        fp.setIdentificationCallBack(new FingerprintWithMorpho.IdentificationCallBack() {
            public void messageInfo(String msg, int status) {
            }

            public void onComplete(boolean result, int id, String name, int code) {
                // The id and the name are stored as first and second, matching the 5 and "ann"
                // given to startEnroll.
                last.done(result, id, name);
            }
        });
        fp.setPtCaptureCallBack(new FingerprintWithMorpho.PtCaptureCallBack() {
            public void messageInfo(String msg, int status) {
            }

            public void onComplete(boolean result, byte[] template, int code) {
                // The captured template is stored as first so it can be fed back to
                // startTemplateVerify.
                last.done(result, template, null);
            }
        });
        fp.setTemplateVerifyCallBack(new FingerprintWithMorpho.TemplateVerifyCallBack() {
            public void messageInfo(String msg, int status) {
            }

            public void onComplete(boolean result, int code) {
                last.done(result, code, null);
            }
        });
        fp.setGrabCallBack(new FingerprintWithMorpho.GrabCallBack() {
            public void messageInfo(String msg, int status) {
            }

            public void onComplete(boolean result, int code) {
                last.done(result, code, null);
            }
        });
        return fp;
    }

    private void enrollIdentifyVerifyEraseGrab(FingerprintWithMorpho fp) throws Exception {
        assertTrue(fp.init());
        // The id 5 and the name "ann" are what the identification below must return.
        fp.startEnroll(5, "ann");
        assertTrue(last.await());
        fp.startIdentification();
        assertTrue(last.await());
        assertEquals(5, last.first);
        assertEquals("ann", last.second);

        fp.startPtCapture(false);
        assertTrue(last.await());
        byte[] template = (byte[]) last.first;
        assertNotNull(template);
        fp.startTemplateVerify(template, 0);
        assertTrue(last.await());
        // A three-byte template does not match, so the callback reports false.
        fp.startTemplateVerify(new byte[]{1, 2, 3}, 0);
        assertFalse(last.await());

        assertTrue(fp.morphoEraseAllBase());
        fp.startIdentification();
        // Once the base is erased, the earlier enrolled finger is no longer identified.
        assertFalse(last.await());

        // The directory and the file name are passed separately, and the WSQ file is written under
        // that directory.
        fp.startGrab(tmp.getRoot().getPath(), "finger.wsq");
        assertTrue(last.await());
        assertTrue(new File(tmp.getRoot(), "finger.wsq").length() > 0);
        assertTrue(fp.free());
    }

    @Test
    public void qcom() throws Exception {
        enrollIdentifyVerifyEraseGrab(open(TestDevice.QCOM));
    }

    @Test
    public void mtk() throws Exception {
        enrollIdentifyVerifyEraseGrab(open(TestDevice.MTK));
    }

    @Test
    public void badArgumentsAreReported() throws Exception {
        FingerprintWithMorpho fp = open(TestDevice.QCOM);
        fp.init();
        // A negative id is not thrown; it comes back as a failed enroll callback.
        fp.startEnroll(-1, "ann");
        assertFalse(last.await());
        // The result of this call is never awaited; the test only needs it not to throw.
        fp.startTemplateVerify(new byte[4], 1);
        try {
            // Any extension other than wsq throws IllegalArgumentException, so reaching the next
            // line fails the test.
            fp.startGrab(tmp.getRoot().getPath(), "finger.bmp");
            throw new AssertionError("a grab must be saved as wsq");
        } catch (IllegalArgumentException expected) {
        }
        // A timeout of 3 is refused and 5 is accepted.
        assertFalse(fp.setTimeOut(3));
        assertTrue(fp.setTimeOut(5));
    }

    @Test
    public void securityLevelIsSetOnAValidLevel() throws Exception {
        FingerprintWithMorpho fp = open(TestDevice.MTK);
        assertTrue(fp.init());
        assertTrue(fp.setMorphoSecurityLevel(2));
        // Calling open again in the same test switches to the QCOM model, so the same call is
        // checked on both implementations.
        fp = open(TestDevice.QCOM);
        assertTrue(fp.init());
        assertTrue(fp.setMorphoSecurityLevel(2));
    }
}
