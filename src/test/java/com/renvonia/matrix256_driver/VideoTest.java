package com.renvonia.matrix256_driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.bytedeco.ffmpeg.global.avcodec;
import org.bytedeco.ffmpeg.global.avutil;
import org.bytedeco.javacv.FFmpegFrameRecorder;
import org.bytedeco.javacv.Frame;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.List;

import matrixboard.MatrixBoard;

public class VideoTest extends AppTestBase {

    /** A 2 s, 25 fps MJPEG video: a bright bar moving across a dark field. */
    static File video(String name) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        try (FFmpegFrameRecorder recorder = new FFmpegFrameRecorder(file, 64, 48)) {
            recorder.setFormat("avi");
            recorder.setVideoCodec(avcodec.AV_CODEC_ID_MJPEG);
            recorder.setPixelFormat(avutil.AV_PIX_FMT_YUVJ420P);
            recorder.setFrameRate(25);
            recorder.start();
            for (int i = 0; i < 50; i++) {
                Frame frame = new Frame(64, 48, Frame.DEPTH_UBYTE, 3);
                ByteBuffer pixels = (ByteBuffer) frame.image[0];
                for (int y = 0; y < 48; y++) {
                    for (int x = 0; x < 64; x++) {
                        byte v = (byte) (Math.abs(x - i) < 4 ? 255 : 0);
                        int p = y * frame.imageStride + x * 3;
                        pixels.put(p, v).put(p + 1, v).put(p + 2, v);
                    }
                }
                recorder.record(frame);
            }
            recorder.stop();
        }
        return file;
    }

    private static Dialog videoDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            ViewGroup content = (ViewGroup) dialog.findViewById(android.R.id.content);
            ViewGroup box = (ViewGroup) content.getChildAt(0);
            if (box.getChildAt(0) instanceof TextView
                    && "Sending Video...".contentEquals(((TextView) box.getChildAt(0)).getText())) {
                return dialog;
            }
        }
        return null;
    }

    /** Long press on the video button, then the file in the chooser. */
    private void choose(String name) {
        main.findViewById(R.id.video_btn).performLongClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) ((ViewGroup) popup.getContentView()).getChildAt(0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, i);
            }
        }
    }

    @Test
    public void videoIsUploadedFrameByFrame() throws Exception {
        video("clip.avi");
        launch();
        connect();
        int mark = board.frames().size();
        choose("clip.avi");
        MatrixBoard.Frame start = framesAfter(mark, 0xe0, 1).get(0);
        int count = ByteBuffer.wrap(start.payload).getInt();
        assertEquals(49, count); // FFmpeg's 50 frames, less one
        List<MatrixBoard.Frame> sent = framesAfter(mark, 0xe1, count);
        for (int i = 0; i < count; i++) {
            assertEquals(i, ByteBuffer.wrap(sent.get(i).payload).getInt());
            assertEquals(8200, sent.get(i).length);
        }
        Dialog dialog = videoDialog();
        waitUntil(() -> !dialog.isShowing());
        ViewGroup box = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("100%", ((TextView) box.getChildAt(2)).getText().toString());
        Thread.sleep(300);
        assertEquals(count, board.frames().subList(mark, board.frames().size()).stream().filter(f -> f.type == 0xe1).count());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void damagedVideoIsNotAnnounced() throws Exception {
        Files.write(new File(Environment.getExternalStorageDirectory(), "bad.avi").toPath(), "no video".getBytes());
        launch();
        connect();
        int mark = board.frames().size();
        choose("bad.avi");
        assertEquals(main.getString(R.string.videoselect), ShadowToast.getTextOfLatestToast());
        Thread.sleep(300);
        assertEquals(0, board.frames().subList(mark, board.frames().size()).stream().filter(f -> f.type == 0xe0).count());
        assertNull(videoDialog());
    }

    /** Five 20 s stalls on one frame end a transfer, the second transfer's as well as the first's. */
    @Test
    public void everyStalledTransferEnds() throws Exception {
        launch();
        Handler watchdog = ReflectionHelpers.getField(main, "timerhandler");
        for (int transfer = 0; transfer < 2; transfer++) {
            ShadowToast.reset();
            ReflectionHelpers.setField(main, "sendvideoflag", true);
            ReflectionHelpers.setField(main, "currtime", 0L);
            for (int stall = 0; stall < 5; stall++) {
                watchdog.handleMessage(watchdog.obtainMessage(0, 20000L));
            }
            assertEquals(main.getString(R.string.sendtimeout), ShadowToast.getTextOfLatestToast());
        }
    }
}
