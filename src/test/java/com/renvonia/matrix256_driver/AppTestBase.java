package com.renvonia.matrix256_driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.renvonia.matrix256_driver.activity.MainActivity;
import com.renvonia.matrix256_driver.activity.StartActivity;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.function.BooleanSupplier;

import matrixboard.MatrixBoard;

/**
 * Starts the app from its launcher as a user does, with the board's stand-in on 127.0.0.1:3192.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Created on the first launch and then reused, so one board and one frame list serve every
     * later test in the JVM.
     */
    protected static MatrixBoard board;
    protected ActivityController<MainActivity> controller;
    protected MainActivity main;

    protected MainActivity launch() throws Exception {
        if (board == null) {
            board = new MatrixBoard(MatrixBoard.PORT);
        }
        // The intent that StartActivity started is reused to build MainActivity, so the screen
        // opens the way the launcher opens it.
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Intent next = shadowOf(start).getNextStartedActivity();
        controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        main = controller.get();
        idle();
        return main;
    }

    /** The IP dialog that the Wi-Fi button opens while no address is set. */
    protected Dialog openIpDialog() {
        main.findViewById(R.id.conn_btn).performClick();
        return ShadowDialog.getLatestDialog();
    }

    protected static void enterIp(Dialog dialog, String ip) {
        ((EditText) dialog.findViewById(R.id.sip)).setText(ip);
        dialog.findViewById(R.id.ok_btn).performClick();
    }

    /** Types 127.0.0.1 into the IP dialog and waits for the link. */
    protected MyApplication connect() throws Exception {
        MyApplication app = (MyApplication) main.getApplication();
        enterIp(openIpDialog(), "127.0.0.1");
        // A connect that never succeeds ends in the 30 s failure inside waitUntil.
        waitUntil(() -> app.tcpClient.isConnFlag());
        return app;
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // Runs the screen down so its timers and link work stop before the next test; a test
            // that has already destroyed the activity sets controller to null.
            controller.pause().stop().destroy();
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for at most 30 s. */
    protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Each round runs main-looper tasks, such as results posted from network threads, then
            // sleeps 10 ms so those threads can progress.
            idle();
            Thread.sleep(10);
        }
    }

    /** Waits for `count` more frames of the type after `mark` frames and returns them. */
    protected static List<MatrixBoard.Frame> framesAfter(int mark, int type, int count) throws InterruptedException {
        // frames() is read again on each round because the board's list grows while the test
        // waits.
        waitUntil(() -> board.frames().subList(mark, board.frames().size()).stream()
                .filter(f -> f.type == type).count() >= count);
        List<MatrixBoard.Frame> all = board.frames();
        List<MatrixBoard.Frame> got = new java.util.ArrayList<>();
        for (MatrixBoard.Frame f : all.subList(mark, all.size())) {
            if (f.type == type) {
                got.add(f);
            }
        }
        // Waiting stops at count or more, but this asserts exactly count, so any extra frame of
        // the type since mark fails the test.
        assertEquals(count, got.size());
        return got;
    }
}
