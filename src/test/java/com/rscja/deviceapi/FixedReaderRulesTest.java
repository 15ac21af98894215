package com.rscja.deviceapi;

import static com.rscja.MainLooper.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.rscja.TestDevice;
import com.rscja.deviceapi.entity.GPIStateEntity;
import com.rscja.deviceapi.entity.GPOEntity;
import com.rscja.deviceapi.enums.AntennaEnum;
import com.rscja.stubs.reader.UhfFixedReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The rules the fixed-reader jobs rest on, over the A4 network reader. */
@RunWith(RobolectricTestRunner.class)
public class FixedReaderRulesTest {

    private final UhfFixedReader reader = new UhfFixedReader();
    private RFIDWithUHFA4NetWork uhf;

    @Before
    public void setUp() throws Exception {
        TestDevice.model("");
        uhf = new RFIDWithUHFA4NetWork();
        uhf.setIPAndPort("127.0.0.1", reader.listenTcp(0));
        assertTrue(uhf.init(RuntimeEnvironment.getApplication()));
    }

    @After
    public void tearDown() {
        uhf.free();
        reader.close();
    }

    @Test
    public void powerIsClampedAndAnEmptyAntennaListRefused() {
        assertTrue(uhf.setAntennaPower(AntennaEnum.ANT3, 40));
        assertEquals(30, uhf.getAntennaPower(AntennaEnum.ANT3));
        assertTrue(uhf.setAntennaPower(AntennaEnum.ANT3, 0));
        assertEquals(1, uhf.getAntennaPower(AntennaEnum.ANT3));
        assertFalse(uhf.setANT(new ArrayList<>()));
    }

    @Test
    public void outputsNotNamedStayAsTheyWere() {
        assertTrue(uhf.output4On());
        uhf.outputOnAndOff(Arrays.asList(new GPOEntity("GPO1", 1), new GPOEntity("WiegandData1", 1)));
        assertEquals(1, (int) reader.outputs.get(0x0E));
        assertEquals(1, (int) reader.outputs.get(0x13));
        assertEquals(1, (int) reader.outputs.get(0x11));
        assertNull(reader.outputs.get(0x0F));
    }

    @Test
    public void inputsAreReportedOnlyWhenTheyChange() throws Exception {
        List<List<GPIStateEntity>> gpi = new CopyOnWriteArrayList<>();
        uhf.setGPIStateCallback(gpi::add);
        reader.setInput(3, 1);
        // the first report is passed on whole (an answer to the periodic input query may come first)
        runUntil(() -> !gpi.isEmpty() && gpi.get(gpi.size() - 1).get(2).getGpiState() == 1);
        gpi.clear();
        // the same state again, as in the answers to the periodic input query, then a change:
        // reports come in order, so only the change may reach the callback
        reader.setInput(3, 1);
        reader.setInput(3, 0);
        runUntil(() -> !gpi.isEmpty());
        assertEquals(0, gpi.get(0).get(2).getGpiState());
        assertEquals(1, gpi.size());
    }
}
