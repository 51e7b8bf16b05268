package com.renvonia.matrix256_driver.utils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

public class FileUtil2 {

    /**
     * True when the file decodes as an image.
     */
    public static boolean isImageFile(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options.outWidth > 0 && options.outHeight > 0;
    }

    /**
     * A Uri other apps and the content resolver can open: the app's FileProvider (paths in
     * xml/provider_paths) from Android 7 on, a file Uri before.
     */
    public static Uri getFileUri(Context context, String type, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        }
        return Uri.fromFile(file);
    }
}
