/*
 * Checks picture mode: PNG files written to external storage are picked in the chooser popup, and
 * the app sends each to the board in turn as a type-0xf3 frame, repeating until another mode
 * starts; it also checks the long-press popup that sets the switching time. picture makes the
 * input, choose drives the chooser and assertSquare checks each frame's dots.
 */
package com.renvonia.matrix256_driver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.renvonia.matrix256_driver.activity.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import matrixboard.MatrixBoard;

public class PictureTest extends AppTestBase {

    /** A 256x256 white PNG with a black square at rows 64-127, columns 32-95 (or the other way round). */
    static File picture(String name, boolean swapped) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint black = new Paint();
        black.setColor(Color.BLACK);
        // drawRect takes left, top, right, bottom, with right and bottom excluded: unswapped
        // covers columns 32-95 and rows 64-127, swapped covers rows 32-95 and columns 64-127.
        canvas.drawRect(swapped ? 64 : 32, swapped ? 32 : 64, swapped ? 128 : 96, swapped ? 96 : 128, black);
        File file = new File(Environment.getExternalStorageDirectory(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Ticks the named files in the chooser that picture_btn opened and presses OK. */
    static void choose(String... names) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewGroup content = (ViewGroup) popup.getContentView();
        // The chooser's content holds the file list at child 0 and the OK button at child 1.
        ListView list = (ListView) content.getChildAt(0);
        for (String name : names) {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (name.equals(list.getAdapter().getItem(i))) {
                    // An entry is matched by equal item text, and each match is clicked in the
                    // order of the names given.
                    list.performItemClick(null, i, i);
                }
            }
        }
        content.getChildAt(1).performClick();
    }

    /** The picture comes to the board turned by 180 degrees, the dark square's dots lit. */
    static void assertSquare(MatrixBoard.Frame frame, boolean swapped) {
        assertEquals(8196, frame.length);
        // A 64 by 64 square gives 4096 lit dots, so no dot outside the square may be lit.
        assertEquals(64 * 64, frame.lit());
        // Every fourth row and column is checked; row r and column c are turned back by 180
        // degrees to y and x before the square test.
        for (int r = 0; r < 256; r += 4) {
            for (int c = 0; c < 256; c += 4) {
                int y = 255 - r, x = 255 - c;
                boolean inSquare = swapped ? (y >= 32 && y < 96 && x >= 64 && x < 128)
                        : (y >= 64 && y < 128 && x >= 32 && x < 96);
                assertEquals("dot " + r + "," + c, inSquare ? 1 : 0, TextTest.dot(frame.payload, r, c));
            }
        }
    }

    @Test
    public void picturesAreSentInTurnUntilAnotherMode() throws Exception {
        picture("one.png", false);
        picture("two.png", true);
        launch();
        connect();
        // With 300 ms switching three frames come soon, and the order one, two, one shows the list
        // wraps to its start.
        MainActivity.imageSwitchingTime = 300;
        int mark = board.frames().size();
        main.findViewById(R.id.picture_btn).performClick();
        choose("one.png", "two.png");
        List<MatrixBoard.Frame> sent = framesAfter(mark, 0xf3, 3);
        assertSquare(sent.get(0), false);
        assertSquare(sent.get(1), true);
        assertSquare(sent.get(2), false);

        main.findViewById(R.id.light_btn).performClick(); // stops the loop
        int stopped = board.frames().size();
        // 800 ms spans more than two 300 ms periods, so a loop still running would send at least
        // one more 0xf3 frame.
        Thread.sleep(800);
        assertEquals(0, board.frames().subList(stopped, board.frames().size()).stream().filter(f -> f.type == 0xf3).count());
    }

    @Test
    public void switchingTimeDialog() throws Exception {
        launch();
        // A long press opens the switching-time popup, not the chooser.
        main.findViewById(R.id.picture_btn).performLongClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        EditText time = popup.getContentView().findViewById(R.id.time_edit);
        time.setText("");
        popup.getContentView().findViewById(R.id.time_btn).performClick();
        assertEquals("Input Empty!", ShadowToast.getTextOfLatestToast());
        time.setText("2");
        popup.getContentView().findViewById(R.id.time_btn).performClick();
        // The entry is in seconds: "2" becomes 2000 ms, in the static field and in the
        // bitmap_time_setting preferences under time.
        assertEquals(2000, MainActivity.imageSwitchingTime);
        assertEquals(2000, main.getSharedPreferences("bitmap_time_setting", Context.MODE_PRIVATE).getLong("time", 0));
    }
}
