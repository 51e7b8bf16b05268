/*
 * Callbacks a Bluetooth link makes to its owner across discovery and a connection's life; every
 * connection event carries the device's name and address, except disConn.
 */
package com.renvonia.bluetooth.interfaces;

import com.renvonia.bluetooth.data.BlueToothDeviceInfo;

/**
 * What a BluetoothLink reports to its caller.
 */
public interface IBluetoothListener {
    void onDiscovery();

    void overDiscovery();

    void onConn(BlueToothDeviceInfo info);

    void reConnect(BlueToothDeviceInfo info);

    void connSuccess(BlueToothDeviceInfo info);

    void connFailed(BlueToothDeviceInfo info);

    void connectTimeout(BlueToothDeviceInfo info);

    void disConn();
}
