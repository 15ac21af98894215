package com.rscja.deviceapi;

import static org.junit.Assert.assertFalse;

import com.rscja.RealSleepClock;
import com.rscja.TestDevice;
import com.rscja.stubs.reader.UhfFixedReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleepClock.class)
public class RFIDWithUHFA4NetWorkTest {

    private final UhfFixedReader reader = new UhfFixedReader();
    private RFIDWithUHFA4NetWork uhf;

    @Before
    public void setUp() throws Exception {
        TestDevice.model(TestDevice.QCOM);
        uhf = new RFIDWithUHFA4NetWork();
        uhf.setIPAndPort("127.0.0.1", reader.listenTcp(0));
    }

    @After
    public void tearDown() {
        uhf.free();
        reader.close();
    }

    @Test
    public void a4ReaderOverTcp() throws Exception {
        FixedReaderJob.run(uhf, reader, uhf::output2On, uhf::output2Off, 0x0F, uhf::inputStatus);
    }

    @Test
    public void portWithNoReaderFails() {
        reader.close();
        assertFalse(uhf.init(RuntimeEnvironment.getApplication()));
    }
}
