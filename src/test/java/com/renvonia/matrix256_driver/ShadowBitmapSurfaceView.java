package com.renvonia.matrix256_driver;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Robolectric has no compositor: this gives a SurfaceView a surface in a bitmap, so what the app
 * draws on it can be put into the saved screen.
 */
@Implements(SurfaceView.class)
public class ShadowBitmapSurfaceView extends ShadowSurfaceView {
    private final BitmapHolder holder = new BitmapHolder();

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }

    public static class BitmapHolder extends FakeSurfaceHolder {
        public Bitmap surface;

        @Override
        public Canvas lockCanvas() {
            return surface == null ? null : new Canvas(surface);
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
        }
    }
}
