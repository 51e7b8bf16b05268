package com.ralterix.freetype.word;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.io.ByteArrayOutputStream;

/**
 * Turns characters into dot lattices with a font from the app's assets.
 */
public class WordManager {
    private static final WordManager instance = new WordManager();
    private Typeface font;

    public static WordManager getInstance() {
        return instance;
    }

    /**
     * Loads the font file from the assets.
     */
    public synchronized void init(Context context, String fontAsset) {
        font = Typeface.createFromAsset(context.getAssets(), fontAsset);
    }

    /**
     * The character drawn in a cell `size` dots high: half as wide for ASCII, square otherwise.
     * 1 is background and 0 is ink.
     */
    public byte[][] stringToLattice(String str, int size, int style, boolean isAscii) {
        Bitmap bitmap = draw(str, size, style, isAscii ? size / 2 : size);
        byte[][] lattice = new byte[size][bitmap.getWidth()];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                lattice[y][x] = (byte) (Color.red(bitmap.getPixel(x, y)) < 128 ? 0 : 1);
            }
        }
        bitmap.recycle();
        return lattice;
    }

    /**
     * The character drawn `size` dots high, encoded as a PNG image.
     */
    public byte[] stringToBmpByte(String str, int size, int style) {
        Bitmap bitmap = draw(str, size, style, str.codePointAt(0) <= 128 ? size / 2 : size);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        bitmap.recycle();
        return out.toByteArray();
    }

    public synchronized void destroy() {
        font = null;
    }

    private synchronized Bitmap draw(String str, int size, int style, int width) {
        Bitmap bitmap = Bitmap.createBitmap(width, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setTypeface(Typeface.create(font, style));
        paint.setTextSize(size);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // the glyph box (ascent to descent) centred in the cell
        float baseline = (size - (fm.descent - fm.ascent)) / 2 - fm.ascent;
        float x = (width - paint.measureText(str)) / 2;
        canvas.drawText(str, x, baseline, paint);
        return bitmap;
    }
}
