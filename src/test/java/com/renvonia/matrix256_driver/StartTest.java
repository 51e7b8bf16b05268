/*
 * Starts the app through its launcher with no board, checks that MainActivity shows its controls
 * and that the application holds a TCP client, then renders the main screen to target/screen.png.
 * A view draw leaves out SurfaceView content, so the matrix's surface is backed by a bitmap
 * through ShadowBitmapSurfaceView, drawn into briefly, and painted over the rendered views at the
 * matrix's position.
 */
package com.renvonia.matrix256_driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.renvonia.matrix256_driver.activity.MainActivity;
import com.renvonia.matrix256_driver.activity.StartActivity;
import com.renvonia.matrix256_driver.view.MatrixView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** The launcher opens MainActivity with its views; its screen is saved as target/screen.png. */
    @Test
    public void launcherOpensMainScreen() throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Intent next = shadowOf(start).getNextStartedActivity();
        // StartActivity must hand on to MainActivity.
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        for (int id : new int[]{R.id.setting_btn, R.id.light_btn, R.id.chess_btn, R.id.send_btn, R.id.picture_btn,
                R.id.video_btn, R.id.matrix_view, R.id.view_battery, R.id.toggle_button, R.id.about_btn, R.id.conn_btn}) {
            assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
        }
        assertNotNull(((MyApplication) RuntimeEnvironment.getApplication()).tcpClient);

        View root = main.getWindow().getDecorView();
        // a second layout pass, as the next frame would make, takes the square the matrix asked for
        main.findViewById(R.id.matrix_view).requestLayout();
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
        // the system creates the matrix's surface; its first frame is composited into the screen
        MatrixView matrix = main.findViewById(R.id.matrix_view);
        // The cast holds only while ShadowBitmapSurfaceView is the shadow for SurfaceView in this
        // run.
        ShadowBitmapSurfaceView.BitmapHolder holder = (ShadowBitmapSurfaceView.BitmapHolder) matrix.getHolder();
        // lockCanvas returns null while surface is null, so the bitmap, sized to the laid-out
        // matrix, must exist before surfaceCreated.
        holder.surface = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
        matrix.surfaceCreated(holder);
        // Gives the matrix half a second to draw into the bitmap.
        Thread.sleep(500);
        // Stopping the matrix keeps it from drawing into the bitmap while it is copied.
        matrix.modeSet(MatrixView.Mode.STOP);
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        root.draw(canvas);
        int[] at = new int[2];
        matrix.getLocationInWindow(at);
        // getLocationInWindow gives the matrix's offset in the decor view, where its surface
        // content is drawn over the views.
        canvas.drawBitmap(holder.surface, at[0], at[1], null);
        // The path is relative to the working directory, and the target directory must already
        // exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
