/*
 * Tests UHFTamperAlarmAPI on a QCOM device. In EPC-and-tamper-alarm mode, both a single inventory
 * and a continuous one drained through readTagFromBuffer report each tag's alarm word in its user
 * field. After setEPCMode the user field is null again. A second test checks that getInstance
 * throws ConfigurationException on an MTK device.
 */
package com.rscja.custom;

import static com.rscja.TestDevice.EPC1;
import static com.rscja.TestDevice.EPC3;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.rscja.MainLooper;
import com.rscja.TestDevice;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.exception.ConfigurationException;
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
        TestDevice.fresh(TestDevice.QCOM, UHFTamperAlarmAPI.class, "instance", UhfTamperAlarmReader.class, "instance");
        UHFTamperAlarmAPI api = UHFTamperAlarmAPI.getInstance();
        assertTrue(api.init(RuntimeEnvironment.getApplication()));
        assertTrue(api.setEPCAndTamperAlarmMode());

        UHFTAGInfo single = api.inventorySingleTag();
        assertEquals(EPC1, single.getEPC());
        // The alarm word travels in the user field; the EPC1 tag reports 0000.
        assertEquals("0000", single.getUser());
        // The antenna comes as the text 1, not a number.
        assertEquals("1", single.getAnt());

        Map<String, String> alarms = new HashMap<>();
        assertTrue(api.startInventoryTag());
        // Polls the buffer until three different EPCs have been seen. The map keeps only the
        // latest alarm word of each tag.
        MainLooper.runUntil(() -> {
            UHFTAGInfo tag = api.readTagFromBuffer();
            if (tag != null) {
                alarms.put(tag.getEPC(), tag.getUser());
            }
            return alarms.size() == 3;
        });
        api.stopInventory();
        // The EPC3 tag is the one with alarm word 0001, and the EPC1 tag stays 0000 in the
        // continuous read as well.
        assertEquals("0001", alarms.get(EPC3));
        assertEquals("0000", alarms.get(EPC1));

        // back in EPC mode the reads are plain ones
        assertTrue(api.setEPCMode());
        UHFTAGInfo plain = api.inventorySingleTag();
        assertEquals(EPC1, plain.getEPC());
        // Outside the alarm mode nothing is put into the user field.
        assertNull(plain.getUser());
        // The parser gives null for this two-char input.
        assertNull(api.ParseEPCAndTamperAlarm(new char[]{0, 0}));
        api.free();
    }

    @Test
    public void aDeviceOfAnotherTeamGetsNoInstance() {
        // only the QCOM team has the tamper-alarm reader
        TestDevice.fresh(TestDevice.MTK, UHFTamperAlarmAPI.class, "instance", UHFTamperAlarmAPI.class, "delegate");
        // getInstance throws for MTK instead of handing out an instance.
        assertThrows(ConfigurationException.class, UHFTamperAlarmAPI::getInstance);
    }
}
