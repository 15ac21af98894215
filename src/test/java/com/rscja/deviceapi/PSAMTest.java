/*
 * Resets a PSAM card and exchanges APDUs on both Qualcomm and MTK models, checking the hex replies
 * and the cases that return null.
 */
package com.rscja.deviceapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.rscja.TestDevice;
import com.rscja.team.mtk.deviceapi.MtkPSAM;
import com.rscja.team.qcom.deviceapi.QcomPSAM;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PSAMTest {

    private PSAM open(String model) {
        TestDevice.fresh(model, QcomPSAM.class, "instance", MtkPSAM.class, "instance", PSAM.class, "single");
        return PSAM.getInstance();
    }

    private void resetAndSendApdu(PSAM psam) {
        // Before init no command can run, so executeCmd gives null.
        assertNull(psam.executeCmd("0084000008", "1"));
        assertTrue(psam.init());
        assertTrue(psam.isPowerOn());
        String challenge = psam.executeCmd("0084000008", "1");
        // 0084000008 asks for 8 bytes, which is 16 hex characters, followed by the 4-character
        // status word, for 20 in all.
        assertEquals(16 + 4, challenge.length());
        assertTrue(challenge.endsWith("9000"));
        assertEquals("9000", psam.executeCmd("00A4040000", "1"));
        // With "2" as the second argument, the same command gives null.
        assertNull(psam.executeCmd("0084000008", "2"));
        // A command of 9 hex characters cannot form whole bytes, so it gives null.
        assertNull(psam.executeCmd("008400000", "1"));
        assertTrue(psam.free());
    }

    @Test
    public void qcom() {
        resetAndSendApdu(open(TestDevice.QCOM));
    }

    @Test
    public void mtk() {
        resetAndSendApdu(open(TestDevice.MTK));
    }
}
