/*
 * Custom view that reads colour, orientation and the starting level from the Battery attributes,
 * then draws a white outline and terminal with a coloured bar inside, whose length is the level's
 * share of the inner space.
 */
package com.renvonia.matrix256_driver.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.renvonia.matrix256_driver.R;

/**
 * A battery outline filled to the board's battery level (0 to 100), lying or standing as
 * batteryOrientation says.
 */
public class BatteryView extends View {
    private final int color;
    private final boolean horizontal;
    /**
     * Volatile because setPower may run on any thread while onDraw reads the value on the UI
     * thread.
     */
    private volatile int power;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.Battery);
        color = ta.getColor(R.styleable.Battery_batteryColor, Color.GREEN);
        // An orientation of 0, which is also the default, means horizontal.
        horizontal = ta.getInt(R.styleable.Battery_batteryOrientation, 0) == 0;
        power = ta.getInt(R.styleable.Battery_batteryPower, 0);
        ta.recycle();
    }

    /**
     * May be called from any thread.
     */
    public void setPower(int power) {
        // Clamped, so 150 draws full and -5 draws empty; postInvalidate asks for a redraw from any
        // thread.
        this.power = Math.max(0, Math.min(100, power));
        postInvalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        // The stroke is a tenth of the short side, at least 2 px; the outline sits half a stroke
        // in from the edges so the line stays inside the view.
        float stroke = Math.max(2, Math.min(w, h) / 10);
        // the terminal takes a tenth of the length, at the right or the top
        float capW = horizontal ? w / 10 : w / 3, capH = horizontal ? h / 3 : h / 10;
        float left = stroke / 2, top = stroke / 2 + (horizontal ? 0 : capH);
        float right = w - stroke / 2 - (horizontal ? capW : 0), bottom = h - stroke / 2;
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        canvas.drawRect(left, top, right, bottom, paint);
        paint.setStyle(Paint.Style.FILL);
        if (horizontal) {
            canvas.drawRect(right, (h - capH) / 2, w, (h + capH) / 2, paint);
        } else {
            canvas.drawRect((w - capW) / 2, 0, (w + capW) / 2, capH, paint);
        }
        paint.setColor(color);
        float inset = stroke;
        if (horizontal) {
            // For a horizontal 100x40 view: stroke 4, right 88, full 88-2-8=78, so a power of 50
            // fills 39 px starting at x=6.
            float full = right - left - 2 * inset;
            canvas.drawRect(left + inset, top + inset, left + inset + full * power / 100f, bottom - inset, paint);
        } else {
            float full = bottom - top - 2 * inset;
            // Standing upright, the bar grows up from the bottom.
            canvas.drawRect(left + inset, bottom - inset - full * power / 100f, right - inset, bottom - inset, paint);
        }
    }
}
