/*
 * Runs WifiAPConfigModule and WifiAutoConnect against a local Appliance reached at the address in
 * the rallato.appliance system property. It checks the credentials connectAP sends, the wlan info
 * reply, the ESSID list event, and what happens when nothing listens at that address. Each test
 * starts its own appliance through hostWithAppliance, which records it so the @After method can
 * stop it. Host collects callback answers and calls to JavaScript for the assertions.
 */
package com.rallato;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.rallato.Module.RallaToModule.WifiAPConfigModule;
import com.rallato.Module.RallaToModule.WifiAutoConnect;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Map;

import appliance.Appliance;

@RunWith(RobolectricTestRunner.class)
public class ApplianceLinkTest {
    private Appliance appliance;

    /** The host, with the app pointed at an appliance that sees these networks. */
    private Host hostWithAppliance(String... essids) {
        // This device id is what the appliance reports; the essidList event carries it as did.
        appliance = new Appliance(Arrays.asList(essids), "RALLATO-0001");
        System.setProperty("rallato.appliance", appliance.start());
        // The Host, and with it the modules, is created only after the property points at this
        // appliance.
        return new Host();
    }

    @After
    public void stopAppliance() {
        // Null when a test, such as the failure test, never starts an appliance.
        if (appliance != null) {
            appliance.stop();
        }
    }

    @Test
    public void connectApHandsTheFourFieldsToTheAppliance() throws InterruptedException {
        WifiAutoConnect wifi = hostWithAppliance("Home").module("WifiAutoConnect");
        // a password that is longer in UTF-8 bytes than in characters
        wifi.connectAP("Home", "pässwörd", "user-1", "RALLATO-0001");
        // Credentials arrive asynchronously, so the test checks up to 50 times at 100 ms, about
        // five seconds, before asserting.
        for (int wait = 0; wait < 50 && appliance.getCredentials().isEmpty(); wait++) {
            Thread.sleep(100);
        }
        // The order is user id, device id, ESSID, password, while connectAP took ESSID, password,
        // user id, device id.
        assertEquals(Arrays.asList("user-1", "RALLATO-0001", "Home", "pässwörd"), appliance.getCredentials());
    }

    @Test
    public void wlanInfoAnswersTheReplysFirstNineBytesAndErrorWhileOneWaits() throws InterruptedException {
        Host host = hostWithAppliance("Home");
        WifiAPConfigModule apConfig = host.module("WifiAPConfig");
        // The second call comes while the first still waits for its reply, so it is answered
        // first, with "error". The first call then gets the reply's first nine bytes.
        apConfig.getWlanInfo(host.callback(), host.callback());
        apConfig.getWlanInfo(host.callback(), host.callback());
        assertEquals("error", host.answer());
        assertEquals(Arrays.asList(-69, -69, 0, 4, 0, 4, -118, 0, 0), host.answer());
    }

    @Test
    public void essidListEventCarriesTheNamesDecodedAndTheDeviceId() throws InterruptedException {
        Host host = hostWithAppliance("Home", "客厅");
        WifiAPConfigModule apConfig = host.module("WifiAPConfig");
        apConfig.getEssidList();
        // Index 1 because element 0 is the event name, as the initwebsoket assertion below shows.
        Map<?, ?> list = (Map<?, ?>) host.event("essidList", 5000)[1];
        assertEquals(Arrays.asList("Home", "客厅"), list.get("essid"));
        assertEquals("RALLATO-0001", list.get("did"));
        // After the list, the link reports itself up with initwebsoket true.
        assertArrayEquals(new Object[]{"initwebsoket", true}, host.event("initwebsoket", 6000));
    }

    @Test
    public void applianceThatSeesNoNetworkMakesNoEvent() throws InterruptedException {
        // An appliance that sees no ESSIDs at all.
        Host host = hostWithAppliance();
        WifiAPConfigModule apConfig = host.module("WifiAPConfig");
        apConfig.getEssidList();
        // No essidList event within three seconds counts as none.
        assertNull(host.event("essidList", 3000));
    }

    @Test
    public void linkReportsFailureAfterItsRetriesToTheEventAndTheErrorCallback() throws IOException, InterruptedException {
        // Binding port 0 and closing at once gives a local port with nothing listening, so
        // connecting there is refused.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty("rallato.appliance", "127.0.0.1:" + closed.getLocalPort());
        Host host = new Host();
        WifiAPConfigModule apConfig = host.module("WifiAPConfig");
        apConfig.getWlanInfo(host.callback(), host.callback());
        // The 20-second wait leaves room for the link's retries before it gives up.
        assertArrayEquals(new Object[]{"initwebsoket", false}, host.event("initwebsoket", 20000));
        // The callback then answers 0.
        assertEquals(0, host.answer());
    }
}
