package com.inks.inkslibrary.Utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Stand-in for the inkslibrary toast helper.
 */
public class T {

    public static void showShort(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
