package com.renvonia.bluetooth.data;

/**
 * The Bluetooth device being connected or connected: its name and address.
 */
public class BlueToothDeviceInfo {
    private String name = "";
    private String addr = "";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }
}
