package com.evritec.sifa.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * 横向五日分时图: the landscape five-day chart. Price labels sit left of the chart, percentages
 * right of it, volume labels left of the lower area; a long press shows the detail cursor and a
 * drag moves it.
 */
public class HFiveDayView extends VFiveDayView {

    public HFiveDayView(Context context) {
        super(context);
    }

    public HFiveDayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HFiveDayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 初始化手势监听器
     */
    @Override
    protected void initGestureDetector(final Context context) {
        mGestureDetector = new GestureDetector(context,
                new GestureDetector.SimpleOnGestureListener() {

            private void reset() {
                if (showDetails) {
                    showDetails = false;
                    postInvalidate();
                }
            }

            @Override
            public boolean onDown(MotionEvent event) {
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent event) {
                reset();
                if (mOnMoveListener != null) {
                    mOnMoveListener.onDoubleClick();
                }
                return true;
            }

            @Override
            public void onShowPress(MotionEvent event) {
                touchX = event.getX();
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
                if (showDetails) {
                    touchX = event2.getX();
                    postInvalidate();
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
                reset();
                return true;
            }
        });
    }

    /**
     * 绘制标题
     */
    @Override
    protected void drawTitles(Canvas canvas) {
        Paint titlePaint = new Paint();
        titlePaint.setTextSize(axisTitleSize);
        titlePaint.setAntiAlias(true);

        // Upper Y axis: 7 levels from prevClose - uperHalfHigh (bottom) to prevClose + uperHalfHigh
        // (top), one per latitude line; prevClose is on the third line.
        for (int i = 0; i <= 6; i++) {
            float offset = uperHalfHigh / 3 * (i - 3);
            float y = uperChartBottom - getUperLatitudeSpacing() * i + axisTitleSize / 2;
            if (i < 3) {
                titlePaint.setColor(DEFAULT_COLOR_GREEN);
            } else if (i == 3) {
                titlePaint.setColor(Color.WHITE);
            } else {
                titlePaint.setColor(DEFAULT_COLOR_RED);
            }
            String price = priceDecimalFormat.format(prevClose + offset);
            float strWidth = titlePaint.measureText(price);
            canvas.drawText(price, uperChartLeft - strWidth - 5, y, titlePaint);
            String range;
            if (i == 3) {
                range = "0.00%";
            } else {
                range = rangeDecimalFormat.format(offset / prevClose);
            }
            canvas.drawText(range, uperChartRight + 5, y, titlePaint);
        }

        // Lower Y axis: top value, half value and unit.
        long chushu = 1;
        if ((lowerHigh / 10000 / 10000) >= 1) {
            chushu = 100000000;
        } else if ((lowerHigh / 10000) >= 1) {
            chushu = 10000;
        }
        titlePaint.setColor(Color.WHITE);
        String txt1 = priceDecimalFormat.format(lowerHigh / chushu);
        float strWidth1 = titlePaint.measureText(txt1);
        canvas.drawText(txt1, uperChartLeft - strWidth1 - 5, lowerChartTop + axisTitleSize / 2, titlePaint);
        String txt2 = priceDecimalFormat.format(lowerHigh / chushu / 2);
        strWidth1 = titlePaint.measureText(txt2);
        canvas.drawText(txt2, uperChartLeft - strWidth1 - 5, lowerChartTop + mLowerChartHeight / 2f, titlePaint);
        String unitStr = "手";
        if (chushu == 100000000) {
            unitStr = "亿手";
        } else if (chushu == 10000) {
            unitStr = "万手";
        }
        strWidth1 = titlePaint.measureText(unitStr);
        canvas.drawText(unitStr, uperChartLeft - strWidth1 - 5, lowerChartBottom, titlePaint);

        // X axis: each date centred on its day, (2i+1) longitude spacings in.
        if (dates == null || dates.size() <= 0) {
            return;
        }
        titlePaint.setColor(Color.WHITE);
        for (int i = 0; i < dates.size(); i++) {
            String date = dates.get(i);
            float dateWidth = titlePaint.measureText(date);
            canvas.drawText(date, uperChartLeft + (2 * i + 1) * getUperLongitudeSpacing() - dateWidth / 2,
                    uperChartBottom + axisTitleSize + 5 + uperBorderSpace, titlePaint);
        }
    }
}
