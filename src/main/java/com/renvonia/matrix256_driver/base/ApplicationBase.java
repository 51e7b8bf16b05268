package com.renvonia.matrix256_driver.base;

import android.app.Application;

/**
 * Base of the application object: gives it a log tag.
 */
public class ApplicationBase extends Application {
    protected final String TAG = getClass().getSimpleName();
}
