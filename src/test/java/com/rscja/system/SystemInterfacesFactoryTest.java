/*
 * Checks the ISystemInterfaces implementation chosen for a QCOM or an MTK model. Each switch is
 * set, its backing store (a system property, or a System or Secure setting) is checked, its getter
 * is read back, and the broadcast or service start that informs the rest of the system is
 * inspected. system must set the model before the factory is asked, because the same calls behave
 * differently for the two platforms. sent returns every broadcast the test application has sent,
 * oldest first.
 */
package com.rscja.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemProperties;
import android.provider.Settings;

import com.rscja.TestDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SystemInterfacesFactoryTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The model is set before getSystemInterfaces; asking first would give the implementation for
     * whatever model was set before.
     */
    private ISystemInterfaces system(String cwModel) {
        TestDevice.model(cwModel);
        return SystemInterfacesFactory.getInstance().getSystemInterfaces(app);
    }

    private List<Intent> sent() {
        return shadowOf(app).getBroadcastIntents();
    }

    @Test
    public void qcomSwitchesReadBackAndTellTheSystem() throws Exception {
        ISystemInterfaces system = system(TestDevice.QCOM);
        assertTrue(system.setEnableCamera(false));
        // The property is inverted from the argument: disabling the camera stores "1".
        assertEquals("1", SystemProperties.get("persist.sys.camera"));
        assertFalse(system.isEnableCamera());
        assertTrue(system.setEnableScreensho(true));
        assertTrue(system.isEnableScreensho());

        assertTrue(system.setEnableHomeKey(false));
        // On QCOM the home key state lives in the System setting pwm_home, as 0 for off. The
        // change is also broadcast to com.android.systemui, and that is the first broadcast of the
        // test.
        assertEquals(0, Settings.System.getInt(app.getContentResolver(), "pwm_home"));
        assertFalse(system.isEnableHomeKey());
        assertEquals("com.chengwei.SHOW_NAVIGATION_BUTTON", sent().get(0).getAction());
        assertEquals("com.android.systemui", sent().get(0).getPackage());

        system.setSystemTime(1700000000000L);
        // The time in milliseconds goes unchanged into the "time" extra of the newest broadcast.
        Intent time = sent().get(sent().size() - 1);
        assertEquals("android.settings.Cw.CHANGETIME", time.getAction());
        assertEquals(1700000000000L, time.getLongExtra("time", 0));

        system.silentInstall("/sdcard/a.apk");
        // On QCOM a silent install starts a service with the file in "path". The MTK test below
        // instead broadcasts it to com.rscja.reboot under "package".
        Intent install = shadowOf(app).getNextStartedService();
        assertEquals("com.rscja.android.install", install.getAction());
        assertEquals("/sdcard/a.apk", install.getStringExtra("path"));
    }

    @Test
    public void mtkSwitchesReadBackAndTellTheSystem() throws Exception {
        ISystemInterfaces system = system(TestDevice.MTK);
        // getSN returns null until the Global setting "Serial" exists.
        assertNull(system.getSN());
        Settings.Global.putString(app.getContentResolver(), "Serial", "SN123");
        assertEquals("SN123", system.getSN());

        assertTrue(system.setEnableBackKey(false));
        // On MTK the back key state is kept in Secure settings, whereas QCOM keeps the home key in
        // System settings.
        assertEquals(0, Settings.Secure.getInt(app.getContentResolver(), "pwm_back"));
        assertFalse(system.isEnableBackKey());
        Intent nav = sent().get(0);
        assertEquals("android.intent.action.NavBar_DISABLED", nav.getAction());
        assertEquals("back", nav.getStringExtra("type"));

        assertTrue(system.setEnableBlueth(false));
        assertFalse(system.isEnableBlueth());

        system.silentInstall("/sdcard/a.apk");
        Intent install = sent().get(sent().size() - 1);
        assertEquals("com.rscja.action.SILENTINSTALL", install.getAction());
        assertEquals("/sdcard/a.apk", install.getStringExtra("package"));
        assertEquals("com.rscja.reboot", install.getPackage());
    }

    @Test
    public void emptyCursorContentIsNotSent() {
        ISystemInterfaces system = system(TestDevice.QCOM);
        // Empty and null content both send nothing; only "abc" is sent, in the "data" extra.
        system.sendContentToCursor("");
        system.sendContentToCursor(null);
        assertTrue(sent().isEmpty());
        system.sendContentToCursor("abc");
        assertEquals("abc", sent().get(0).getStringExtra("data"));
    }

    @Test
    public void whiteListIsOnlyReadInWhiteListMode() {
        ISystemInterfaces system = system(TestDevice.QCOM);
        // Outside white-list mode the list is null. With persist.sys.whiteapp at "1" it is an
        // empty list, because no apps were added.
        assertNull(system.getAppWhiteList());
        SystemProperties.set("persist.sys.whiteapp", "1");
        assertTrue(system.getAppWhiteList().isEmpty());
    }
}
