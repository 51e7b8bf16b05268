/*
 * Sets an activity's status bar to a colour resource resolved through ContextCompat; below
 * Lollipop, which has no status bar colour, the call does nothing.
 */
package com.renvonia.matrix256_driver.utils;

import android.app.Activity;
import android.os.Build;

import androidx.core.content.ContextCompat;

/**
 * Colours the status bar of one activity.
 */
public class StatusBar {
    private final Activity activity;

    public StatusBar(Activity activity) {
        this.activity = activity;
    }

    public void setColor(int colorRes) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, colorRes));
        }
    }
}
