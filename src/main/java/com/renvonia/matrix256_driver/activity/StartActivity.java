/*
 * Shows the logo layout, starts MainActivity at once with no wait, and finishes itself so that
 * Back from MainActivity does not return to this screen.
 */
package com.renvonia.matrix256_driver.activity;

import android.content.Intent;
import android.os.Bundle;

import com.renvonia.matrix256_driver.R;
import com.renvonia.matrix256_driver.base.BaseActivity;

/**
 * The launcher: shows the logo screen and opens MainActivity.
 */
public class StartActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logo);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
