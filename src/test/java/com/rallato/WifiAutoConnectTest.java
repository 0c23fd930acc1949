/*
 * Exercises WifiAutoConnect against Robolectric's Wi-Fi, connectivity and location shadows. It
 * covers the Wi-Fi and GPS checks, scan results as phone ESSIDs, joining the appliance's open
 * network, and joining a router with a WPA password. saved finds a configuration the module added,
 * and joined sets the connection info the phone reports. The connection tests first let the module
 * save a network, then report the phone as joined to it, and expect a connectminij or
 * connectRouter call to JavaScript.
 */
package com.rallato;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.rallato.Module.RallaToModule.WifiAutoConnect;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WifiAutoConnectTest {
    private final Host host = new Host();
    private final WifiAutoConnect wifi = host.module("WifiAutoConnect");
    private final WifiManager wifiManager = (WifiManager) host.context.getSystemService(Context.WIFI_SERVICE);
    private final ShadowWifiManager phoneWifi = shadowOf(wifiManager);

    /**
     * Every test starts with the phone reporting a connected Wi-Fi network.
     */
    @Before
    public void wifiIsConnected() {
        shadowOf((ConnectivityManager) host.context.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
                ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** What the phone reports once it has joined that network with that address. */
    private void joined(String ssid, String address, int networkId) throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setInetAddress(InetAddress.getByName(address));
        shadowOf(info).setNetworkId(networkId);
        phoneWifi.setConnectionInfo(info);
    }

    private WifiConfiguration saved(String ssid) {
        for (WifiConfiguration config : wifiManager.getConfiguredNetworks()) {
            // Saved SSIDs are wrapped in double quotes, as WifiConfiguration stores them.
            if (config.SSID.equals("\"" + ssid + "\"")) {
                return config;
            }
        }
        throw new AssertionError(ssid + " is not saved");
    }

    @Test
    public void wifiTestTellsWhetherWifiIsOn() throws InterruptedException {
        wifi.wifiTest(host.callback());
        // Wi-Fi starts enabled, so the first answer is success.
        assertEquals("success", host.answer());
        wifiManager.setWifiEnabled(false);
        wifi.wifiTest(host.callback());
        assertEquals("wificlose", host.answer());
    }

    @Test
    public void gpsTestTellsWhetherGpsIsOn() throws InterruptedException {
        LocationManager location = (LocationManager) host.context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        wifi.gpsTest(host.callback());
        assertEquals(true, host.answer());
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        wifi.gpsTest(host.callback());
        assertEquals(false, host.answer());
    }

    @Test
    public void phoneEssidsAreTheLastScansSsids() throws InterruptedException {
        phoneWifi.setScanResults(Arrays.asList(ShadowScanResult.newInstance("Home", "aa:01", "[WPA2]", -40, 2412),
                ShadowScanResult.newInstance("rallato-0001", "aa:02", "", -50, 2437)));
        wifi.refreshWifiList();
        wifi.getPhoneEssids(host.callback());
        assertEquals(Arrays.asList("Home", "rallato-0001"), host.answer());
    }

    @Test
    public void connectAutoFirstJoinsTheAppliancesOpenNetwork() throws Exception {
        wifi.connectAutoFirst("rallato-0001");
        WifiConfiguration config = saved("rallato-0001");
        // The appliance network is saved as open, with key management NONE.
        assertTrue(config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
        // Reporting the phone on that network by its id leads the module to send connectminij true
        // within five seconds.
        joined("rallato-0001", "192.168.11.2", config.networkId);
        assertArrayEquals(new Object[]{"connectminij", true}, host.event("connectminij", 5000));
    }

    @Test
    public void connectAutoFirstAsksAgainWhileThePhoneIsOnAnotherNetwork() throws Exception {
        wifi.connectAutoFirst("rallato-0001");
        int applianceNetwork = saved("rallato-0001").networkId;
        // -1 matches no saved configuration, so the phone counts as being on another network.
        joined("Home", "10.0.0.5", -1);
        // Within two seconds the module has asked again to join the appliance network, so the
        // connection info reports that network's id once more.
        Thread.sleep(2000);
        assertEquals(applianceNetwork, wifiManager.getConnectionInfo().getNetworkId());
        // A 10 ms wait only checks that no connectminij is queued yet.
        assertEquals(null, host.event("connectminij", 10));
        joined("rallato-0001", "192.168.11.2", applianceNetwork);
        assertArrayEquals(new Object[]{"connectminij", true}, host.event("connectminij", 5000));
    }

    @Test
    public void connectAutoFirstCalledAgainLeavesOnlyTheNewCheckRunning() throws Exception {
        wifi.connectAutoFirst("rallato-0001");
        // Calling twice must stop the first check, so exactly one connectminij arrives and none
        // follows in the next 3.5 seconds.
        wifi.connectAutoFirst("rallato-0001");
        joined("rallato-0001", "192.168.11.2", saved("rallato-0001").networkId);
        assertArrayEquals(new Object[]{"connectminij", true}, host.event("connectminij", 5000));
        assertEquals(null, host.event("connectminij", 3500));
    }

    @Test
    public void connectRouterJoinsTheRoutersWpaNetwork() throws Exception {
        wifi.connectRouter("Home", "p4ssword");
        WifiConfiguration config = saved("Home");
        // preSharedKey holds the password in double quotes.
        assertEquals("\"p4ssword\"", config.preSharedKey);
        assertTrue(config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));
        // The router network uses WPA-PSK only, not open access.
        assertFalse(config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
        joined("Home", "10.0.0.5", config.networkId);
        // Once the phone has joined with an address, the module answers connectRouter with ipOK.
        assertArrayEquals(new Object[]{"connectRouter", "ipOK"}, host.event("connectRouter", 5000));
    }
}
