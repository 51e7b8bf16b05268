package com.renvonia.matrix256_driver.utils;

import android.app.Activity;
import android.view.WindowManager;

public class DisplayUtils {

    /**
     * Dims the activity's window while a popup is over it: 1 is fully bright.
     */
    public static void setBgAlpha(Activity activity, float alpha) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = alpha;
        activity.getWindow().setAttributes(params);
    }
}
