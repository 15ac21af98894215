package com.rscja.custom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.rscja.TestDevice;
import com.rscja.deviceapi.entity.AntennaState;
import com.rscja.deviceapi.enums.AntennaEnum;
import com.rscja.stubs.reader.UrxReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UHFSFForUrxNetworkTest {
    /**
     * JUnit builds a new test instance for each method, so every test gets its own stub and API.
     */
    private final UrxReader reader = new UrxReader();
    private final UHFSFForUrxNetwork uhf = new UHFSFForUrxNetwork();

    @Before
    public void setUp() throws Exception {
        TestDevice.model(TestDevice.QCOM);
        assertTrue(uhf.init("127.0.0.1", reader.listenTcp(0)));
    }

    @After
    public void tearDown() {
        uhf.free();
        reader.close();
    }

    @Test
    public void checksTheAntennasOneAfterAnother() {
        // tags stand at antennas 1, 2 and 4; antennas 1 and 3 are on before the check
        assertTrue(uhf.setANT(Arrays.asList(new AntennaState(AntennaEnum.ANT1, true),
                new AntennaState(AntennaEnum.ANT2, false), new AntennaState(AntennaEnum.ANT3, true),
                new AntennaState(AntennaEnum.ANT4, false))));
        // Returns one entry per antenna in order, ANT1 to ANT4. Antenna 3 holds no tag and still
        // gets an entry with count 0.
        List<UHFSFForUrxNetwork.AntInfo> result = uhf.checkAntStatus(200, 4);
        assertEquals(4, result.size());
        assertEquals("ANT1", result.get(0).getAnt());
        assertEquals("ANT4", result.get(3).getAnt());
        // each pass sees the tags of its own antenna alone
        assertArrayEquals(new int[]{1, 1, 0, 1}, result.stream().mapToInt(UHFSFForUrxNetwork.AntInfo::getCount).toArray());
        // The stub's first tag is seen at ANT1 and its third at ANT4, so each tag is reported only
        // by the antenna it stands at.
        assertEquals(reader.tags.get(0).epcHex(), result.get(0).getUhftagInfo().get(0).getEPC());
        assertEquals(reader.tags.get(2).epcHex(), result.get(3).getUhftagInfo().get(0).getEPC());

        // the antennas are as they were before
        List<AntennaState> ants = uhf.getANT();
        // Antennas 2 and 4 were read during the check, yet they are off again, so the check puts
        // back the earlier state.
        assertTrue(ants.get(0).isEnable() && ants.get(2).isEnable());
        assertTrue(!ants.get(1).isEnable() && !ants.get(3).isEnable());
    }
}
