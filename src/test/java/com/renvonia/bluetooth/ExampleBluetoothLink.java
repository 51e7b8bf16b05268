package com.renvonia.bluetooth;

import android.app.Activity;

import com.renvonia.bluetooth.interfaces.IBluetoothListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Example of a caller's link: an SPP device whose address starts with 20 or 98, reached within
 * 10 s; what it sends is kept line by line and as raw bytes.
 */
public class ExampleBluetoothLink extends BluetoothLink {
    public final List<String> lines = new ArrayList<>();
    public final List<byte[]> chunks = new ArrayList<>();

    public ExampleBluetoothLink(Activity activity, IBluetoothListener listener) {
        setContext(activity);
        setActivity(activity);
        setUuid("00001101-0000-1000-8000-00805F9B34FB");
        setConnectTimeout(10000);
        setAddrFilter("20,98");
        setBluetoothListener(listener);
    }

    @Override
    protected void parseRecvData(String data) {
        lines.add(data);
    }

    @Override
    protected void parseRecvData(byte[] data) {
        chunks.add(data);
    }

    @Override
    protected void stopDataProcess() {
        unRegBtReceiver();
    }

    /** Reads one line the device sent, then whatever bytes follow it. */
    @Override
    protected void revDataProcess() {
        try {
            String line = readDataLine();
            if (line != null && !line.isEmpty()) {
                parseRecvData(line);
            }
            byte[] bytes = readDataBuff();
            if (bytes != null) {
                parseRecvData(bytes);
            }
        } catch (IOException e) {
            closeDevice(false);
        }
    }
}
