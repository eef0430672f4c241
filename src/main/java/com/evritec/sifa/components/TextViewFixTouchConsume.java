package com.evritec.sifa.components;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * A TextView for list rows whose text holds ClickableSpans (@nickname, #stock#). A touch is
 * consumed only when it lands on a link, so taps elsewhere still reach the row.
 */
public class TextViewFixTouchConsume extends TextView {

    /** Set by the movement method: whether the current touch hit a link. */
    boolean linkHit;

    public TextViewFixTouchConsume(Context context) {
        super(context);
    }

    public TextViewFixTouchConsume(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewFixTouchConsume(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        linkHit = false;
        boolean res = super.onTouchEvent(event);
        if (getMovementMethod() instanceof LocalLinkMovementMethod) {
            return linkHit;
        }
        return res;
    }

    @Override
    public boolean hasFocusable() {
        // Movement methods make a TextView focusable, which would stop the row from taking
        // clicks; the view reports itself as not focusable instead.
        if (getMovementMethod() instanceof LocalLinkMovementMethod) {
            return false;
        }
        return super.hasFocusable();
    }

    /**
     * Performs the span clicks and tells the view whether a link was hit.
     */
    public static class LocalLinkMovementMethod extends LinkMovementMethod {
        private static LocalLinkMovementMethod sInstance;

        public static LocalLinkMovementMethod getInstance() {
            if (sInstance == null) {
                sInstance = new LocalLinkMovementMethod();
            }
            return sInstance;
        }

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                ClickableSpan[] link = findLinks(widget, buffer, event);
                if (link.length != 0) {
                    if (action == MotionEvent.ACTION_UP) {
                        link[0].onClick(widget);
                    } else {
                        Selection.setSelection(buffer, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]));
                    }
                    if (widget instanceof TextViewFixTouchConsume) {
                        ((TextViewFixTouchConsume) widget).linkHit = true;
                    }
                    return true;
                } else {
                    Selection.removeSelection(buffer);
                    return false;
                }
            }
            return false;
        }

        /**
         * The clickable spans under the touch point.
         */
        static ClickableSpan[] findLinks(TextView widget, Spanned buffer, MotionEvent event) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();
            x += widget.getScrollX();
            y += widget.getScrollY();
            Layout layout = widget.getLayout();
            if (layout == null) {
                return new ClickableSpan[0];
            }
            int line = layout.getLineForVertical(y);
            if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) {
                return new ClickableSpan[0];
            }
            int off = layout.getOffsetForHorizontal(line, x);
            return buffer.getSpans(off, off, ClickableSpan.class);
        }
    }
}
