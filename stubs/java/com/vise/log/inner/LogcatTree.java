package com.vise.log.inner;

import android.util.Log;

/**
 * Stand-in for the ViseLog library's logcat tree: hands each formatted message to
 * android.util.Log.
 */
public class LogcatTree {

    public void log(int priority, String tag, String message) {
        Log.println(priority, tag, message);
    }
}
