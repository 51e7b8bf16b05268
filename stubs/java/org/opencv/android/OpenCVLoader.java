package org.opencv.android;

import android.util.Log;

import org.bytedeco.javacpp.Loader;

/**
 * Stand-in for OpenCV's Android loader: loads the Linux natives of the org.bytedeco:opencv package,
 * which carries OpenCV's own org.opencv Java API.
 */
public class OpenCVLoader {

    public static boolean initDebug() {
        try {
            Loader.load(org.bytedeco.opencv.opencv_java.class);
            return true;
        } catch (Throwable e) {
            Log.e("OpenCVLoader", "OpenCV natives not loaded", e);
            return false;
        }
    }
}
