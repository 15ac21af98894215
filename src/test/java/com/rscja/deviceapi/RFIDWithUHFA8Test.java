package com.rscja.deviceapi;

import static com.rscja.deviceapi.FixedReaderJob.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.rscja.RealSleepClock;
import com.rscja.TestDevice;
import com.rscja.deviceapi.entity.AntennaState;
import com.rscja.deviceapi.entity.GPIStateEntity;
import com.rscja.deviceapi.enums.AntennaEnum;
import com.rscja.deviceapi.interfaces.IUHF;
import com.rscja.team.qcom.deviceapi.DeviceAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleepClock.class)
public class RFIDWithUHFA8Test {

    // the sysfs node of the optocoupler inputs, as the device has it under its working directory
    private final File inputs = new File("sys/devices/platform/soc/soc:msmgpio_ctrl/optoc_status");
    private RFIDWithUHFA8 uhf;

    @Before
    public void setUp() throws Exception {
        TestDevice.model(TestDevice.QCOM);
        TestDevice.clearStatic(RFIDWithUHFA8.class, "single");
        uhf = RFIDWithUHFA8.getInstance();
        inputs.getParentFile().mkdirs();
    }

    @After
    public void tearDown() {
        uhf.free();
        for (File f = inputs; f != null; f = f.getParentFile()) {
            f.delete();
        }
    }

    @Test
    public void a8ReaderOnTheAndroidUart() throws Exception {
        assertTrue(uhf.init(RuntimeEnvironment.getApplication()));

        assertTrue(uhf.setANT(Arrays.asList(new AntennaState(AntennaEnum.ANT5, true),
                new AntennaState(AntennaEnum.ANT8, true))));
        List<AntennaState> ants = uhf.getANT();
        assertTrue(ants.get(4).isEnable() && ants.get(7).isEnable());
        assertFalse(ants.get(0).isEnable());
        assertTrue(uhf.setPower(25));
        assertEquals(25, uhf.getPower());

        Set<String> epcs = ConcurrentHashMap.newKeySet();
        uhf.setInventoryCallback(tag -> epcs.add(tag.getEPC()));
        assertTrue(uhf.startInventoryTag());
        await(() -> epcs.size() >= 2);
        assertTrue(uhf.stopInventory());

        assertTrue(uhf.writeData("00000000", IUHF.Bank_USER, 1, 1, "0042"));
        assertEquals("0042", uhf.readData("00000000", IUHF.Bank_USER, 1, 1));

        assertTrue(uhf.output4On());
        assertEquals(1, (int) DeviceAPI.getInstance().outputs.get("output4"));
        assertTrue(uhf.output4Off());
        assertEquals(0, (int) DeviceAPI.getInstance().outputs.get("output4"));

        Files.writeString(inputs.toPath(), "2\n");
        List<GPIStateEntity> states = uhf.inputStatus();
        assertEquals("GPI4", states.get(1).getGpiName());
        assertEquals(1, states.get(1).getGpiState());
        assertEquals(0, states.get(0).getGpiState());
    }
}
