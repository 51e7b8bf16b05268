/*
 * Checks the settings popups and the frames they send: six voltages as type 0xd0, sixteen debug
 * voltages as 0xd2 from a long press on the voltage button, the frame rate as 0xd1 and Wi-Fi
 * credentials as 0xb0. fill puts known values into the fields and assertFloats reads them back
 * from the payload, so field order and encoding are checked together.
 */
package com.renvonia.matrix256_driver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import matrixboard.MatrixBoard;

public class SettingsTest extends AppTestBase {
    /**
     * Field names in payload order; each names a view id of the form name + "_edit".
     */
    private static final String[] SIX = {"von", "voff", "vdd", "vss", "vh", "vl"};
    private static final String[] SIXTEEN = {"von", "voff", "vdd", "vss", "vh", "vl", "vsh", "vsl", "vp1", "vp2",
            "vmh", "vml", "vga", "vgb", "vgc", "vco"};

    private static View popup() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup.getContentView();
    }

    private void fill(View dialog, String[] fields) {
        for (int i = 0; i < fields.length; i++) {
            // The id is resolved by name through getIdentifier, so adding a field takes only its
            // name in SIX or SIXTEEN.
            int id = main.getResources().getIdentifier(fields[i] + "_edit", "id", main.getPackageName());
            ((EditText) dialog.findViewById(id)).setText(String.valueOf(i - 2.5f));
        }
    }

    private static void assertFloats(byte[] payload, int count) {
        // Each value is a 4-byte little-endian float, read in field order; field i holds i - 2.5,
        // so the six run from -2.5 to 2.5.
        ByteBuffer floats = ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < count; i++) {
            // A delta of 0 holds because each i - 2.5 is exact in binary and survives the text
            // round trip.
            assertEquals(i - 2.5f, floats.getFloat(), 0);
        }
    }

    @Test
    public void voltagesAreSent() throws Exception {
        launch();
        connect();
        int mark = board.frames().size();
        main.findViewById(R.id.setting_btn).performClick();
        View dialog = popup();
        EditText von = dialog.findViewById(R.id.von_edit);
        von.setText("19");
        assertEquals("", von.getText().toString()); // out of -15..15
        von.setText("5");
        von.getText().insert(0, "1");
        assertEquals("15", von.getText().toString()); // typed before the 5
        von.getText().append("-");
        assertEquals("15", von.getText().toString()); // no minus after the digits
        // fill gives -2.5 through 2.5: fractional values, half of them negative, all inside the
        // field's range.
        fill(dialog, SIX);
        ((EditText) dialog.findViewById(R.id.vl_edit)).setText("");
        dialog.findViewById(R.id.voltage_btn).performClick();
        // This is the message Float.parseFloat gives for an empty string.
        assertEquals("empty String", ShadowToast.getTextOfLatestToast()); // the parse error, nothing sent

        main.findViewById(R.id.setting_btn).performClick();
        fill(dialog, SIX);
        dialog.findViewById(R.id.voltage_btn).performClick();
        MatrixBoard.Frame frame = framesAfter(mark, 0xd0, 1).get(0);
        // 6 floats of 4 bytes each.
        assertEquals(24, frame.payload.length);
        assertFloats(frame.payload, 6);
        waitUntil(() -> main.getString(R.string.settings_success).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void debugVoltagesAreSent() throws Exception {
        launch();
        connect();
        int mark = board.frames().size();
        main.findViewById(R.id.setting_btn).performClick();
        popup().findViewById(R.id.voltage_btn).performLongClick();
        View debug = popup();
        fill(debug, SIXTEEN);
        debug.findViewById(R.id.voltage_btn).performClick();
        MatrixBoard.Frame frame = framesAfter(mark, 0xd2, 1).get(0);
        // 16 floats of 4 bytes; the largest, 12.5, is still inside -15..15.
        assertEquals(64, frame.payload.length);
        assertFloats(frame.payload, 16);
    }

    @Test
    public void frameRateAndWifiSettingsAreSent() throws Exception {
        launch();
        connect();
        int mark = board.frames().size();
        // A long press on the settings button opens the frame-rate popup.
        main.findViewById(R.id.setting_btn).performLongClick();
        ((EditText) popup().findViewById(R.id.time_edit)).setText("");
        popup().findViewById(R.id.time_btn).performClick();
        // This is Integer.parseInt's message for an empty string, so the frame rate is parsed as
        // an integer.
        assertEquals("For input string: \"\"", ShadowToast.getTextOfLatestToast()); // the parse error, nothing sent
        ((EditText) popup().findViewById(R.id.time_edit)).setText("30");
        popup().findViewById(R.id.time_btn).performClick();
        // 30 goes out as the single byte 0x1e.
        assertArrayEquals(new byte[]{0x1e}, framesAfter(mark, 0xd1, 1).get(0).payload);

        main.findViewById(R.id.conn_btn).performLongClick();
        ((EditText) popup().findViewById(R.id.id)).setText("ab");
        ((EditText) popup().findViewById(R.id.password)).setText("cd");
        // The Wi-Fi popup uses time_btn as its confirm button.
        popup().findViewById(R.id.time_btn).performClick();
        // The id is wrapped in #* and *#, the password in $& and &$, joined in ASCII.
        assertEquals("#*ab*#$&cd&$", new String(framesAfter(mark, 0xb0, 1).get(0).payload, StandardCharsets.US_ASCII));
    }
}
