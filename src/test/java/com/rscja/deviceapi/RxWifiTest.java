/*
 * Checks the Wi-Fi settings of an Rx reader reached over the network. setUp connects the shared
 * RFIDWithUHFRxNetwork instance to a UrxReader stub on a local TCP port and takes its RxWifi, and
 * tearDown disconnects it before closing the stub. Setters are followed by getters, so each value
 * makes a round trip through the stub. Other tests check which inputs are refused and that DHCP
 * needs no addresses.
 */
package com.rscja.deviceapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.rscja.TestDevice;
import com.rscja.deviceapi.entity.ReaderIP;
import com.rscja.stubs.reader.UrxReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Rx reader's Wi-Fi settings, over its network link. */
@RunWith(RobolectricTestRunner.class)
public class RxWifiTest {
    private final UrxReader reader = new UrxReader();
    /**
     * getInstance returns a shared instance, so tearDown must disconnect it before the next test
     * connects again.
     */
    private final RFIDWithUHFRxNetwork uhf = RFIDWithUHFRxNetwork.getInstance();
    private RxWifi wifi;

    @Before
    public void setUp() throws Exception {
        TestDevice.model(TestDevice.QCOM);
        assertTrue(uhf.connect("127.0.0.1", reader.listenTcp(0)));
        wifi = uhf.getRxWifi();
    }

    @After
    public void tearDown() {
        uhf.disconnect();
        reader.close();
    }

    @Test
    public void wifiSettingsReadBack() {
        assertTrue(wifi.setWifiMode(2));
        assertEquals(2, wifi.getWifiMode());
        assertTrue(wifi.setSsidAndPassword("lab-net", "s3cret!"));
        RxWifi.SSIDAndPasswordInfo info = wifi.getSsidAndPassword();
        assertEquals("lab-net", info.getSsid());
        assertEquals("s3cret!", info.getPassword());
        assertTrue(wifi.setReaderPort(8899));
        assertEquals(8899, wifi.getReaderPort());

        ReaderIP ip = new ReaderIP();
        ip.setIp("10.1.1.5").setGateway("10.1.1.1").setSubnetMask("255.255.0.0").setDns1("1.1.1.1");
        assertTrue(wifi.setReaderIP(ip));
        ReaderIP got = wifi.getReaderIP();
        assertEquals("10.1.1.5", got.getIp());
        assertEquals("10.1.1.1", got.getGateway());
        assertEquals("255.255.0.0", got.getSubnetMask());
        assertEquals("1.1.1.1", got.getDns1());
        // A ReaderIP given explicit addresses reads back with DHCP off.
        assertFalse(got.isDHCP());
    }

    @Test
    public void badValuesAreRefused() {
        // Mode 2 is accepted above, while mode 3 throws; an empty SSID also throws rather than
        // returning false.
        assertThrows(IllegalArgumentException.class, () -> wifi.setWifiMode(3));
        assertThrows(IllegalArgumentException.class, () -> wifi.setSsidAndPassword("", "x"));
        // the network link does not scan for Wi-Fi networks
        assertFalse(wifi.getWifiList(list -> { }));
        // An RxWifi built with null returns false instead of throwing.
        assertFalse(new RxWifi(null).setWifiMode(1));
    }

    @Test
    public void dhcpNeedsNoAddresses() {
        // Only the DHCP flag is set, with no IP, gateway, mask or DNS, and the flag still reads
        // back true.
        assertTrue(wifi.setReaderIP(new ReaderIP().setDHCP(true)));
        assertTrue(wifi.getReaderIP().isDHCP());
    }
}
