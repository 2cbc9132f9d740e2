/*
 * Robolectric tests of MainActivity: the bridge loads the local page with the LocalNetwork plugin,
 * getStatus reports transports and addresses from the shadow connectivity manager, and
 * openWifiSettings starts the Wi-Fi settings screen. Each test gets a fresh activity from
 * Launch.start, builds its networks with the network helper, then calls the plugin through
 * Launch.call.
 */
package ru.quavavik.founderdiary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.provider.Settings;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * JUnit creates a new instance for each test, so every test starts its own activity and its
     * own network state.
     */
    private final MainActivity activity = Launch.start();
    private final ShadowConnectivityManager networks = shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE));

    {
        // Clearing the shadow's preset networks leaves only the ones a test adds; this initializer
        // runs after both fields above are set.
        networks.clearAllNetworks();
    }

    /** A network with a transport (none when negative) and link addresses "ip/prefix". */
    private void network(int id, int transport, String... addresses) {
        Network network = ShadowNetwork.newInstance(id);
        // Registered with no NetworkInfo; capabilities and link properties are attached separately
        // below, so either can be left out to model an incomplete network.
        networks.addNetwork(network, null);
        if (transport >= 0) {
            NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
            shadowOf(capabilities).addTransportType(transport);
            networks.setNetworkCapabilities(network, capabilities);
        }
        if (addresses.length > 0) {
            LinkProperties properties = new LinkProperties();
            for (String address : addresses) {
                properties.addLinkAddress(new LinkAddress(address));
            }
            networks.setLinkProperties(network, properties);
        }
    }

    private String status() throws Exception {
        // Double quotes become single quotes so the expected JSON can be written as plain Java
        // strings.
        return Launch.call(activity, "getStatus").getJSONObject("data").toString().replace('"', '\'');
    }

    @Test
    public void startsTheBridgeOnTheLocalPageWithLocalNetwork() throws Exception {
        WebView webView = activity.getBridge().getWebView();
        assertEquals("https://localhost", shadowOf(webView).getLastLoadedUrl());
        assertNotNull(activity.getBridge().getPlugin("LocalNetwork"));
        // A main-frame GET for the site root, handed to the bridge's WebViewClient to get back the
        // page it serves.
        WebResourceRequest page = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("https://localhost/"); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
        String html = new String(shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, page).getData().readAllBytes());
        assertTrue(html.contains("<title>Founder Diary</title>"));
    }

    @Test
    public void getStatusListsOnlyLocalIpv4AddressesAndPassesOverIncompleteNetworks() throws Exception {
        network(1, NetworkCapabilities.TRANSPORT_WIFI, "192.168.1.23/24", "fe80::1/64", "127.0.0.1/8");
        network(2, -1, "192.168.7.7/24");
        network(3, NetworkCapabilities.TRANSPORT_WIFI);
        assertEquals("{'wifi':true,'ethernet':false,'cellular':false,"
                + "'addresses':[{'address':'192.168.1.23','prefixLength':24}]}", status());
    }

    @Test
    public void getStatusFlagsEachTransportAndSkipsCellularAddresses() throws Exception {
        // With no networks, every flag is false and the address list is empty.
        assertEquals("{'wifi':false,'ethernet':false,'cellular':false,'addresses':[]}", status());

        network(1, NetworkCapabilities.TRANSPORT_CELLULAR, "100.64.0.9/10");
        network(2, NetworkCapabilities.TRANSPORT_ETHERNET, "10.0.0.5/8");
        assertEquals("{'wifi':false,'ethernet':true,'cellular':true,"
                + "'addresses':[{'address':'10.0.0.5','prefixLength':8}]}", status());
    }

    @Test
    public void openWifiSettingsStartsTheSettingsInANewTask() throws Exception {
        assertTrue(Launch.call(activity, "openWifiSettings").getBoolean("success"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, started.getAction());
        // Comparing the whole flags value requires NEW_TASK and no other flag.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());
    }
}
