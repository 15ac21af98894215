/*
 * Drives an A8 reader on the device's own UART on a Qualcomm model. The shared job uses antennas 5
 * and 8 and output 4. The second input is then mapped to the name GPI4.
 */
package com.rscja.deviceapi;

import static org.junit.Assert.assertEquals;

import com.rscja.TestDevice;
import com.rscja.deviceapi.entity.GPIStateEntity;
import com.rscja.deviceapi.enums.AntennaEnum;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RFIDWithUHFA8Test {

    @Rule
    public final FixedReaderJob.OptocouplerInputs inputs = new FixedReaderJob.OptocouplerInputs();
    private RFIDWithUHFA8 uhf;

    @After
    public void tearDown() {
        uhf.free();
    }

    @Test
    public void a8ReaderOnTheAndroidUart() throws Exception {
        TestDevice.fresh(TestDevice.QCOM, RFIDWithUHFA8.class, "single");
        uhf = RFIDWithUHFA8.getInstance();
        // ANT5 and ANT8 are the antennas the job uses, and output 4 is checked through the output4
        // line.
        FixedReaderJob.runOnDeviceUart(uhf, AntennaEnum.ANT5, AntennaEnum.ANT8, uhf::output4On, uhf::output4Off, "output4");

        // bit 1 of the node is the second input, GPI4
        inputs.set(2);
        List<GPIStateEntity> states = uhf.inputStatus();
        assertEquals("GPI4", states.get(1).getGpiName());
        assertEquals(1, states.get(1).getGpiState());
        // With only bit 1 set, the first input stays 0.
        assertEquals(0, states.get(0).getGpiState());
    }
}
