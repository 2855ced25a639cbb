/*
 * Finds an IPv4 address in two stages and returns the first one found. First it reads the link
 * addresses of the active network through ConnectivityManager. If there is no context or no
 * address was found, it scans every network interface that is up and not loopback. When both
 * stages find nothing, it returns "".
 */
package com.belbera.livestreaming.rtm.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;

/**
 * Finds the device's IPv4 address on the network it uses, to send along with an order.
 */
public class GetIpAddressOfNetwork {

    private final Context context;

    public GetIpAddressOfNetwork(Context context) {
        this.context = context;
    }

    /**
     * The address of the active network, else of the first interface that is up and not loopback;
     * "" when the device has none.
     */
    public String getIpAddress() {
        // A null context skips straight to the interface scan.
        if (context != null) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetwork is null when there is no connection; then no link properties are
            // read and the scan below runs.
            LinkProperties link = manager == null || manager.getActiveNetwork() == null
                    ? null : manager.getLinkProperties(manager.getActiveNetwork());
            if (link != null) {
                for (LinkAddress address : link.getLinkAddresses()) {
                    // IPv6 and loopback entries are skipped. The first remaining IPv4 address, in
                    // the order the link lists them, is returned.
                    if (address.getAddress() instanceof Inet4Address && !address.getAddress().isLoopbackAddress())
                        return address.getAddress().getHostAddress();
                }
            }
        }
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            // getNetworkInterfaces may return null, which is treated as an empty list.
            for (NetworkInterface networkInterface : interfaces == null
                    ? Collections.<NetworkInterface>emptyList() : Collections.list(interfaces)) {
                if (!networkInterface.isUp() || networkInterface.isLoopback())
                    continue;
                // When several interfaces are up, the order of the enumeration decides which
                // address is returned.
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address instanceof Inet4Address)
                        return address.getHostAddress();
                }
            }
        } catch (SocketException e) {
            // no interfaces to read
        }
        return "";
    }
}
