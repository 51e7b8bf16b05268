/*
 * Robolectric tests that drive ExampleBluetoothLink through simulated broadcasts and shadowed
 * sockets, checking the listener callbacks recorded in events. The first test covers search,
 * filtering, connecting, sending, receiving, an unrelated disconnect, a second connection and
 * Bluetooth switching off. The second checks that a connection which cannot open ends in a timeout
 * and empties the device list, with list changes reported on the main thread.
 */
package com.renvonia.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.location.LocationManager;
import android.os.Looper;

import com.renvonia.bluetooth.data.BlueToothDeviceInfo;
import com.renvonia.bluetooth.interfaces.IBluetoothListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class BluetoothLinkTest {
    /**
     * Each listener method appends a short tag, with the address or name where a test checks it,
     * in arrival order.
     */
    private final List<String> events = new ArrayList<>();
    private Activity activity;
    private BluetoothAdapter adapter;
    private ExampleBluetoothLink link;

    @Before
    public void setUp() {
        // Grants the runtime Bluetooth permissions and switches on both the adapter and the GPS
        // provider before each test, so a location provider counts as on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        link = new ExampleBluetoothLink(activity, new IBluetoothListener() {
            public void onDiscovery() { events.add("discovery"); }
            public void overDiscovery() { events.add("over"); }
            public void onConn(BlueToothDeviceInfo info) { events.add("conn " + info.getAddr()); }
            public void reConnect(BlueToothDeviceInfo info) { events.add("reconnect"); }
            public void connSuccess(BlueToothDeviceInfo info) { events.add("success " + info.getName()); }
            public void connFailed(BlueToothDeviceInfo info) { events.add("failed"); }
            public void connectTimeout(BlueToothDeviceInfo info) { events.add("timeout"); }
            public void disConn() { events.add("disconnected"); }
        });
    }

    private void found(String name, String address) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        ((ShadowBluetoothDevice) shadowOf(device)).setName(name);
        // Idling the main looper afterwards delivers the broadcast to registered receivers before
        // the caller asserts.
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void waitFor(String event) throws InterruptedException {
        // Polls for up to 10 s, idling the main looper on each pass so work posted there can run;
        // on failure the message lists every event seen.
        long end = System.currentTimeMillis() + 10000;
        while (!events.contains(event) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(events.toString(), events.contains(event));
    }

    @Test
    public void searchFiltersConnectsSendsAndReads() throws Exception {
        assertTrue(link.enableBlueTooth());
        link.searchBlueTooth();
        assertEquals("discovery", events.get(0));
        // The "Other" device is expected to be filtered out, and "Board" listed as its name, a
        // newline, then its address.
        found("Other", "AA:11:22:33:44:55");
        found("Board", "20:11:22:33:44:55");
        assertEquals(1, link.getbTAvailableDeviceAdapter().getCount());
        assertEquals("Board\n20:11:22:33:44:55", link.getbTAvailableDeviceAdapter().getItem(0));

        // Connects to list position 0; success arrives asynchronously, hence waitFor.
        link.connectDevice(0, 1);
        waitFor("success Board");
        assertTrue(link.isConnect());
        // The socket is read from the private field so its shadow's streams can be reached.
        BluetoothSocket socket = ReflectionHelpers.getField(link, "_socket");
        link.sendDataBytes(new byte[]{1, 2, 3});
        link.senDataStr("ok");
        // Both writes reach the sink in order, so the five bytes are 1, 2, 3, then 'o' and 'k'.
        InputStream sink = shadowOf(socket).getOutputStreamSink();
        byte[] sent = new byte[5];
        assertEquals(5, sink.read(sent));
        assertArrayEquals(new byte[]{1, 2, 3, 'o', 'k'}, sent);

        // A line fed in is expected to come back upper-cased, with its newline stripped.
        shadowOf(socket).getInputStreamFeeder().write("volts 3.3\n".getBytes());
        link.revDataProcess();
        assertEquals("VOLTS 3.3", link.lines.get(0));

        // another paired device (a headset) leaving the phone keeps the link
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, adapter.getRemoteDevice("AA:11:22:33:44:66")));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(events.contains("reconnect"));
        assertSame(socket, ReflectionHelpers.getField(link, "_socket"));

        // a second device is reached without closing the first
        found("Board2", "98:11:22:33:44:55");
        // Index 1 is Board2, listed after Board.
        link.connectDevice(1, 1);
        waitFor("success Board2");

        // With the adapter switched off, the link is expected to drop its connection and reset the
        // device address to empty.
        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(link.isConnect());
        assertEquals("", link.getDeviceInfo().getAddr());
    }

    @Test
    public void unreachableDeviceEndsInTimeout() throws Exception {
        // There is no enableBlueTooth call here; setUp has already enabled the adapter.
        link.searchBlueTooth();
        found("Board", "98:11:22:33:44:55");
        // A thread-safe list, because the observer may be called from whichever thread the link
        // uses.
        List<Thread> notified = new CopyOnWriteArrayList<>();
        link.getbTAvailableDeviceAdapter().registerDataSetObserver(new DataSetObserver() {
            public void onChanged() { notified.add(Thread.currentThread()); }
        });
        shadowOf(adapter).setState(BluetoothAdapter.STATE_OFF); // no socket can be opened now
        link.connectDevice(0, 1);
        // A socket that fails to open is expected to surface as a timeout, never a success, with
        // the found device removed from the list.
        waitFor("timeout");
        assertFalse(link.isConnect());
        assertFalse(events.contains("success Board"));
        assertEquals(0, link.getbTAvailableDeviceAdapter().getCount());
        for (Thread thread : notified) { // the list view's adapter changes on the main thread only
            assertSame(Looper.getMainLooper().getThread(), thread);
        }
    }
}
