/*
 * Checks dotted IPv4 text and finds the phone's Wi-Fi IPv4 address by walking the network
 * interfaces.
 */
package com.renvonia.matrix256_driver.utils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.regex.Pattern;

public class NetUtil {

    private static final Pattern IPV4 =
            Pattern.compile("((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");

    public static boolean isIp(String text) {
        return text != null && IPV4.matcher(text).matches();
    }

    /**
     * The IPv4 address of the Wi-Fi interface (wlan*), or "" when there is none. Only this
     * interface: the IP dialog scans its /24 for boards.
     */
    public static String getIpAddressString() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Skips interfaces that are down or whose name does not start with wlan; the first
                // non-loopback IPv4 address found in enumeration order wins.
                if (!nif.getName().startsWith("wlan") || !nif.isUp()) {
                    continue;
                }
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
