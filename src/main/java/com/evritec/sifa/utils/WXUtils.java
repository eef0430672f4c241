package com.evritec.sifa.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Helpers for WeChat share messages.
 */
public final class WXUtils {

    /**
     * WeChat rejects thumbnails larger than 32 KB.
     */
    private static final int THUMB_LIMIT = 32 * 1024;

    private WXUtils() {
    }

    /**
     * Bytes of the bitmap for WXMediaMessage.thumbData: PNG when it fits the thumbnail limit,
     * otherwise JPEG at falling quality until it fits. The bitmap is recycled when asked.
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        int quality = 90;
        while (output.size() > THUMB_LIMIT && quality > 10) {
            output.reset();
            bmp.compress(Bitmap.CompressFormat.JPEG, quality, output);
            quality -= 10;
        }
        if (needRecycle) {
            bmp.recycle();
        }
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Unique transaction id: the type followed by the current time.
     */
    public static String buildTransaction(String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
