package com.renvonia.matrix256_driver.utils;

import java.io.File;

public class FileUtil {

    /**
     * Makes the folder and its parents if they are missing.
     */
    public static boolean checkDir(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }
}
