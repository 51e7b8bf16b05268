package com.toly1994.logic_canvas.utils;

import android.content.Context;

/**
 * Stand-in for the logic_canvas helper: the screen width in pixels.
 */
public class CanvasUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
