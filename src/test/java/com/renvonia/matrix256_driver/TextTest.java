/*
 * Checks text mode: the input dialog's rejections, the single 0xf2 frame a short text gives,
 * paging of long text, and the glyph lattices from WordManager. dot reads one dot from a packed
 * 256 by 256 screen, and the checks turn positions by 180 degrees as the app draws them.
 */
package com.renvonia.matrix256_driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import com.ralterix.freetype.word.WordManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import matrixboard.MatrixBoard;

public class TextTest extends AppTestBase {

    /** The dot at row r, column c of a screen packed as sendMatrix packs it. */
    static int dot(byte[] screen, int r, int c) {
        // Each row is 32 bytes of 8 dots; column c sits in byte (255 - c) / 8 at bit c % 8.
        // Example: r = 1, c = 255 gives byte 32, bit 7; c = 0 gives byte 63, bit 0.
        return (screen[r * 32 + ((255 - c) >> 3)] >> (c % 8)) & 1;
    }

    @Test
    public void textIsDrawnAndSent() throws Exception {
        launch();
        connect();
        int mark = board.frames().size();
        main.findViewById(R.id.send_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText input = dialog.findViewById(R.id.input_et);
        // OK pressed with the field still empty.
        dialog.findViewById(R.id.ok_btn).performClick();
        assertEquals("Input Empty!", ShadowToast.getTextOfLatestToast());
        input.setText("\ud83d\ude00"); // an emoji is filtered out of the field
        assertEquals("", input.getText().toString());

        input.setText("\ud83e\udd16"); // one the field lets through is refused on OK
        dialog.findViewById(R.id.ok_btn).performClick();
        assertEquals("Input Error!", ShadowToast.getTextOfLatestToast());

        input.setText("AB");
        dialog.findViewById(R.id.ok_btn).performClick();
        MatrixBoard.Frame frame = framesAfter(mark, 0xf2, 1).get(0);
        assertEquals(8196, frame.length);
        int[] inkPerGlyph = new int[2];
        for (int r = 0; r < 256; r++) {
            for (int c = 0; c < 256; c++) {
                if (dot(frame.payload, r, c) == 1) {
                    int y = 255 - r, x = 255 - c; // the page is turned by 180 degrees
                    // After turning back, both glyphs lie in the top-left 32 by 32 corner, 16
                    // columns each, so x / 16 is the glyph index.
                    assertTrue("ink outside the glyphs at " + y + "," + x, y < 32 && x < 32);
                    inkPerGlyph[x / 16]++;
                }
            }
        }
        // More than 20 lit dots each shows both letters were drawn.
        assertTrue(inkPerGlyph[0] > 20 && inkPerGlyph[1] > 20);
        // Two characters fit one page, and only one 0xf2 frame is counted.
        assertEquals(1, board.frames().subList(mark, board.frames().size()).stream().filter(f -> f.type == 0xf2).count());
    }

    @Test
    public void longTextPagesUntilSendIsPressedAgain() throws Exception {
        launch();
        connect();
        int mark = board.frames().size();
        main.findViewById(R.id.send_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 130; i++) {
            text.append((char) ('A' + i % 26)); // 128 ASCII characters fill a page
        }
        ((EditText) dialog.findViewById(R.id.input_et)).setText(text);
        dialog.findViewById(R.id.ok_btn).performClick();
        java.util.List<MatrixBoard.Frame> pages = framesAfter(mark, 0xf2, 3);
        // 128 characters lighting more than 20 dots each on average.
        assertTrue(pages.get(0).lit() > 128 * 20);
        // 130 - 128 leaves two characters for page two, far fewer dots than a full page.
        assertTrue(pages.get(1).lit() < pages.get(0).lit() / 30); // the last two characters
        assertEquals(pages.get(0).lit(), pages.get(2).lit()); // and round again

        // A second press on send stops the paging.
        main.findViewById(R.id.send_btn).performClick();
        Thread.sleep(3000); // a page being drawn still goes out
        int stopped = board.frames().size();
        // 1.5 s with no new 0xf2 frame shows paging has stopped.
        Thread.sleep(1500);
        assertEquals(0, board.frames().subList(stopped, board.frames().size()).stream().filter(f -> f.type == 0xf2).count());
    }

    @Test
    public void latticesOfAsciiAndChineseCharacters() throws Exception {
        launch();
        // Per the asserts below, an ASCII lattice is 32 rows by 16 columns and a Chinese one 32 by
        // 32.
        byte[][] a = WordManager.getInstance().stringToLattice("A", 32, 0, true);
        byte[][] zh = WordManager.getInstance().stringToLattice("中", 32, 0, false);
        assertEquals(32, a.length);
        assertEquals(16, a[0].length);
        assertEquals(32, zh.length);
        assertEquals(32, zh[0].length);
        // 中: a vertical stroke down the middle column, background in the corners
        int middle = 0;
        for (byte[] row : zh) {
            // In these lattices 0 marks ink and 1 background, so a 0 in column 15 or 16 counts a
            // row crossed by the middle stroke; more than 20 of the 32 rows must be.
            middle += row[15] == 0 || row[16] == 0 ? 1 : 0;
        }
        assertTrue(middle > 20);
        assertEquals(1, zh[0][0]);
        assertEquals(1, a[0][0]);
        assertTrue(WordManager.getInstance().stringToBmpByte("A", 8, 0).length > 0);
    }
}
