package com.inks.inkslibrary.Utils;

import android.util.Log;

/**
 * Stand-in for the inkslibrary log helper: logs under the tag "L".
 */
public class L {

    public static void e(String message) {
        Log.e("L", message);
    }
}
