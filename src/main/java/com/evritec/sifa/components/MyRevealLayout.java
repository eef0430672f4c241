package com.evritec.sifa.components;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Wraps a price block and plays a ripple over it when the price moves: an oval (or colour) that
 * grows from the centre to the whole block while fading out, repeated a given number of times.
 * Red on a rise, green on a fall; the caller passes either a drawable/mipmap id or a colour id.
 */
public class MyRevealLayout extends RelativeLayout {

    /** Duration of one ripple, in milliseconds. */
    public static final long RIPPLE_DURATION = 600;

    private Drawable rippleDrawable;
    private float rippleProgress;
    private ValueAnimator animator;
    private final Rect rippleBounds = new Rect();

    public MyRevealLayout(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public MyRevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public MyRevealLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
    }

    /**
     * Plays the ripple.
     *
     * @param drawableRes a drawable or mipmap id (an oval shape), or a colour id
     * @param times       number of ripples, at least 1
     */
    public void startRipplesEffect(int drawableRes, int times) {
        Drawable drawable = resolveRippleDrawable(drawableRes);
        if (drawable == null) {
            return;
        }
        if (animator != null) {
            animator.cancel();
        }
        rippleDrawable = drawable.mutate();
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(RIPPLE_DURATION);
        animator.setRepeatCount(Math.max(1, times) - 1);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                rippleProgress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (animation == animator) {
                    rippleDrawable = null;
                    animator = null;
                    invalidate();
                }
            }
        });
        rippleProgress = 0f;
        animator.start();
    }

    /** True while a ripple is playing. */
    public boolean isRippling() {
        return rippleDrawable != null;
    }

    /**
     * Turns a resource id into the drawable to play: colour ids become a ColorDrawable, drawable
     * and mipmap ids are loaded as they are. Null for an unknown id.
     */
    Drawable resolveRippleDrawable(int resId) {
        Resources res = getResources();
        try {
            String type = res.getResourceTypeName(resId);
            if ("color".equals(type)) {
                return new ColorDrawable(res.getColor(resId));
            }
            return res.getDrawable(resId);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    /**
     * Bounds of the ripple at the given progress (0..1): centred, growing from nothing to the
     * whole view.
     */
    Rect computeRippleBounds(float progress, int width, int height) {
        int halfW = (int) (width * progress / 2);
        int halfH = (int) (height * progress / 2);
        int cx = width / 2;
        int cy = height / 2;
        rippleBounds.set(cx - halfW, cy - halfH, cx + halfW, cy + halfH);
        return rippleBounds;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        Drawable drawable = rippleDrawable;
        if (drawable != null) {
            drawable.setBounds(computeRippleBounds(rippleProgress, getWidth(), getHeight()));
            // Opaque at the start, transparent at the end.
            drawable.setAlpha((int) (255 * (1f - rippleProgress)));
            drawable.draw(canvas);
        }
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }
}
