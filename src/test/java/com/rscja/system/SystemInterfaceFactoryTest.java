/*
 * Checks that the managers from SystemInterfaceFactory turn each call into a broadcast with action
 * cdm.intent.action.CDM_API whose "data" extra holds the command text. Bad arguments must be
 * refused with IllegalArgumentException before anything is sent. freshManagers clears every cached
 * manager before each test, so broadcasts go through the current test application. commands
 * collects the "data" of all broadcasts in the order they were sent.
 */
package com.rscja.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.rscja.TestDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SystemInterfaceFactoryTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SystemInterfaceFactory factory = SystemInterfaceFactory.getInstance();

    @Before
    public void freshManagers() {
        // each manager keeps the Context of its first caller
        TestDevice.clearStatic(AppManageImpl.class, "getInstance");
        TestDevice.clearStatic(KeyMappingManageImpl.class, "getInstance");
        TestDevice.clearStatic(DeviceManageImpl.class, "getInstance");
        TestDevice.clearStatic(DisplayConfigurationImpl.class, "getInstance");
        TestDevice.clearStatic(ClockConfigurationImpl.class, "getInstance");
    }

    /** The commands the device management service got, in order. */
    private List<String> commands() {
        List<String> out = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            // The assertion sits inside the loop, so any broadcast with another action fails the
            // test instead of being skipped.
            assertEquals("cdm.intent.action.CDM_API", intent.getAction());
            out.add(intent.getStringExtra("data"));
        }
        return out;
    }

    @Test
    public void managersSendTheirCommands() {
        // Each call fetches its manager from the factory again. The expected list shows string
        // arguments quoted with single quotes, and numbers and booleans written bare, in call
        // order.
        factory.getClockConfiguration(app).setDate("20240102.030405");
        factory.getClockConfiguration(app).setAutoTime(false);
        factory.getKeyMappingManage(app).sendKeyCode("293", "66");
        factory.getDisplayConfiguration(app).setScreenTimeout(30000);
        factory.getAppManage(app).enableDisableApp("com.example.app", false);
        factory.getDeviceManage(app).setVolume(3, 15);
        assertEquals(Arrays.asList("setDate('20240102.030405')", "setAutoTime(false)",
                "kmSendKeyCode('293','66')", "setScreenTimeout(30000)",
                "enableDisableApp('com.example.app',false)", "setVolume(3,15)"), commands());
    }

    @Test
    public void keyMappedToAnActivityCarriesItsSetFields() {
        ApkInfo apk = new ApkInfo();
        apk.setPackageName("com.example.app");
        apk.setAction("android.intent.action.VIEW");
        apk.setExtras(Arrays.asList(new ApkInfo.Extras("k", "v", 1), new ApkInfo.Extras("n", "2", 2)));
        KeyMappingManage keys = factory.getKeyMappingManage(app);
        keys.startActivity("293", apk);
        // A null ApkInfo must throw and send nothing, so only the first startActivity shows up in
        // the list.
        try {
            keys.startActivity("293", null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        // Only the fields that were set appear (package, action, extras), and each extra carries
        // its zero-based position as i.
        assertEquals(Arrays.asList("kmStartActivity('293',{package:'com.example.app',"
                + "action:'android.intent.action.VIEW',extras:[{i:0,key:'k',value:'v',type:1},"
                + "{i:1,key:'n',value:'2',type:2}]})"), commands());
    }

    @Test
    public void volumeOutsideItsStreamRangeIsRefused() {
        DeviceManage device = factory.getDeviceManage(app);
        try {
            // Stream 1 with volume 0 throws.
            device.setVolume(1, 0);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        // Neither call below throws, yet only setVolume(0,0) is expected in the list, so
        // setVolume(4, 5) sends nothing.
        device.setVolume(4, 5);
        device.setVolume(0, 0);
        assertEquals(Arrays.asList("setVolume(0,0)"), commands());
    }

    @Test
    public void nullContextSendsNothing() {
        // With a null Context the call does nothing and does not throw.
        factory.getClockConfiguration(null).setTime("010203");
        assertTrue(commands().isEmpty());
    }
}
