package com.rscja.custom;

import static com.rscja.custom.CustomDevice.EPC1;
import static com.rscja.custom.CustomDevice.EPC3;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.team.qcom.custom.UhfTamperAlarmReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UHFTamperAlarmAPITest {

    @Test
    public void reportsTheTamperAlarmWithTheEpc() throws Exception {
        CustomDevice.fresh(CustomDevice.QCOM, UHFTamperAlarmAPI.class, "instance", UhfTamperAlarmReader.class, "instance");
        UHFTamperAlarmAPI api = UHFTamperAlarmAPI.getInstance();
        assertTrue(api.init(RuntimeEnvironment.getApplication()));
        assertTrue(api.setEPCAndTamperAlarmMode());

        UHFTAGInfo single = api.inventorySingleTag();
        assertEquals(EPC1, single.getEPC());
        assertEquals("0000", single.getUser());
        assertEquals("1", single.getAnt());

        Map<String, String> alarms = new HashMap<>();
        assertTrue(api.startInventoryTag());
        long end = System.currentTimeMillis() + 2000;
        while (alarms.size() < 3 && System.currentTimeMillis() < end) {
            UHFTAGInfo tag = api.readTagFromBuffer();
            if (tag == null) {
                Thread.sleep(10);
            } else {
                alarms.put(tag.getEPC(), tag.getUser());
            }
        }
        api.stopInventory();
        assertEquals("0001", alarms.get(EPC3));
        assertEquals("0000", alarms.get(EPC1));

        // back in EPC mode the reads are plain ones
        assertTrue(api.setEPCMode());
        UHFTAGInfo plain = api.inventorySingleTag();
        assertEquals(EPC1, plain.getEPC());
        assertNull(plain.getUser());
        assertNull(api.ParseEPCAndTamperAlarm(new char[]{0, 0}));
        api.free();
    }
}
