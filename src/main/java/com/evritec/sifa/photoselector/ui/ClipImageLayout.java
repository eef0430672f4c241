package com.evritec.sifa.photoselector.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.evritec.sifa.photoselector.model.PhotoModel;

import java.io.IOException;

import polites.GestureImageView;

/**
 * The crop screen's frame: the photo in a zoom/pan view under a fixed square frame. The area
 * outside the frame is dimmed; {@link #clip()} returns what is inside the frame.
 */
public class ClipImageLayout extends RelativeLayout {

    /** Horizontal gap between the frame and the layout's sides, in dp. */
    private static final int FRAME_HORIZONTAL_PADDING_DP = 20;

    private final GestureImageView mZoomImageView;
    private final ClipFrameView mClipFrameView;
    private final Rect mFrame = new Rect();
    private final int mHorizontalPadding;

    public ClipImageLayout(Context context) {
        this(context, null);
    }

    public ClipImageLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClipImageLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mHorizontalPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                FRAME_HORIZONTAL_PADDING_DP, getResources().getDisplayMetrics());
        mZoomImageView = new GestureImageView(context);
        mClipFrameView = new ClipFrameView(context);
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        addView(mZoomImageView, lp);
        addView(mClipFrameView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * The square frame for a layout of the given size: as wide as the layout less the side gaps
     * (no taller than the layout), centred.
     */
    static Rect computeFrame(int width, int height, int horizontalPadding, Rect out) {
        int side = Math.min(width - 2 * horizontalPadding, height);
        if (side < 0) {
            side = 0;
        }
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        out.set(left, top, left + side, top + side);
        return out;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        computeFrame(w, h, mHorizontalPadding, mFrame);
        mZoomImageView.setClipRect(new RectF(mFrame));
        mClipFrameView.invalidate();
    }

    /**
     * Shows the photo at photo.getOriginalPath(), decoded at about screen size and turned upright
     * from its EXIF orientation.
     */
    public void setImageDrawable(Context context, PhotoModel photo) {
        if (photo == null || photo.getOriginalPath() == null) {
            return;
        }
        int maxSide = Math.max(context.getResources().getDisplayMetrics().widthPixels,
                context.getResources().getDisplayMetrics().heightPixels);
        Bitmap bitmap = decodeSampled(photo.getOriginalPath(), maxSide);
        if (bitmap != null) {
            mZoomImageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Decodes a file so that neither side is much larger than maxSide, rotated upright.
     */
    static Bitmap decodeSampled(String path, int maxSide) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        if (maxSide > 0) {
            while (options.outWidth / (sample * 2) >= maxSide || options.outHeight / (sample * 2) >= maxSide) {
                sample *= 2;
            }
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            return null;
        }
        if (bitmap == null) {
            return null;
        }
        int degrees = readRotation(path);
        if (degrees != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            try {
                Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                if (rotated != bitmap) {
                    bitmap.recycle();
                }
                bitmap = rotated;
            } catch (OutOfMemoryError e) {
                // Keeps the unrotated image.
            }
        }
        return bitmap;
    }

    private static int readRotation(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /**
     * The part of the photo inside the frame, at screen resolution.
     */
    public Bitmap clip() {
        int width = mZoomImageView.getWidth();
        int height = mZoomImageView.getHeight();
        if (width <= 0 || height <= 0 || mFrame.isEmpty()) {
            return centreSquareOfSource();
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        mZoomImageView.draw(canvas);
        Bitmap clipped = Bitmap.createBitmap(bitmap, mFrame.left, mFrame.top, mFrame.width(), mFrame.height());
        if (clipped != bitmap) {
            bitmap.recycle();
        }
        return clipped;
    }

    /**
     * Before layout there is no frame: the centre square of the photo stands in for it.
     */
    private Bitmap centreSquareOfSource() {
        if (!(mZoomImageView.getDrawable() instanceof android.graphics.drawable.BitmapDrawable)) {
            return null;
        }
        Bitmap source = ((android.graphics.drawable.BitmapDrawable) mZoomImageView.getDrawable()).getBitmap();
        if (source == null) {
            return null;
        }
        int side = Math.min(source.getWidth(), source.getHeight());
        return Bitmap.createBitmap(source, (source.getWidth() - side) / 2, (source.getHeight() - side) / 2, side, side);
    }

    /**
     * Dims everything outside the frame and draws the frame's border.
     */
    private class ClipFrameView extends View {
        private final Paint shadePaint = new Paint();
        private final Paint borderPaint = new Paint();

        ClipFrameView(Context context) {
            super(context);
            shadePaint.setColor(0xAA000000);
            borderPaint.setColor(0xFFFFFFFF);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setAntiAlias(true);
            borderPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                    getResources().getDisplayMetrics()));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (mFrame.isEmpty()) {
                return;
            }
            Path shade = new Path();
            shade.setFillType(Path.FillType.EVEN_ODD);
            shade.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            shade.addRect(new RectF(mFrame), Path.Direction.CW);
            canvas.drawPath(shade, shadePaint);
            canvas.drawRect(mFrame, borderPaint);
        }
    }
}
