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
public class RFIDWithUHFA8NetWorkTest {

    private final UhfFixedReader reader = new UhfFixedReader();
    private RFIDWithUHFA8NetWork uhf;

    @Before
    public void setUp() throws Exception {
        TestDevice.model(TestDevice.QCOM);
        uhf = new RFIDWithUHFA8NetWork();
        uhf.setIPAndPort("127.0.0.1", reader.listenTcp(0));
    }

    @After
    public void tearDown() {
        uhf.free();
        reader.close();
    }

    @Test
    public void a8ReaderOverTcp() throws Exception {
        FixedReaderJob.run(uhf, reader, uhf::output4On, uhf::output4Off, 0x11, uhf::inputStatus);
    }

    @Test
    public void portWithNoReaderFails() {
        reader.close();
        assertFalse(uhf.init(RuntimeEnvironment.getApplication()));
    }
}
