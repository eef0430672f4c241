package polites;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that can be zoomed (pinch, double tap) and panned (drag, fling). The image is
 * drawn through a matrix; it never gets smaller than needed to cover the clip rectangle (the whole
 * view unless {@link #setClipRect(RectF)} names a smaller one) and cannot be dragged so that the
 * clip rectangle shows anything but image.
 */
public class GestureImageView extends ImageView {

    private static final float MAX_SCALE_FACTOR = 4f;
    private static final float DOUBLE_TAP_SCALE_FACTOR = 2f;

    private final Matrix imageMatrix = new Matrix();
    private final float[] matrixValues = new float[9];
    private final RectF clipRect = new RectF();
    private boolean hasClipRect;
    private boolean initialised;
    private float minScale = 1f;

    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    private GestureImageViewListener gestureImageViewListener;
    private FlingAnimation flingAnimation;
    private Runnable animator;

    public GestureImageView(Context context) {
        super(context);
        init(context);
    }

    public GestureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GestureImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                stopAnimation();
                if (gestureImageViewListener != null) {
                    gestureImageViewListener.onTouch(e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (!scaleDetector.isInProgress()) {
                    panBy(-distanceX, -distanceY);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float scale = getScale();
                if (scale < minScale * DOUBLE_TAP_SCALE_FACTOR) {
                    zoomBy(minScale * DOUBLE_TAP_SCALE_FACTOR / scale, e.getX(), e.getY());
                } else {
                    zoomBy(minScale / scale, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                startFling(velocityX, velocityY);
                return true;
            }
        });
    }

    public void setGestureImageViewListener(GestureImageViewListener listener) {
        this.gestureImageViewListener = listener;
    }

    /**
     * The rectangle (in view coordinates) the image must always cover.
     */
    public void setClipRect(RectF rect) {
        clipRect.set(rect);
        hasClipRect = true;
        initialised = false;
        fitImage();
    }

    /** Current zoom: image pixels to view pixels. */
    public float getScale() {
        imageMatrix.getValues(matrixValues);
        return matrixValues[Matrix.MSCALE_X];
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        initialised = false;
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        initialised = false;
        fitImage();
    }

    private RectF getTargetRect() {
        if (hasClipRect && !clipRect.isEmpty()) {
            return clipRect;
        }
        return new RectF(0, 0, getWidth(), getHeight());
    }

    /**
     * Scales the image to cover the clip rectangle and centres it there.
     */
    private void fitImage() {
        Drawable drawable = getDrawable();
        if (drawable == null || getWidth() == 0 || getHeight() == 0 || initialised) {
            return;
        }
        int dw = drawable.getIntrinsicWidth();
        int dh = drawable.getIntrinsicHeight();
        if (dw <= 0 || dh <= 0) {
            return;
        }
        RectF target = getTargetRect();
        minScale = Math.max(target.width() / dw, target.height() / dh);
        imageMatrix.reset();
        imageMatrix.postScale(minScale, minScale);
        imageMatrix.postTranslate(target.centerX() - dw * minScale / 2f, target.centerY() - dh * minScale / 2f);
        initialised = true;
        applyMatrix();
    }

    private RectF getImageRect() {
        Drawable drawable = getDrawable();
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        imageMatrix.mapRect(rect);
        return rect;
    }

    /**
     * Zooms by factor around (focusX, focusY), kept between the covering scale and 4 times it.
     */
    public void zoomBy(float factor, float focusX, float focusY) {
        if (getDrawable() == null || !initialised) {
            return;
        }
        float scale = getScale();
        float target = scale * factor;
        if (target < minScale) {
            factor = minScale / scale;
        } else if (target > minScale * MAX_SCALE_FACTOR) {
            factor = minScale * MAX_SCALE_FACTOR / scale;
        }
        imageMatrix.postScale(factor, factor, focusX, focusY);
        applyMatrix();
        if (gestureImageViewListener != null) {
            gestureImageViewListener.onScale(getScale());
        }
    }

    /**
     * Moves the image by (dx, dy), as far as the clip rectangle stays covered.
     */
    public void panBy(float dx, float dy) {
        if (getDrawable() == null || !initialised) {
            return;
        }
        imageMatrix.postTranslate(dx, dy);
        applyMatrix();
        if (gestureImageViewListener != null) {
            RectF rect = getImageRect();
            gestureImageViewListener.onPosition(rect.centerX(), rect.centerY());
        }
    }

    /**
     * Keeps the clip rectangle inside the image, then shows the matrix.
     */
    private void applyMatrix() {
        RectF image = getImageRect();
        RectF target = getTargetRect();
        float dx = 0;
        float dy = 0;
        if (image.width() <= target.width()) {
            dx = target.centerX() - image.centerX();
        } else if (image.left > target.left) {
            dx = target.left - image.left;
        } else if (image.right < target.right) {
            dx = target.right - image.right;
        }
        if (image.height() <= target.height()) {
            dy = target.centerY() - image.centerY();
        } else if (image.top > target.top) {
            dy = target.top - image.top;
        } else if (image.bottom < target.bottom) {
            dy = target.bottom - image.bottom;
        }
        imageMatrix.postTranslate(dx, dy);
        setImageMatrix(imageMatrix);
    }

    private void startFling(float velocityX, float velocityY) {
        stopAnimation();
        flingAnimation = new FlingAnimation();
        flingAnimation.setVelocityX(velocityX);
        flingAnimation.setVelocityY(velocityY);
        flingAnimation.setListener(new FlingAnimationListener() {
            @Override
            public void onMove(float offsetX, float offsetY) {
                panBy(offsetX, offsetY);
            }

            @Override
            public void onComplete() {
            }
        });
        animate(flingAnimation);
    }

    /**
     * Runs an animation frame by frame until its update returns false.
     */
    public void animate(final Animation animation) {
        stopAnimation();
        animator = new Runnable() {
            private long last = System.currentTimeMillis();

            @Override
            public void run() {
                long now = System.currentTimeMillis();
                long duration = Math.max(1, now - last);
                last = now;
                if (animation.update(GestureImageView.this, duration) && animator == this) {
                    postOnAnimation(this);
                } else if (animator == this) {
                    animator = null;
                }
            }
        };
        postOnAnimation(animator);
    }

    private void stopAnimation() {
        if (animator != null) {
            removeCallbacks(animator);
            animator = null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnimation();
        super.onDetachedFromWindow();
    }
}
