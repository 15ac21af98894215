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
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleepClock.class)
public class RFIDWithUHFA4Test {

    // the sysfs node of the optocoupler inputs, as the device has it under its working directory
    private final File inputs = new File("sys/devices/platform/soc/soc:msmgpio_ctrl/optoc_status");
    private RFIDWithUHFA4 uhf;

    @Before
    public void setUp() throws Exception {
        TestDevice.model(TestDevice.QCOM);
        TestDevice.clearStatic(RFIDWithUHFA4.class, "single");
        uhf = RFIDWithUHFA4.getInstance();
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
    public void a4ReaderOnTheAndroidUart() throws Exception {
        assertTrue(uhf.init(RuntimeEnvironment.getApplication()));

        assertTrue(uhf.setANT(Arrays.asList(new AntennaState(AntennaEnum.ANT1, true),
                new AntennaState(AntennaEnum.ANT2, true))));
        List<AntennaState> ants = uhf.getANT();
        assertTrue(ants.get(0).isEnable() && ants.get(1).isEnable());
        assertFalse(ants.get(2).isEnable());
        assertTrue(uhf.setPower(21));
        assertEquals(21, uhf.getPower());

        Set<String> epcs = ConcurrentHashMap.newKeySet();
        uhf.setInventoryCallback(tag -> epcs.add(tag.getEPC()));
        assertTrue(uhf.startInventoryTag());
        await(() -> epcs.size() >= 2);
        assertTrue(uhf.stopInventory());

        assertTrue(uhf.writeData("00000000", IUHF.Bank_USER, 0, 2, "CAFE0BAD"));
        assertEquals("CAFE0BAD", uhf.readData("00000000", IUHF.Bank_USER, 0, 2));

        // output 1 is the relay driven by the A8 output-3 line, output 3 the optocoupler 3
        assertTrue(uhf.output1On());
        assertEquals(1, (int) DeviceAPI.getInstance().outputs.get("output3"));
        assertTrue(uhf.output3On());
        assertTrue(uhf.output3Off());
        assertEquals(0, (int) DeviceAPI.getInstance().outputs.get("optocoupler3"));

        Files.writeString(inputs.toPath(), "2\n");
        assertEquals(1, uhf.inputStatus().get(1).getGpiState());
        List<List<GPIStateEntity>> gpi = new CopyOnWriteArrayList<>();
        uhf.setGPIStateCallback(gpi::add);
        await(() -> !gpi.isEmpty());
        Files.writeString(inputs.toPath(), "1\n");
        await(() -> gpi.get(gpi.size() - 1).get(0).getGpiState() == 1);
    }
}
