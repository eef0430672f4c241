package com.evritec.sifa.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * The A–Z side index of the friend lists. The letters share the height evenly; touching or
 * dragging reports the letter under the finger, lifting reports the end of the touch.
 */
public class AssortView extends View {

    /** The group keys the friend lists use (AssortPinyinList): A–Z, then "#" for the rest. */
    public static final String[] ASSORT_TEXT = {"A", "B", "C", "D", "E", "F", "G", "H", "I",
            "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y",
            "Z", "#"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int selectIndex = -1;
    private OnTouchAssortListener onTouch;

    public AssortView(Context context) {
        super(context);
        init();
    }

    public AssortView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AssortView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        paint.setColor(Color.parseColor("#8c8c8c"));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
    }

    public void setOnTouchAssortListener(OnTouchAssortListener onTouch) {
        this.onTouch = onTouch;
    }

    /**
     * Index of the letter at height y in a bar of the given height, clamped to the first and last
     * letter; -1 when the bar has no height.
     */
    public static int getIndexAt(float y, int height) {
        if (height <= 0) {
            return -1;
        }
        int index = (int) (y / height * ASSORT_TEXT.length);
        if (index < 0) {
            index = 0;
        } else if (index >= ASSORT_TEXT.length) {
            index = ASSORT_TEXT.length - 1;
        }
        return index;
    }

    /**
     * The letter at height y of this view, or null before layout.
     */
    public String getLetterAt(float y) {
        int index = getIndexAt(y, getHeight() - getPaddingTop() - getPaddingBottom() > 0
                ? getHeight() - getPaddingTop() - getPaddingBottom() : getHeight());
        if (index < 0) {
            return null;
        }
        return ASSORT_TEXT[index];
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        int width = getWidth();
        if (height <= 0) {
            return;
        }
        if (selectIndex >= 0) {
            // Shades the bar while a finger is on it.
            canvas.drawColor(0x1f000000);
        }
        float interval = (float) height / ASSORT_TEXT.length;
        Paint.FontMetrics fm = paint.getFontMetrics();
        for (int i = 0; i < ASSORT_TEXT.length; i++) {
            paint.setFakeBoldText(i == selectIndex);
            paint.setColor(i == selectIndex ? Color.parseColor("#3dbdf1") : Color.parseColor("#8c8c8c"));
            float centreY = getPaddingTop() + interval * i + interval / 2;
            float baseline = centreY - (fm.ascent + fm.descent) / 2;
            canvas.drawText(ASSORT_TEXT[i], width / 2f, baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float y = event.getY() - getPaddingTop();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE: {
                int height = getHeight() - getPaddingTop() - getPaddingBottom();
                int index = getIndexAt(y, height > 0 ? height : getHeight());
                if (index >= 0 && (index != selectIndex || event.getActionMasked() == MotionEvent.ACTION_DOWN)) {
                    selectIndex = index;
                    if (onTouch != null) {
                        onTouch.onTouchAssortListener(ASSORT_TEXT[index]);
                    }
                    invalidate();
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                selectIndex = -1;
                if (onTouch != null) {
                    onTouch.onTouchAssortUP();
                }
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * 字母被触摸的监听
     */
    public interface OnTouchAssortListener {
        void onTouchAssortListener(String letter);

        void onTouchAssortUP();
    }
}
