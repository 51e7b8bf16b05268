/*
 * Checks the app's Wi-Fi link against the board: the IP dialog's checks, connecting and
 * disconnecting, failure on an address where nothing listens, the commands sent by the mode
 * buttons, battery levels arriving with heartbeats, reconnecting after the board drops the client,
 * and the splitting of a received byte stream into whole frames. Most tests press buttons and wait
 * for frames the board records after a mark; the last one bypasses the UI and drives the client
 * directly.
 */
package com.renvonia.matrix256_driver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.ImageView;

import com.renvonia.matrix256_driver.activity.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import matrixboard.MatrixBoard;

public class ConnectionTest extends AppTestBase {

    /**
     * Returns the resource id the drawable was created from, so icon state is compared as
     * R.drawable ids.
     */
    private int iconOf(int id) {
        return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void ipDialogConnectsAndSecondTapDisconnects() throws Exception {
        launch();
        MyApplication app = (MyApplication) main.getApplication();
        Dialog dialog = openIpDialog();
        // An empty entry neither toasts nor closes the dialog.
        enterIp(dialog, "");
        assertTrue("an empty entry keeps the dialog", dialog.isShowing());
        enterIp(dialog, "1.2.3");
        assertEquals(main.getString(R.string.ipaddress), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        enterIp(dialog, "127.0.0.1");
        waitUntil(() -> app.tcpClient.isConnFlag());
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(R.drawable.icon_wifi_on, iconOf(R.id.conn_btn));
        assertEquals(main.getString(R.string.conget), ShadowToast.getTextOfLatestToast());

        Thread.sleep(600); // the button ignores taps for 500 ms
        main.findViewById(R.id.conn_btn).performClick();
        idle();
        assertFalse(app.tcpClient.isConnFlag());
        assertEquals(R.drawable.icon_wifi_off, iconOf(R.id.conn_btn));
    }

    @Test
    public void unreachableBoardToastsFailure() throws Exception {
        launch();
        MyApplication app = (MyApplication) main.getApplication();
        enterIp(openIpDialog(), "127.0.0.2"); // nothing listens there
        waitUntil(() -> main.getString(R.string.confail).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(app.tcpClient.isConnFlag());
        assertEquals("", app.tcpClient.getmIp()); // the next tap asks for an address again
        assertEquals(R.drawable.icon_wifi_off, iconOf(R.id.conn_btn));
    }

    @Test
    public void modeButtonsSendTheirCommands() throws Exception {
        launch();
        connect();
        int mark = board.frames().size();
        // each press waits for the board, as the modal "Sending..." dialog makes a user wait
        main.findViewById(R.id.light_btn).performClick();
        framesAfter(mark, 0xf0, 1);
        main.findViewById(R.id.light_btn).performClick();
        framesAfter(mark, 0xf0, 2);
        // Chess presses alternate: the first two send type 0xf1, on and then off, and the third
        // sends a light frame 0xf0 instead, the third 0xf0 since mark; so for i == 2 the wait is
        // for three 0xf0 frames.
        for (int i = 0; i < 3; i++) {
            main.findViewById(R.id.chess_btn).performClick();
            framesAfter(mark, i == 2 ? 0xf0 : 0xf1, i == 2 ? 3 : i + 1);
        }
        main.findViewById(R.id.video_btn).performClick();
        framesAfter(mark, 0xf4, 1);
        // This second video press is not awaited here; framesAfter(mark, 0xf4, 2) below waits for
        // it.
        main.findViewById(R.id.video_btn).performClick();

        // Each list holds the frames of one type in send order, with 0x11 for on and 0x00 for off.
        List<MatrixBoard.Frame> light = framesAfter(mark, 0xf0, 3);
        assertEquals(0x11, light.get(0).payload[0]);
        assertEquals(0x00, light.get(1).payload[0]);
        assertEquals(0x00, light.get(2).payload[0]); // the third chess press turns all off
        List<MatrixBoard.Frame> chess = framesAfter(mark, 0xf1, 2);
        assertEquals(0x11, chess.get(0).payload[0]);
        assertEquals(0x00, chess.get(1).payload[0]);
        List<MatrixBoard.Frame> video = framesAfter(mark, 0xf4, 2);
        assertEquals(0x11, video.get(0).payload[0]);
        assertEquals(0x00, video.get(1).payload[0]);
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing()); // the replies close "Sending..."
    }

    @Test
    public void heartbeatBringsTheBatteryLevel() throws Exception {
        launch();
        // The level is set before connecting, so it is in place before any heartbeat reaches the
        // board.
        board.setBattery(63);
        connect();
        int mark = board.frames().size();
        // Frame type 0 is the heartbeat; one after mark shows polling has begun before the view is
        // checked.
        framesAfter(mark, 0, 1);
        // The battery view's level is read from its field named power by reflection, and waitUntil
        // runs the looper so the update posted to the view can arrive.
        waitUntil(() -> (int) org.robolectric.util.ReflectionHelpers.getField(
                main.findViewById(R.id.view_battery), "power") == 63);
    }

    @Test
    public void lostLinkIsConnectedAgain() throws Exception {
        launch();
        MyApplication app = connect();
        // After the drop, only a new connection can carry heartbeats, so one fresh type-0 frame
        // shows the client reconnected by itself.
        board.dropClient();
        int mark = board.frames().size();
        framesAfter(mark, 0, 1); // heartbeats reach the board again
        assertTrue(app.tcpClient.isConn());
    }

    @Test
    public void framedReceiveDeliversWholeFrames() throws Exception {
        launch();
        MyApplication app = (MyApplication) main.getApplication();
        // The reader thread calls updateData while the test thread polls the list, so a concurrent
        // list is used.
        List<byte[]> got = new java.util.concurrent.CopyOnWriteArrayList<>();
        // The app's own listener is removed so received frames go only to this one.
        app.tcpClient.unregisterListener();
        app.tcpClient.registerListener(new com.renvonia.matrix256_driver.net.IClientListener() {
            public void connectBegin() { }
            public void connectEnd(boolean flag) { }
            public void updateData(byte[] data) { got.add(data); }
            public void updateBattery(float battery) { }
            public void connectLost() { }
            public void closeBegin() { }
            public void closeEnd() { }
        });
        app.tcpClient.setmIp("127.0.0.1");
        app.tcpClient.connect(); // the main looper is not run, so only the framed receive reads
        waitUntilConnected(app);
        // 16388 bytes: a 2-byte header 0x12 0x34, 64 rows of 64 four-byte values (256 bytes a row,
        // 16384 in all) and a 2-byte trailer 0x43 0x12; within a value, byte 3 counts ones and
        // byte 2 counts 256s.
        byte[] frame = new byte[16388];
        frame[0] = 0x12;
        frame[1] = 0x34;
        frame[2 + 3] = 2;             // row 0, value 0 = 2
        // Worked: 2 + 256 * 63 + 4 * 63 + 2 = 16382, byte 2 of the last value in the last row.
        frame[2 + 256 * 63 + 4 * 63 + 2] = 1; // row 63, value 63 = 256
        frame[16386] = 0x43;
        frame[16387] = 0x12;
        // copyOf pads the frame with zeros to twice its length and arraycopy fills the second
        // half, giving two frames back to back in one send.
        byte[] two = java.util.Arrays.copyOf(frame, 2 * frame.length);
        System.arraycopy(frame, 0, two, frame.length, frame.length);
        board.send(two); // two frames wait before the reader starts
        Thread.sleep(300);
        // The reader starts with both frames already buffered, so it must split what it reads into
        // two frames.
        app.tcpClient.recvTaskRun();
        waitForFrames(got, 2);
        // 0x12 equals the first header byte; the whole frame sent after it must still arrive
        // intact, which the count of three and the equality check below confirm.
        board.send(new byte[]{0x12}); // a lone byte while a header is sought
        Thread.sleep(300);
        board.send(frame);
        waitForFrames(got, 3);
        for (byte[] one : got) {
            assertArrayEquals(frame, one);
        }
        // frameDataParse yields 64 * 64 ints scaled by MainActivity.range: value 0 becomes 2 *
        // range, the last value 256 * range, and unset values stay 0.
        int[] values = new com.renvonia.matrix256_driver.net.DataParser().frameDataParse(got.get(0));
        assertEquals(64 * 64, values.length);
        assertEquals(2 * MainActivity.range, values[0]);
        assertEquals(256 * MainActivity.range, values[64 * 63 + 63]);
        assertEquals(0, values[1]);
    }

    private static void waitForFrames(List<byte[]> got, int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (got.size() < count && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        // The exact count also fails if a frame is delivered twice.
        assertEquals(count, got.size());
    }

    /**
     * Returns after 10 s even if isConn never turns true; a failure then shows as a missing frame
     * count.
     */
    private static void waitUntilConnected(MyApplication app) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!app.tcpClient.isConn() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        Thread.sleep(600); // the connect task sets up the streams 500 ms after connecting
    }
}
