/*
 * Shows the about layout; its back button finishes the activity, returning to whichever screen
 * started it, with nothing beyond BaseActivity's own onCreate.
 */
package com.renvonia.matrix256_driver.activity;

import android.os.Bundle;

import com.renvonia.matrix256_driver.R;
import com.renvonia.matrix256_driver.base.BaseActivity;

/**
 * The app's name and version, and a way back.
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
    }
}
