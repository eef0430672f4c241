/*
 * Draws the current day's horizontal intraday chart on top of VTimesView and replaces its gesture
 * handling and axis labels. Gestures here only drive a detail cursor: a held press turns
 * showDetails on and sets touchX, drags move touchX while the cursor is shown, and taps, flings
 * and double taps turn it off. drawTitles labels a price axis centered on prevClose, with the
 * matching change shown on the right. It also draws a two-level volume axis with a unit and nine
 * fixed session times along the bottom.
 */
package com.evritec.sifa.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * 当日水平时间轴分时图
 */
public class HTimesView extends VTimesView {

    /**
     * Constructor
     * @param context
     */
    public HTimesView(Context context) {
        super(context);
    }

    /**
     * Constructor
     * @param context
     * @param attrs
     */
    public HTimesView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Constructor
     * @param context
     * @param attrs
     * @param style
     */
    public HTimesView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
    }

    /**
     * 初始化手势监听器
     * @param context 
     */
    @Override
    protected void initGestureDetector(final Context context) {
        mGestureDetector = new GestureDetector(context, 
        new GestureDetector.SimpleOnGestureListener() {
            
            // Clears the cursor and redraws only when it was showing.
            private void reset() {
                if (showDetails) {
                    showDetails = false;
                    postInvalidate();
                }
            }
            
            @Override
            public boolean onDown(MotionEvent event) {
                // Returning true keeps the detector receiving the rest of the gesture, which the
                // later callbacks depend on.
                return true;
            }
            
            @Override
            public boolean onDoubleTap(MotionEvent event) {
                // Clears the cursor before notifying the listener.
                reset();
                mOnMoveListener.onDoubleClick();
                return true;
            }
            
            @Override
            public void onShowPress(MotionEvent event) {
                // The raw screen x of the held press becomes the cursor position.
                touchX = event.getRawX();
                showDetails = true;
                postInvalidate();
            }
            
            @Override
            public boolean onSingleTapUp(MotionEvent event) {
                reset();
                return true;
            }
            
            @Override
            public boolean onSingleTapConfirmed(MotionEvent event) {
                reset();
                return true;
            }
            
            @Override
            public boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX, float distanceY) {
                // Dragging has no effect unless the cursor is showing; this view does not scroll
                // any data.
                if (showDetails) {
                    touchX = event2.getRawX();
                    postInvalidate();
                }
                return true;
            }
            
            @Override
            public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
                // A fling only hides the cursor.
                reset();
                return true;
            }
        }); 
    }

    /**
     * 绘制标题
     * @param canvas 
     */
    @Override
    protected void drawTitles(Canvas canvas) {
        // Text uses axisTitleSize. The colour is set per label: green below the previous close,
        // white at it and red above it.
        Paint titlePaint = new Paint();
        titlePaint.setTextSize(axisTitleSize);
        titlePaint.setColor(Color.WHITE);
        titlePaint.setColor(DEFAULT_COLOR_GREEN);
        
        //绘制上图Y轴刻度
        String price = priceDecimalFormat.format(prevClose - uperHalfHigh);
        // The price axis runs in six equal steps from prevClose minus uperHalfHigh at the bottom
        // to prevClose plus uperHalfHigh at the top. For example, prevClose 10 and uperHalfHigh
        // 0.6 give 9.4, 9.6, 9.8, 10, 10.2, 10.4 and 10.6.
        float strWidth = titlePaint.measureText(price);
        canvas.drawText(price, uperChartLeft - strWidth - 5, uperChartBottom + axisTitleSize / 2, titlePaint);
        // The right column shows each level's offset as a fraction of prevClose, passed to
        // rangeDecimalFormat; with the numbers above, the bottom row is -0.06.
        String range = rangeDecimalFormat.format(-uperHalfHigh / prevClose);
        canvas.drawText(range, uperChartRight + 5, uperChartBottom + axisTitleSize / 2, titlePaint);
 
        titlePaint.setColor(DEFAULT_COLOR_GREEN);
        // The second green row is two thirds of the half range below the close, e.g. 9.6 in the
        // example above.
        price = priceDecimalFormat.format(prevClose - uperHalfHigh / 3 * 2);
        strWidth = titlePaint.measureText(price);
        canvas.drawText(price, uperChartLeft - strWidth - 5, uperChartBottom - getUperLatitudeSpacing() * 1 + axisTitleSize / 2, titlePaint);
        range = rangeDecimalFormat.format((float)-uperHalfHigh / 3 * 2 / prevClose);
        canvas.drawText(range, uperChartRight + 5, uperChartBottom - getUperLatitudeSpacing() * 1 + axisTitleSize / 2, titlePaint);

        titlePaint.setColor(DEFAULT_COLOR_GREEN);
        price = priceDecimalFormat.format(prevClose - uperHalfHigh / 3 * 1);
        strWidth = titlePaint.measureText(price);
        canvas.drawText(price, uperChartLeft - strWidth - 5, uperChartBottom - getUperLatitudeSpacing() * 2 + axisTitleSize / 2, titlePaint);
        range = rangeDecimalFormat.format((float)-uperHalfHigh / 3 / prevClose);
        canvas.drawText(range, uperChartRight + 5, uperChartBottom - getUperLatitudeSpacing() * 2 + axisTitleSize / 2, titlePaint);

        titlePaint.setColor(Color.WHITE);
        price = priceDecimalFormat.format(prevClose);
        strWidth = titlePaint.measureText(price);
        canvas.drawText(price, uperChartLeft - strWidth - 5, uperChartBottom - getUperLatitudeSpacing() * 3 + axisTitleSize / 2, titlePaint);
        // The center row is the previous close itself, so its change is written directly as zero.
        range = "0.00%";
        // Non-negative change labels start 10 pixels right of the chart and negative ones 5 pixels
        // right, matching the offsets used for each row.
        canvas.drawText(range, uperChartRight + 10, uperChartBottom - getUperLatitudeSpacing() * 3 + axisTitleSize / 2, titlePaint);

        titlePaint.setColor(DEFAULT_COLOR_RED);
        price = priceDecimalFormat.format(prevClose + uperHalfHigh / 3 * 1);
        strWidth = titlePaint.measureText(price);
        canvas.drawText(price, uperChartLeft - strWidth - 5, uperChartBottom - getUperLatitudeSpacing() * 4 + axisTitleSize / 2, titlePaint);
        range = rangeDecimalFormat.format((float)uperHalfHigh / 3 / prevClose);
        canvas.drawText(range, uperChartRight + 10, uperChartBottom - getUperLatitudeSpacing() * 4 + axisTitleSize / 2, titlePaint);

        titlePaint.setColor(DEFAULT_COLOR_RED);
        price = priceDecimalFormat.format(prevClose + uperHalfHigh / 3 * 2);
        strWidth = titlePaint.measureText(price);
        canvas.drawText(price, uperChartLeft - strWidth - 5, uperChartBottom - getUperLatitudeSpacing() * 5 + axisTitleSize / 2, titlePaint);
        range = rangeDecimalFormat.format((float)uperHalfHigh / 3 * 2 / prevClose);
        canvas.drawText(range, uperChartRight + 10, uperChartBottom - getUperLatitudeSpacing() * 5 + axisTitleSize / 2, titlePaint);

        titlePaint.setColor(DEFAULT_COLOR_RED);
        price = priceDecimalFormat.format(prevClose + uperHalfHigh);
        strWidth = titlePaint.measureText(price);
        canvas.drawText(price, uperChartLeft - strWidth - 5, uperChartBottom - getUperLatitudeSpacing() * 6 + axisTitleSize / 2, titlePaint);
        range = rangeDecimalFormat.format((float)uperHalfHigh / prevClose);
        canvas.drawText(range, uperChartRight + 10, uperChartBottom - getUperLatitudeSpacing() * 6 + axisTitleSize / 2, titlePaint);

        //绘制下图Y轴刻度
        long chushu = 1;
        // Picks a volume divisor: 100000000 once lowerHigh reaches that value, 10000 once it
        // reaches 10000, otherwise 1. For example, lowerHigh 3000 keeps divisor 1, labels 3000 and
        // 1500, and unit 手.
        if (((float) lowerHigh / 10000 / 10000) >= 1) {
            chushu = 100000000;
        } else if (((float)lowerHigh / 10000) >= 1) {
            chushu = 10000;
        }
        titlePaint.setColor(Color.WHITE);
        String txt1 = priceDecimalFormat.format(lowerHigh / chushu);
        float strWidth1 = titlePaint.measureText(txt1);
        // The top volume label sits at the top of the lower chart, shifted down by half the text
        // size.
        canvas.drawText(txt1, uperChartLeft - strWidth1 - 5, lowerChartTop + axisTitleSize / 2, titlePaint);
        titlePaint.setColor(Color.WHITE);
        float qunLow = ((float)lowerHigh / chushu / 2);
        String txt2 = priceDecimalFormat.format(qunLow);
        strWidth1 = titlePaint.measureText(txt2);
        // The half-volume label sits at the vertical middle of the lower chart, without the
        // half-text-size shift used for the top label.
        canvas.drawText(txt2, uperChartLeft - strWidth1 - 5, lowerChartTop + mLowerChartHeight / 2f, titlePaint);
        
        //绘制下图成交量单位
        titlePaint.setColor(Color.WHITE);
        String unitStr = "手";
        // The unit follows the divisor chosen above.
        if (chushu == 100000000) {
            unitStr = "亿手";
        } else if (chushu == 10000) {
            unitStr = "万手";
        }
        strWidth1 = titlePaint.measureText(unitStr);
        canvas.drawText(unitStr, uperChartLeft - strWidth1 - 5, lowerChartBottom, titlePaint);

        //绘制X轴的九个时间
        titlePaint.setColor(Color.WHITE);
        String txt = "9:30";
        // The opening time is left-aligned at the chart's left edge.
        canvas.drawText(txt, uperChartLeft, uperChartBottom + axisTitleSize + 5 + uperBorderSpace, titlePaint);
        txt = "10:00";
        strWidth = titlePaint.measureText(txt);
        // The middle times are centered on longitude lines one to seven, spaced by
        // getUperLongitudeSpacing, so 11:30 and 13:30 sit on adjacent lines.
        canvas.drawText(txt, uperChartLeft + getUperLongitudeSpacing() * 1 - strWidth / 2, uperChartBottom + axisTitleSize + 5 + uperBorderSpace, titlePaint);
        txt = "10:30";
        strWidth = titlePaint.measureText(txt);
        canvas.drawText(txt, uperChartLeft + getUperLongitudeSpacing() * 2 - strWidth / 2, uperChartBottom + axisTitleSize + 5 + uperBorderSpace, titlePaint);
        txt = "11:00";
        strWidth = titlePaint.measureText(txt);
        canvas.drawText(txt, uperChartLeft + getUperLongitudeSpacing() * 3 - strWidth / 2, uperChartBottom + axisTitleSize + 5 + uperBorderSpace, titlePaint);
        txt = "11:30";
        strWidth = titlePaint.measureText(txt);
        canvas.drawText(txt, uperChartLeft + getUperLongitudeSpacing() * 4 - strWidth / 2, uperChartBottom + axisTitleSize + 5 + uperBorderSpace, titlePaint);
        txt = "13:30";
        strWidth = titlePaint.measureText(txt);
        canvas.drawText(txt, uperChartLeft + getUperLongitudeSpacing() * 5 - strWidth / 2, uperChartBottom + axisTitleSize + 5 + uperBorderSpace, titlePaint);
        txt = "14:00";
        strWidth = titlePaint.measureText(txt);
        canvas.drawText(txt, uperChartLeft + getUperLongitudeSpacing() * 6 - strWidth / 2, uperChartBottom + axisTitleSize + 5 + uperBorderSpace, titlePaint);
        txt = "14:30";
        strWidth = titlePaint.measureText(txt);
        canvas.drawText(txt, uperChartLeft + getUperLongitudeSpacing() * 7 - strWidth / 2, uperChartBottom + axisTitleSize + 5 + uperBorderSpace, titlePaint);
        txt = "15:00";
        strWidth = titlePaint.measureText(txt);
        // The closing time is right-aligned to the chart's right edge.
        canvas.drawText(txt, uperChartRight - strWidth, uperChartBottom + axisTitleSize + 5 + uperBorderSpace, titlePaint);
    }
    
}
