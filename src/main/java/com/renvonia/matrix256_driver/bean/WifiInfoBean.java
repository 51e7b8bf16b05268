package com.renvonia.matrix256_driver.bean;

import java.io.Serializable;

/**
 * One device found on the Wi-Fi subnet, read from a line of `ip neigh`, such as
 * "192.168.1.7 dev wlan0 lladdr 11:22:33:44:55:66 REACHABLE".
 */
public class WifiInfoBean implements Serializable {
    private String ip = "";
    private String mac = "";

    public WifiInfoBean(String neighLine) {
        String[] parts = neighLine.trim().split("\\s+");
        if (parts.length > 0) {
            ip = parts[0];
        }
        for (int i = 0; i + 1 < parts.length; i++) {
            if ("lladdr".equals(parts[i])) {
                mac = parts[i + 1];
            }
        }
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getMac() {
        return mac;
    }
}
