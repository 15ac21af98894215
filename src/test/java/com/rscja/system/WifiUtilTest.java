/*
 * Drives WifiUtil's static helpers against Robolectric's shadow WifiManager. Enabling and
 * disabling are checked both through WifiUtil's results and through the manager's own state. The
 * connected network comes from a WifiInfo placed on the shadow. getConnectionSSID reports a name
 * only once the supplicant state is COMPLETED.
 */
package com.rscja.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class WifiUtilTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);

    @Test
    public void wifiIsSwitchedAndItsConnectionRead() {
        // Wi-Fi is switched off first, so enableWifi has a real change to make.
        wifi.setWifiEnabled(false);
        assertTrue(WifiUtil.enableWifi(app));
        assertTrue(WifiUtil.isWifiEnabled(app));
        assertTrue(wifi.isWifiEnabled());

        WifiInfo info = ShadowWifiInfo.newInstance();
        // The SSID is set with the surrounding quotes Android reports, and the expected value is
        // the WIFI_SSID_2_4G constant.
        shadowOf(info).setSSID("\"AA_2.4G\"");
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(wifi).setConnectionInfo(info);
        assertEquals(WifiUtil.WIFI_SSID_2_4G, WifiUtil.getConnectionSSID(app));
        // connecting to a given network is not offered: the call reports false
        assertFalse(WifiUtil.connectWifi(WifiUtil.WIFI_SSID_5G, WifiUtil.WIFI_SSID_5G_PWD, app));

        // Both disableWifi's result and the manager's state are checked.
        assertTrue(WifiUtil.disableWifi(app));
        assertFalse(wifi.isWifiEnabled());
    }

    @Test
    public void ssidIsOnlyReadOnceTheConnectionIsComplete() {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("\"AA_5GB\"");
        shadowOf(info).setSupplicantState(SupplicantState.ASSOCIATING);
        shadowOf(wifi).setConnectionInfo(info);
        // In the ASSOCIATING state no SSID is reported, even though one is set.
        assertNull(WifiUtil.getConnectionSSID(app));
    }
}
