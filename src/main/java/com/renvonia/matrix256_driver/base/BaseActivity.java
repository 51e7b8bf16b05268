/*
 * Base activity for the app. On creation it initializes the OpenCV native libraries and registers
 * itself with the MyApplication object. It also offers calls that ask that object to remove this
 * activity or all of them.
 */
package com.renvonia.matrix256_driver.base;

import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.renvonia.matrix256_driver.MyApplication;

import org.opencv.android.OpenCVLoader;

public class BaseActivity extends AppCompatActivity {
    protected MyApplication myApplication;
    private BaseActivity oContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        staticLoadCVLibraries();
        //调用myapplication方法
        if (myApplication == null) {
            // The cast requires the app's Application class to be MyApplication; any other class
            // throws ClassCastException here.
            myApplication = (MyApplication) getApplication();
        }
        oContext = this;
        //添加Activity
        addActivity();
    }

    private void staticLoadCVLibraries() {
        // Only success is logged; if initDebug fails, creation goes on without OpenCV.
        if (OpenCVLoader.initDebug()) {
            Log.i("CV", "Open CV Libraries loaded...");
        }
    }

    //添加Activity
    public void addActivity() {
        myApplication.addActivity_(oContext);
    }

    //移除Activity
    public void removeActivity() {
        myApplication.removeActivity_(oContext);
    }

    public void removeALLActivity() {
        myApplication.removeALLActivity_();
    }

}
