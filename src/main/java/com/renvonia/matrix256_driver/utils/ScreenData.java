/*
 * Singleton holding the display width in pixels; the width stays 0 until init is called with an
 * activity, and calling init again refreshes it.
 */
package com.renvonia.matrix256_driver.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * The display size, read once from the first screen.
 */
public class ScreenData {
    private static final ScreenData instance = new ScreenData();
    private int displayWidth;

    public static ScreenData getInstance() {
        return instance;
    }

    public void init(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        displayWidth = metrics.widthPixels;
    }

    public int getDisplayWidth() {
        return displayWidth;
    }
}
