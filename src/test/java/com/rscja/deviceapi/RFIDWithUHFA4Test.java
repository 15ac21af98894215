/*
 * Drives an A4 reader on the device's own UART on a Qualcomm model. Output 1 is checked through
 * the shared job, output 3 through the DeviceAPI outputs map, and the inputs through the
 * optocoupler value set by the rule. Input changes reach both inputStatus and the GPI callback,
 * which is read by pumping the main looper. A second test repeats the callback check with debug
 * logging on.
 */
package com.rscja.deviceapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.rscja.MainLooper;
import com.rscja.TestDevice;
import com.rscja.deviceapi.entity.GPIStateEntity;
import com.rscja.deviceapi.enums.AntennaEnum;
import com.rscja.team.qcom.deviceapi.DeviceAPI;
import com.rscja.team.qcom.utility.LogUtility_qcom;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class RFIDWithUHFA4Test {

    /**
     * The rule sets the optocoupler input value that inputStatus and the GPI callback report.
     */
    @Rule
    public final FixedReaderJob.OptocouplerInputs inputs = new FixedReaderJob.OptocouplerInputs();
    private RFIDWithUHFA4 uhf;

    @After
    public void tearDown() {
        uhf.free();
    }

    @Test
    public void a4ReaderOnTheAndroidUart() throws Exception {
        TestDevice.fresh(TestDevice.QCOM, RFIDWithUHFA4.class, "single");
        uhf = RFIDWithUHFA4.getInstance();
        // output 1 is the relay driven by the A8 output-3 line
        FixedReaderJob.runOnDeviceUart(uhf, AntennaEnum.ANT1, AntennaEnum.ANT2, uhf::output1On, uhf::output1Off, "output3");
        // output 3 is the optocoupler 3
        uhf.output3On();
        // After output3Off the optocoupler3 entry in the qcom DeviceAPI outputs map is 0.
        uhf.output3Off();
        assertEquals(0, (int) DeviceAPI.getInstance().outputs.get("optocoupler3"));

        // Value 2 sets bit 1, so the second input, index 1, reads 1.
        inputs.set(2);
        assertEquals(1, uhf.inputStatus().get(1).getGpiState());
        List<List<GPIStateEntity>> gpi = new CopyOnWriteArrayList<>();
        uhf.setGPIStateCallback(gpi::add);
        // Callback reports arrive on the main looper, so it is pumped until the first list
        // appears.
        MainLooper.runUntil(() -> !gpi.isEmpty());
        inputs.set(1);
        // Value 1 sets bit 0, and the test waits for a report whose first input reads 1.
        MainLooper.runUntil(() -> gpi.get(gpi.size() - 1).get(0).getGpiState() == 1);
    }

    @Test
    public void inputsAreReportedWithDebugLoggingOn() throws Exception {
        TestDevice.fresh(TestDevice.QCOM, RFIDWithUHFA4.class, "single");
        uhf = RFIDWithUHFA4.getInstance();
        LogUtility_qcom.setDebug(true);
        try {
            assertTrue(uhf.init(RuntimeEnvironment.getApplication()));
            inputs.set(2);
            List<List<GPIStateEntity>> gpi = new CopyOnWriteArrayList<>();
            uhf.setGPIStateCallback(gpi::add);
            MainLooper.runUntil(() -> !gpi.isEmpty());
            assertEquals(1, gpi.get(0).get(1).getGpiState());
        } finally {
            // Debug logging is switched off in finally so that a failed assertion does not leave
            // it on for later tests.
            LogUtility_qcom.setDebug(false);
        }
    }
}
