/*
 * Draws a multi-day horizontal chart on top of VKChartsView and replaces its gesture handling and
 * axis labels. A single-finger GestureDetector turns a held press into a detail cursor
 * (showDetails plus mStartX). A horizontal drag shifts the visible window mDataStartIndext by one
 * record, and mOnMoveListener is asked for more data at either end. A ScaleGestureDetector handles
 * pinches by zooming. After each data change the view calls setCurrentData and postInvalidate, and
 * drawTitles then labels the price axis, the volume axis and three dates from the current window.
 */
package com.evritec.sifa.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * 水平时间轴多日线视图
 */
public class HKChartsView extends VKChartsView {
    
    /**
     * Receives only touch streams with more than one pointer, as routed by onTouchEvent; it is
     * created in initGestureDetector.
     */
    private ScaleGestureDetector mScaleGestureDetector;

    /**
     * Constructor
     * @param context
     */
    public HKChartsView(Context context) {
        super(context);
    }

    /**
     * Constructor
     * @param context
     * @param attrs
     */
    public HKChartsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Constructor
     * @param parent
     * @param attrs
     * @param style 
     */
    public HKChartsView(Context parent, AttributeSet attrs, int style) {
        super(parent, attrs, style);
    }
    
    /**
     * 初始化手势监听器
     * @param context
     */
    @Override
    protected void initGestureDetector(final Context context) {
        // Each handler edits the shared fields and then calls postInvalidate, so the next draw
        // reflects the change.
        mGestureDetector = new GestureDetector(context, 
        new GestureDetector.SimpleOnGestureListener() {
            
            // Hides the detail cursor and redraws only when it was showing, so a tap with nothing
            // shown causes no redraw.
            private void reset() {
                if (showDetails) {
                    showDetails = false;
                    postInvalidate();
                }
            }
            
            @Override
            public boolean onDown(MotionEvent event) {
                // Records the raw screen position of the touch; mStartX is also the cursor
                // position that onShowPress and onScroll update.
                mStartX = event.getRawX();
                mStartY = event.getRawY();
                // Returning true makes the detector keep receiving the rest of this gesture, which
                // the later callbacks depend on.
                return true;
            }
            
            @Override
            public boolean onDoubleTap(MotionEvent event) {
                // Notifies the listener first, then clears any detail cursor.
                mOnMoveListener.onDoubleClick();
                reset();
                return true;
            }
            
            @Override
            public void onShowPress(MotionEvent event) {
                // A press held in place turns on the detail cursor at the finger's raw x.
                mStartX = event.getRawX();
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
                // While the cursor is showing, dragging moves the cursor instead of scrolling the
                // data.
                if (showDetails) {
                    mStartX = event2.getRawX();
                    postInvalidate();
                } else {
                    // Drags of 15 pixels or less per event are ignored. Each larger event shifts
                    // the window by exactly one record, so finger speed does not change the step
                    // size.
                    if (Math.abs(distanceX) > 15) {
                        if (event2.getRawX() > event1.getRawX()) { //向右滑动显示了较早的数据
                            // At the first record the index stays put and the listener is told, so
                            // it can supply earlier data; no redraw happens on this path.
                            if (mDataStartIndext == 0) {
                                mOnMoveListener.onLeftMove();
                                return true;
                            } else {
                                mDataStartIndext--;
                            }
                        } else { //向左滑动显示了较晚的数据
                            // The window already ends at the last record when start plus shown
                            // count equals the list size, e.g. start 40, 60 shown, 100 records. In
                            // that case the listener is told instead of the window moving further.
                            if ((mDataStartIndext + mShowDataNum) == mOHLCData.size()) {
                                mOnMoveListener.onRightMove();
                                return true;
                            } else {
                                mDataStartIndext ++;
                            }
                        }
                        // Rebuilds the visible slice from the new start index before redrawing.
                        setCurrentData();
                        postInvalidate();
                    }
                }
                return true;
            }
            
            @Override
            public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
                // A fling does not scroll the data; it only hides the cursor.
                reset();
                return true;
            }
        });
        
        mScaleGestureDetector = new ScaleGestureDetector(context, 
        new ScaleGestureDetector.OnScaleGestureListener() {
            
            // Holds the span between the fingers at the previous scale event. Each event compares
            // against it, so the ratio is per step, not measured since the gesture began.
            private float newDist;
            private float oldDist;

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                newDist = detector.getCurrentSpan();
                // Example: a span of 200 after 180 gives about 1.11, which calls zoomOut; any
                // ratio of 1 or less calls zoomIn.
                float scale = newDist / oldDist;
                oldDist = newDist;
                if (scale > 1) { //放大了
                    zoomOut();
                } else { //缩小了
                    zoomIn();
                }
                setCurrentData();
                postInvalidate();
                return true;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // Seeds both spans, so the first onScale ratio is measured from the span at the
                // gesture start rather than from a value left over from an earlier pinch.
                oldDist = detector.getCurrentSpan();
                newDist = detector.getCurrentSpan();
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
            }
        });
    }
    
    /**
     * 绘制标题
     * @param canvas 
     */
    @Override
    protected void drawTitles(Canvas canvas) {
        // A new Paint is built on each draw, and all labels here use white text at axisTitleSize.
        Paint titlePaint = new Paint();
        titlePaint.setColor(Color.WHITE);
        titlePaint.setTextSize(axisTitleSize);
        titlePaint.setAntiAlias(true);
        
        //绘制上图Y轴刻度
        String maxPriceStr = priceDecimalFormat.format(mMinPrice);
        float strWidth = titlePaint.measureText(maxPriceStr);
        // Labels are right-aligned 5 pixels left of the chart's left edge. Each is shifted down by
        // half the text size so it is centered on its grid line.
        canvas.drawText(maxPriceStr, uperChartLeft - strWidth - 5, uperChartBottom + axisTitleSize / 2, titlePaint);
        
        // The six intervals between mMinPrice and mMaxPrice match six latitude spacings. For
        // example, min 10 and max 16 give 10, 11, 12, 13, 14, 15 and 16 from bottom to top.
        maxPriceStr = priceDecimalFormat.format(mMinPrice + (mMaxPrice - mMinPrice) / 6);
        strWidth = titlePaint.measureText(maxPriceStr);
        canvas.drawText(maxPriceStr, uperChartLeft - strWidth - 5, uperChartBottom - getUperLatitudeSpacing() + axisTitleSize / 2, titlePaint);

        maxPriceStr = priceDecimalFormat.format(mMinPrice + (mMaxPrice - mMinPrice) / 6 * 2);
        strWidth = titlePaint.measureText(maxPriceStr);
        canvas.drawText(maxPriceStr, uperChartLeft - strWidth - 5, uperChartBottom - getUperLatitudeSpacing() * 2 + axisTitleSize / 2, titlePaint);

        maxPriceStr = priceDecimalFormat.format(mMinPrice + (mMaxPrice - mMinPrice) / 6 * 3);
        strWidth = titlePaint.measureText(maxPriceStr);
        canvas.drawText(maxPriceStr, uperChartLeft - strWidth - 5, uperChartBottom - getUperLatitudeSpacing() * 3 + axisTitleSize / 2, titlePaint);

        maxPriceStr = priceDecimalFormat.format(mMinPrice + (mMaxPrice - mMinPrice) / 6 * 4);
        strWidth = titlePaint.measureText(maxPriceStr);
        canvas.drawText(maxPriceStr, uperChartLeft - strWidth - 5, uperChartBottom - getUperLatitudeSpacing() * 4 + axisTitleSize / 2, titlePaint);

        maxPriceStr = priceDecimalFormat.format(mMinPrice + (mMaxPrice - mMinPrice) / 6 * 5);
        strWidth = titlePaint.measureText(maxPriceStr);
        canvas.drawText(maxPriceStr, uperChartLeft - strWidth - 5, uperChartBottom - getUperLatitudeSpacing() * 5 + axisTitleSize / 2, titlePaint);

        maxPriceStr = priceDecimalFormat.format(mMaxPrice);
        strWidth = titlePaint.measureText(maxPriceStr);
        canvas.drawText(maxPriceStr, uperChartLeft - strWidth - 5, uperChartBottom - getUperLatitudeSpacing() * 6 + axisTitleSize / 2, titlePaint);

        //绘制下图Y轴刻度
        long chushu = 1;
        // Picks a divisor for the volume axis: 100000000 once lowerHigh reaches that value, 10000
        // once it reaches 10000, otherwise 1.
        if (((float) lowerHigh / 10000 / 10000) >= 1) {
            chushu = 100000000;
        } else if (((float)lowerHigh / 10000) >= 1) {
            chushu = 10000;
        }
        titlePaint.setColor(Color.WHITE);
        // The top label is the scaled maximum volume and the middle label is half of it. For
        // example, lowerHigh 250000 gives divisor 10000, labels 25 and 12.5, and unit 万手.
        String txt1 = priceDecimalFormat.format(lowerHigh / chushu);
        float strWidth1 = titlePaint.measureText(txt1);
        canvas.drawText(txt1, uperChartLeft - strWidth1 - 5, lowerChartTop + axisTitleSize / 2, titlePaint);
        titlePaint.setColor(Color.WHITE);
        float qunLow = ((float)lowerHigh / chushu / 2);
        String txt2 = priceDecimalFormat.format(qunLow);
        strWidth1 = titlePaint.measureText(txt2);
        canvas.drawText(txt2, uperChartLeft - strWidth1 - 5, lowerChartTop + mLowerChartHeight / 2f, titlePaint);
        
        //绘制下图成交量单位
        titlePaint.setColor(Color.WHITE);
        String unitStr = "手";
        // The unit text follows the same divisor chosen above.
        if (chushu == 100000000) {
            unitStr = "亿手";
        } else if (chushu == 10000) {
            unitStr = "万手";
        }
        strWidth1 = titlePaint.measureText(unitStr);
        canvas.drawText(unitStr, uperChartLeft - strWidth1 - 5, lowerChartBottom, titlePaint);
        
        //绘制X轴的三个日期
        try {
            titlePaint.setColor(Color.WHITE);
            // The first visible date is left-aligned at the chart's left edge.
            String dateStr = mOHLCData.get(mDataStartIndext).getDate();
            canvas.drawText(dateStr, uperChartLeft, uperChartBottom + axisTitleSize + 5 + uperBorderSpace, titlePaint);
            
            // The middle date is centered on the view and drawn only when its index falls inside
            // the list.
            if ((mDataStartIndext + mShowDataNum / 2) < mOHLCData.size()) {
                dateStr = mOHLCData.get(mDataStartIndext + mShowDataNum / 2).getDate();
                strWidth = titlePaint.measureText(dateStr);
                canvas.drawText(dateStr, getWidth() / 2f - strWidth / 2, uperChartBottom + axisTitleSize + 5 + uperBorderSpace, titlePaint);
            }
            
            // The last visible date is right-aligned to the chart's right edge and drawn only when
            // the full window fits in the list.
            if ((mDataStartIndext + mShowDataNum) <= mOHLCData.size()) {
                dateStr = mOHLCData.get(mDataStartIndext + mShowDataNum - 1).getDate();
                strWidth = titlePaint.measureText(dateStr);
                canvas.drawText(mOHLCData.get(mDataStartIndext + mShowDataNum - 1).getDate(), uperChartRight - strWidth, uperChartBottom + axisTitleSize + 5 + uperBorderSpace, titlePaint);
            }
        } catch (Exception ex) {
            // Any failure while reading dates is printed and caught here, so the price and volume
            // labels already drawn stay on screen.
            ex.printStackTrace();
        }
    }
    
    /**
     * 触摸事件
     * @param event
     * @return
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // One finger goes to the tap and scroll detector, and two or more go to the pinch
        // detector; each event reaches only one of them.
        if (event.getPointerCount() == 1) {
            return mGestureDetector.onTouchEvent(event);
        } else {
            return mScaleGestureDetector.onTouchEvent(event);
        }
    }
    
}
