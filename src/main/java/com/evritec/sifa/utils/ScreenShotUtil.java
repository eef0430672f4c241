/*
 * Captures the activity's window as screen_shot.jpg in the folder given by FileUtils and returns
 * the file's absolute path. It renders the decor view's drawing cache and writes a JPEG at quality
 * 100. It then recycles the bitmap and destroys the cache.
 */
package com.evritec.sifa.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;

import io.rong.imkit.R;

import java.io.File;
import java.io.FileOutputStream;

public class ScreenShotUtil {

    public static String takeScreenShot(Activity activity) {
        File fileImage = new File(FileUtils.getFileAddress(0,
                activity.getResources().getString(R.string.app_name),
                activity), "screen_shot.jpg");

        View decorView = activity.getWindow().getDecorView().getRootView();
        decorView.setDrawingCacheEnabled(true);
        decorView.buildDrawingCache();
        Bitmap drawingCache = decorView.getDrawingCache();
        Rect outRect = new Rect();
        activity.getWindow().getDecorView()
                .getWindowVisibleDisplayFrame(outRect);
        // The top of the visible frame is the status bar height. For example, 72 px on a 1920 px
        // screen leaves 1848 px to keep.
        int statusBarHeight = outRect.top;
        int screenWidth = activity.getWindowManager().getDefaultDisplay()
                .getWidth();
        int screenHeight = activity.getWindowManager().getDefaultDisplay()
                .getHeight();
        Bitmap bitmap = null;
        // Cut off the status bar when the cached view is taller than the visible area
        if (screenHeight - statusBarHeight < drawingCache.getHeight()) {
            // Capping the width at the cache width keeps createBitmap from reading past the
            // cache's right edge.
            if (screenWidth <= drawingCache.getWidth()) {
                bitmap = Bitmap.createBitmap(drawingCache, 0,
                        statusBarHeight, screenWidth, screenHeight
                                - statusBarHeight);
            } else {
                bitmap = Bitmap.createBitmap(drawingCache, 0,
                        statusBarHeight, drawingCache.getWidth(),
                        screenHeight - statusBarHeight);
            }
        } else {
            // Here the saved bitmap is the cache itself, so the recycle below recycles the cache
            // bitmap.
            bitmap = drawingCache;
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(fileImage);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null)
                    fos.close();
                bitmap.recycle();
            } catch (Exception e) {
                e.printStackTrace();
            }
            decorView.destroyDrawingCache();
            decorView.setDrawingCacheEnabled(false);
        }
        // The path is returned even when writing failed, because exceptions are only printed.
        return fileImage.getAbsolutePath();
    }

}
