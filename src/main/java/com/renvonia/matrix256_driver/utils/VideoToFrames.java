/*
 * Decodes every frame with JavaCV's FFmpeg grabber on a new thread, stretches it to 256x256 and,
 * when a folder is set, writes it as JPEG, BMP or raw YUV 4:2:0 before reporting it. Call
 * setCallback and setSaveFrames before decode, since run reads those fields on the decoding
 * thread. Every callback runs on that thread, not the main one.
 */
package com.renvonia.matrix256_driver.utils;

import android.graphics.Bitmap;
import android.util.Log;

import org.bytedeco.javacv.AndroidFrameConverter;
import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.Frame;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Decodes a video on its own thread into 256x256 frames, numbered from 1, handing each to the
 * callback and storing it in the folder given to setSaveFrames.
 */
public class VideoToFrames implements Runnable {
    private static final String TAG = "VideoToFrames";
    private static final int SIZE = 256;

    public interface Callback {
        void onDecodeFrame(int index);

        void onFinishDecode();

        void onFramevalue(Bitmap bitmap, int framevalue);
    }

    private Callback callback;
    private String saveDir;
    private OutputImageFormat format;
    private String videoPath;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Directory and format are set together, because run saves only when the folder is set and
     * then needs the format.
     */
    public void setSaveFrames(String dir, OutputImageFormat format) throws IOException {
        if (!FileUtil.checkDir(dir)) {
            throw new IOException("cannot create " + dir);
        }
        this.saveDir = dir;
        this.format = format;
    }

    /**
     * Returns at once; the frames follow on the decoding thread.
     */
    public void decode(String videoPath) {
        this.videoPath = videoPath;
        new Thread(this, TAG).start();
    }

    @Override
    public void run() {
        try (FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(videoPath);
             AndroidFrameConverter converter = new AndroidFrameConverter()) {
            grabber.start();
            int index = 0;
            Frame frame;
            while ((frame = grabber.grabImage()) != null) {
                // Scaling ignores the aspect ratio, so a non-square video is stretched to the
                // square.
                Bitmap bitmap = Bitmap.createScaledBitmap(converter.convert(frame), SIZE, SIZE, true);
                ++index;
                if (saveDir != null) {
                    // The index rises before use, so the first file is frame_00001; the extension
                    // is the format's text in lower case.
                    save(bitmap, new File(saveDir, String.format("frame_%05d.%s", index,
                            format.toString().toLowerCase())));
                }
                // The frame is saved before the callbacks, so its file already exists when they
                // fire.
                if (callback != null) {
                    callback.onDecodeFrame(index);
                    callback.onFramevalue(bitmap, index);
                }
            }
            grabber.stop();
        } catch (Exception e) {
            Log.e(TAG, "decode " + videoPath, e);
        }
        // Outside the try, so onFinishDecode comes last whether decoding ended normally or threw.
        if (callback != null) {
            callback.onFinishDecode();
        }
    }

    private void save(Bitmap bitmap, File file) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            switch (format) {
                case JPEG:
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    break;
                case BMP:
                    out.write(toBmp(bitmap));
                    break;
                default:
                    out.write(toYuv420(bitmap, format == OutputImageFormat.NV21));
                    break;
            }
        }
    }

    /** A 24-bit bottom-up BMP file. */
    private static byte[] toBmp(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        // Rows are padded to a multiple of 4 bytes: a width of 5 gives 15 bytes, rounded up to 16;
        // at 256 wide, 768 needs no padding.
        int rowSize = (w * 3 + 3) & ~3;
        // 54 is the 14-byte file header plus the 40-byte info header.
        int size = 54 + rowSize * h;
        java.nio.ByteBuffer buf = java.nio.ByteBuffer.allocate(size).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        // A positive height means rows are stored bottom-up; 2835 pixels per metre is about 72
        // dpi, and compression 0 means uncompressed.
        buf.put((byte) 'B').put((byte) 'M').putInt(size).putInt(0).putInt(54)
                .putInt(40).putInt(w).putInt(h).putShort((short) 1).putShort((short) 24)
                .putInt(0).putInt(rowSize * h).putInt(2835).putInt(2835).putInt(0).putInt(0);
        int[] pixels = new int[w];
        for (int y = h - 1; y >= 0; y--) {
            bitmap.getPixels(pixels, 0, w, 0, y, w, 1);
            for (int p : pixels) {
                // BMP stores blue, green, red; alpha is dropped.
                buf.put((byte) p).put((byte) (p >> 8)).put((byte) (p >> 16));
            }
            // The padding is skipped and stays zero from the allocation.
            buf.position(buf.position() + rowSize - w * 3);
        }
        return buf.array();
    }

    /** Planar I420, or NV21 with interleaved V and U. */
    private static byte[] toYuv420(Bitmap bitmap, boolean nv21) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] argb = new int[w * h];
        bitmap.getPixels(argb, 0, w, 0, 0, w, h);
        byte[] yuv = new byte[w * h * 3 / 2];
        // For 256x256, luma fills 65536 bytes, U starts there and V at 81920; NV21 uses uIndex
        // alone as its interleaved cursor.
        int uIndex = w * h, vIndex = uIndex + w * h / 4;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int p = argb[y * w + x];
                int r = (p >> 16) & 0xff, g = (p >> 8) & 0xff, b = p & 0xff;
                // Integer BT.601 studio-range coefficients, giving luma from 16 to 235.
                yuv[y * w + x] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                // Chroma takes the top-left pixel of each 2x2 block rather than an average, which
                // relies on an even width and height, as 256 is.
                if (y % 2 == 0 && x % 2 == 0) {
                    byte u = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                    byte v = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                    if (nv21) {
                        yuv[uIndex++] = v;
                        yuv[uIndex++] = u;
                    } else {
                        yuv[uIndex++] = u;
                        yuv[vIndex++] = v;
                    }
                }
            }
        }
        return yuv;
    }
}
