package com.rscja.deviceapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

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

    /** What the last callback reported: [0] done, [1] result, then its values. */
    private final Object[] last = new Object[4];

    private void done(boolean result, Object a, Object b) {
        last[1] = result;
        last[2] = a;
        last[3] = b;
        last[0] = true;
    }

    /** Waits for the callback of the operation just started, and for its worker to end. */
    private boolean await() throws InterruptedException {
        MainLooper.runUntil(() -> last[0] != null);
        last[0] = null;
        Thread.sleep(100);
        return (Boolean) last[1];
    }

    private FingerprintWithFIPS open(String model) {
        TestDevice.model(model);
        TestDevice.clearStatic(com.rscja.team.qcom.deviceapi.DeviceAPI.class, "instance");
        TestDevice.clearStatic(com.rscja.team.mtk.deviceapi.DeviceAPI.class, "instance");
        TestDevice.clearStatic(QcomFingerprintWithFIPS.class, "INSTANCE");
        TestDevice.clearStatic(FingerprintWithFIPS_mtk.class, "single");
        TestDevice.clearStatic(FingerprintWithFIPS.class, "single");
        FingerprintWithFIPS fp = FingerprintWithFIPS.getInstance();
        fp.setEnrollCallBack(new FingerprintWithFIPS.EnrollCallBack() {
            public void messageInfo(String msg) {
            }

            public void onComplete(boolean result, byte[] template, int fingerId, int code) {
                done(result, fingerId, template);
            }
        });
        fp.setIdentificationCallBack(new FingerprintWithFIPS.IdentificationCallBack() {
            public void messageInfo(String msg) {
            }

            public void onComplete(boolean result, int fingerId, int code) {
                done(result, fingerId, code);
            }
        });
        fp.setPtCaptureCallBack(new FingerprintWithFIPS.PtCaptureCallBack() {
            public void messageInfo(String msg) {
            }

            public void onComplete(boolean result, byte[] template, int code) {
                done(result, template, code);
            }
        });
        fp.setTemplateVerifyCallBack(new FingerprintWithFIPS.TemplateVerifyCallBack() {
            public void messageInfo(String msg) {
            }

            public void onComplete(boolean result, int code) {
                done(result, code, null);
            }
        });
        fp.setGrabCallBack(new FingerprintWithFIPS.GRABCallBack() {
            public void messageInfo(String msg) {
            }

            public void progress(int progress) {
            }

            public void onComplete(boolean result, byte[] image, int code) {
                done(result, image, code);
            }
        });
        return fp;
    }

    private void enrollIdentifyVerifyDeleteGrab(FingerprintWithFIPS fp) throws Exception {
        assertTrue(fp.init());
        fp.startEnroll();
        assertTrue(await());
        int fingerId = (Integer) last[2];
        assertEquals(1, fp.getFingersCount());
        fp.startIdentification();
        assertTrue(await());
        assertEquals(fingerId, last[2]);

        fp.startPtCapture();
        assertTrue(await());
        byte[] template = (byte[]) last[2];
        fp.startTemplateVerify(StringUtility.bytesTochars(template, template.length));
        assertTrue(await());

        assertEquals(0, fp.deleteAllFingers());
        assertEquals(0, fp.getFingersCount());
        fp.startIdentification();
        assertFalse(await());
        assertEquals(-3, last[2]);

        fp.startGRAB();
        assertTrue(await());
        byte[] image = (byte[]) last[2];
        assertNotNull(image);
        File bmp = new File(tmp.getRoot(), "finger.bmp");
        assertTrue(fp.generateImg(image, bmp.getPath()));
        assertEquals(1078 + image.length, bmp.length());

        assertTrue(fp.setID("0A0B"));
        assertEquals("0A0B", fp.getID());
        assertTrue(fp.free());
    }

    @Test
    public void qcom() throws Exception {
        enrollIdentifyVerifyDeleteGrab(open(""));
    }

    @Test
    public void mtk() throws Exception {
        enrollIdentifyVerifyDeleteGrab(open("mtk.6765.c72"));
    }

    @Test
    public void badArgumentsAreRefused() {
        FingerprintWithFIPS fp = open("");
        fp.init();
        assertFalse(fp.setID("xyz"));
        assertFalse(fp.generateImg(new byte[0], tmp.getRoot().getPath() + "/x.bmp"));
        try {
            fp.storeFinger(null);
            throw new AssertionError("a null template must be refused");
        } catch (IllegalArgumentException expected) {
        }
    }
}
