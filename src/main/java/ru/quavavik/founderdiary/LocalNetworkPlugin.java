package ru.quavavik.founderdiary;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.provider.Settings;

import com.getcapacitor.JSArray;
import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.net.Inet4Address;

@CapacitorPlugin(name = "LocalNetwork")
public class LocalNetworkPlugin extends Plugin {

    @PluginMethod
    public void getStatus(PluginCall call) {
        ConnectivityManager manager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean wifi = false;
        boolean ethernet = false;
        boolean cellular = false;
        JSArray addresses = new JSArray();

        // Without a ConnectivityManager the call still resolves, with all flags false and an empty
        // address list.
        if (manager != null) {
            for (Network network : manager.getAllNetworks()) {
                NetworkCapabilities capabilities = manager.getNetworkCapabilities(network);
                if (capabilities == null) {
                    continue;
                }
                boolean currentWifi = capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
                boolean currentEthernet = capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
                boolean currentCellular = capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
                // Flags are merged across every network before the local filter, so cellular can
                // be true while contributing no addresses.
                wifi = wifi || currentWifi;
                ethernet = ethernet || currentEthernet;
                cellular = cellular || currentCellular;

                // Only local (Wi-Fi / Ethernet) networks report their addresses
                if (!currentWifi && !currentEthernet) {
                    continue;
                }

                LinkProperties properties = manager.getLinkProperties(network);
                if (properties == null) {
                    continue;
                }

                for (LinkAddress linkAddress : properties.getLinkAddresses()) {
                    // Only IPv4 addresses are kept; IPv6 and loopback entries are dropped, so a
                    // network may add none.
                    if (!(linkAddress.getAddress() instanceof Inet4Address) || linkAddress.getAddress().isLoopbackAddress()) {
                        continue;
                    }

                    JSObject addressObject = new JSObject();
                    addressObject.put("address", linkAddress.getAddress().getHostAddress());
                    addressObject.put("prefixLength", linkAddress.getPrefixLength());
                    addresses.put(addressObject);
                }
            }
        }

        JSObject response = new JSObject();
        response.put("wifi", wifi);
        response.put("ethernet", ethernet);
        response.put("cellular", cellular);
        response.put("addresses", addresses);
        call.resolve(response);
    }

    @PluginMethod
    public void openWifiSettings(PluginCall call) {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        // Required when the context is not an Activity; launching without a task flag would throw.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
        // Resolves as soon as settings open, not when the user returns.
        call.resolve();
    }
}
