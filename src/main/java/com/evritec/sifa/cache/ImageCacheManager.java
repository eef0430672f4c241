package com.evritec.sifa.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.evritec.sifa.utils.XLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap cache of user avatars, keyed by MD5 of the logo: a memory LRU in front of a disk copy in
 * the app cache directory, so entries survive restarts.
 */
public class ImageCacheManager {

    private static final String TAG = "ImageCacheManager";

    private final LruCache<String, Bitmap> memoryCache;
    private final File diskDir;

    public ImageCacheManager(Context context) {
        // One eighth of the VM heap, counted in kilobytes.
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        memoryCache = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return Math.max(1, bitmap.getByteCount() / 1024);
            }
        };
        diskDir = new File(context.getApplicationContext().getCacheDir(), "user_logo");
        if (!diskDir.exists()) {
            diskDir.mkdirs();
        }
    }

    private File getFile(String key) {
        return new File(diskDir, key + ".png");
    }

    public boolean containsKey(String key) {
        if (key == null) {
            return false;
        }
        return memoryCache.get(key) != null || getFile(key).isFile();
    }

    /**
     * Null when absent.
     */
    public Bitmap getBitmap(String key) {
        if (key == null) {
            return null;
        }
        Bitmap bitmap = memoryCache.get(key);
        if (bitmap == null) {
            File file = getFile(key);
            if (file.isFile()) {
                bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                if (bitmap != null) {
                    memoryCache.put(key, bitmap);
                }
            }
        }
        return bitmap;
    }

    public void putBitmap(String key, Bitmap bitmap) {
        if (key == null || bitmap == null) {
            return;
        }
        memoryCache.put(key, bitmap);
        if (!diskDir.exists()) {
            diskDir.mkdirs();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(getFile(key));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (IOException e) {
            XLog.e(TAG, "putBitmap " + e.getMessage());
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
