package com.evritec.blurbehind;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Blurs a snapshot of an activity's window and puts it, tinted, behind a fragment shown over that
 * activity. One shared instance: execute keeps the blurred bitmap that setBackground uses.
 */
public class BlurBehind {

    /**
     * The snapshot is shrunk by this factor before blurring; the blur radius applies to the
     * shrunk bitmap.
     */
    private static final int SCALE = 4;
    private static final int RADIUS = 8;

    private static BlurBehind mInstance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile Bitmap blurredBitmap;
    private int alpha = 100;
    private int filterColor = -1;

    public static synchronized BlurBehind getInstance() {
        if (mInstance == null) {
            mInstance = new BlurBehind();
        }
        return mInstance;
    }

    private BlurBehind() {
    }

    /**
     * Snapshots the activity's decor view on the calling (main) thread, blurs it on a pool thread
     * and calls the listener on the main thread. Without a drawable snapshot (view not laid out)
     * the old bitmap is dropped and the listener is still called.
     */
    public void execute(Activity activity, final OnBlurCompleteListener listener) {
        View decorView = activity.getWindow().getDecorView();
        int width = decorView.getWidth() / SCALE;
        int height = decorView.getHeight() / SCALE;
        if (width <= 0 || height <= 0) {
            blurredBitmap = null;
            notifyComplete(listener);
            return;
        }
        final Bitmap snapshot = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(snapshot);
        canvas.scale(1f / SCALE, 1f / SCALE);
        decorView.draw(canvas);
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                blurredBitmap = blur(snapshot, RADIUS);
                notifyComplete(listener);
            }
        });
    }

    private void notifyComplete(final OnBlurCompleteListener listener) {
        if (listener == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onBlurComplete();
            }
        });
    }

    /**
     * Alpha (0-255) of the filter colour laid over the blurred bitmap.
     */
    public BlurBehind withAlpha(int alpha) {
        this.alpha = alpha;
        return this;
    }

    public BlurBehind withFilterColor(int color) {
        this.filterColor = color;
        return this;
    }

    /**
     * Puts the kept blurred bitmap, under the filter colour at the set alpha, as the background of
     * the fragment's root view. Does nothing before the fragment has a view.
     */
    public void setBackground(Fragment fragment) {
        View view = fragment.getView();
        if (view == null) {
            return;
        }
        int tint = Color.argb(alpha, Color.red(filterColor), Color.green(filterColor), Color.blue(filterColor));
        ColorDrawable colorDrawable = new ColorDrawable(tint);
        Bitmap bitmap = blurredBitmap;
        Drawable background;
        if (bitmap != null) {
            BitmapDrawable bitmapDrawable = new BitmapDrawable(view.getResources(), bitmap);
            background = new LayerDrawable(new Drawable[]{bitmapDrawable, colorDrawable});
        } else {
            background = colorDrawable;
        }
        view.setBackgroundDrawable(background);
    }

    /**
     * Box blur, three horizontal and vertical passes (close to a Gaussian), on a copy of the
     * pixels.
     */
    private static Bitmap blur(Bitmap source, int radius) {
        int w = source.getWidth();
        int h = source.getHeight();
        int[] pixels = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] buffer = new int[w * h];
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, buffer, w, h, radius, true);
            boxBlur(buffer, pixels, w, h, radius, false);
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    /**
     * One box-blur pass along rows (horizontal) or columns, edges clamped.
     */
    private static void boxBlur(int[] in, int[] out, int w, int h, int radius, boolean horizontal) {
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        int window = radius * 2 + 1;
        for (int line = 0; line < lines; line++) {
            int a = 0;
            int r = 0;
            int g = 0;
            int b = 0;
            for (int i = -radius; i <= radius; i++) {
                int p = in[index(line, clamp(i, length), w, horizontal)];
                a += (p >>> 24);
                r += (p >> 16) & 0xFF;
                g += (p >> 8) & 0xFF;
                b += p & 0xFF;
            }
            for (int i = 0; i < length; i++) {
                out[index(line, i, w, horizontal)] = ((a / window) << 24) | ((r / window) << 16)
                        | ((g / window) << 8) | (b / window);
                int pOut = in[index(line, clamp(i - radius, length), w, horizontal)];
                int pIn = in[index(line, clamp(i + radius + 1, length), w, horizontal)];
                a += (pIn >>> 24) - (pOut >>> 24);
                r += ((pIn >> 16) & 0xFF) - ((pOut >> 16) & 0xFF);
                g += ((pIn >> 8) & 0xFF) - ((pOut >> 8) & 0xFF);
                b += (pIn & 0xFF) - (pOut & 0xFF);
            }
        }
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }

    private static int index(int line, int i, int w, boolean horizontal) {
        return horizontal ? line * w + i : i * w + line;
    }
}
