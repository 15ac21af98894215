package com.rscja.deviceapi;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.rscja.TestDevice;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.interfaces.IUHF;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The README's example, as an app calls the UHF reader on a QCOM handheld. */
@RunWith(RobolectricTestRunner.class)
public class ReadmeExampleTest {

    /** A fresh QCOM handheld: no reader or device state left by other tests. */
    @Before
    public void freshDevice() {
        TestDevice.fresh(TestDevice.QCOM);
    }

    @Test
    public void example() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String user = null;

        RFIDWithUHFUART uhf = RFIDWithUHFUART.getInstance();
        if (uhf.init(context)) {
            uhf.setPower(30);
            UHFTAGInfo tag = uhf.inventorySingleTag();
            if (tag != null) {
                System.out.println("EPC " + tag.getEPC() + ", RSSI " + tag.getRssi());
                user = uhf.readData("00000000", IUHF.Bank_USER, 0, 2);
                System.out.println("USER " + user);
            }
            uhf.free();
        }

        assertEquals("00000000", user);
    }
}
