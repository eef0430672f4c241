/*
 * Draws an intraday price chart on the grid from GridChart. The upper area shows each point's
 * price as a line over a gradient fill, plus a running-average line. The lower area shows one
 * volume bar per point. setTimesList stores the data, finds the price and volume extremes and a
 * price range that is symmetric around the previous close, then invalidates; onDraw turns those
 * values into pixel scales and calls drawLines, drawTitles and drawDetails in that order.
 * drawLines writes each point's running average back into the list, and drawDetails reads it for
 * the touch panel. A Handler ticks a counter every 100 ms to pulse a dot on the newest point while
 * the list is shorter than a full session.
 */
package com.evritec.sifa.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.evritec.sifa.R;
import com.evritec.sifa.beans.StockTimes;
import com.evritec.sifa.utils.StockUtil;
import com.evritec.sifa.utils.StringUtil;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class VTimesView extends GridChart {
    /**
     * Read once when the class loads. onDraw divides the plot width by it, so it sets how many
     * slots the x axis has no matter how many points the list holds.
     */
    private static final int DATA_MAX_COUNT = StockUtil.getStockTimesCount();
    private List<StockTimes> timesList;
    /**
     * Horizontal pixels per data slot, recomputed on every draw from the current width; it is zero
     * until the first draw with data.
     */
    protected float dataSpacing;
    /**
     * Highest high and lowest low across the list, set in setTimesList and used only to derive
     * uperHalfHigh.
     */
    protected float high, low;
    /**
     * Largest single volume in the list, not a total; it becomes lowerHigh.
     */
    protected long vol;
    protected float prevClose;
    /**
     * uperHalfHigh is the price distance from prevClose to the chart's top and bottom labels;
     * lowerHigh is the volume that fills the whole lower chart.
     */
    protected float uperHalfHigh, lowerHigh;
    /**
     * Pixels per price unit and per volume unit, derived in onDraw; each keeps its last value when
     * the matching extreme is zero.
     */
    protected float uperRate, lowerRate;
    /**
     * showDetails and touchX drive the crosshair panel in drawDetails; touchX is in view pixels.
     */
    protected boolean showDetails;
    protected float touchX;
    /**
     * Pulse phase from 0 to 2000, advanced by 100 on each handler tick; a value of 0 hides the
     * dot.
     */
    private int count = 0;
    protected GestureDetector mGestureDetector;
    protected IOnMoveListener mOnMoveListener;

    public VTimesView(Context context) {
        super(context);
        // The paint fields get their initializers before this constructor body runs, so init can
        // style them here.
        init();
        initGestureDetector(context);
    }

    public VTimesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        initGestureDetector(context);
    }

    public VTimesView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
        initGestureDetector(context);
    }

    /**
     * Resets the chart state to empty and styles the paints; each constructor calls it after the
     * superclass is built.
     */
    protected void init() {
        super.setShowTopTitles(false);
        setIsShowMidDishPath(true);
        timesList = null;
        dataSpacing = 0;
        uperHalfHigh = 0;
        lowerHigh = 0;
        uperRate = 0;
        lowerRate = 0;
        showDetails = false;
        touchX = 0;
        prevClose = 0;

        titlePaint.setTextSize(axisTitleSize);
        titlePaint.setTextAlign(Paint.Align.LEFT);

        lowerPaint.setColor(getResources().getColor(R.color.times_lower_bar_color));
        // dataSpacing was just set to 0, so at construction this takes the 1-pixel branch; the bar
        // width is not changed again in onDraw.
        if (dataSpacing > 2) {
            lowerPaint.setStrokeWidth(dataSpacing - 1);
        } else if (dataSpacing < 1) {
            lowerPaint.setStrokeWidth(1);
        } else {
            lowerPaint.setStrokeWidth(dataSpacing);
        }

        uperAvgPaint.setColor(getResources().getColor(R.color.times_line_avg_color));
        uperAvgPaint.setStrokeWidth(2);
        // sPaint draws the solid inner pulse dot and bPaint the outer ring, whose 33 alpha prefix
        // makes it about 20 percent opaque.
        sPaint.setColor(Color.parseColor("#ffffff"));
        bPaint.setColor(Color.parseColor("#33ffffff"));

        titlePaint.setTextSize(axisTitleSize);
        titlePaint.setTextAlign(Paint.Align.LEFT);
    }

    protected void initGestureDetector(Context context) {
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // mOnMoveListener is called without a null check, so setOnMoveListener must run
                // before a double tap can arrive.
                mOnMoveListener.onDoubleClick();
                return true;
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing beyond the grid is drawn until setTimesList has stored a non-empty list.
        if (timesList != null && timesList.size() > 0) {
            // Spreads the width between the paddings, minus 2 pixels, over DATA_MAX_COUNT slots;
            // for example, 900 usable pixels and 300 slots give 3 pixels per slot.
            dataSpacing = (getWidth() - mPLeft - mPRight - 2) * 10 / 10 / DATA_MAX_COUNT;
            if (uperHalfHigh > 0) {
                // Maps uperHalfHigh to half the upper chart height. With a height of 400 and
                // uperHalfHigh of 0.5, uperRate is 400 pixels per price unit, so a price 0.25
                // above prevClose plots 100 pixels above the prevClose line.
                uperRate = mUperChartHeight / 2 / uperHalfHigh;
            }
            if (lowerHigh > 0) {
                // The largest volume fills the whole lower chart. A height of 100 over a max
                // volume of 5000 gives 0.02 pixels per unit, so a volume of 2500 draws a 50-pixel
                // bar.
                lowerRate = mLowerChartHeight / lowerHigh;
            }
            // drawLines must run before drawDetails because it stores the running averages that
            // the detail panel reads.
            drawLines(canvas);
            drawTitles(canvas);
            drawDetails(canvas);
        }
    }

    /**
     * Draws a crosshair at touchX, a price tag in the left margin, and a six-row panel of date,
     * time, price, average, change and volume for the touched point.
     */
    private void drawDetails(Canvas canvas) {
        if (showDetails) {
            // The panel is six text rows tall plus half a row. With axisTitleSize 20, the rows sit
            // at baselines 25 to 125 and the box ends at 130.
            float left, right, top = uperChartTop, bottom = uperChartTop + axisTitleSize * 6.5F;
            float width = this.getWidth();
            if (touchX < uperChartLeft || touchX > uperChartRight) {
                return;
            }
            // The panel goes on the side away from the finger, so a touch in the left half puts it
            // at the right.
            if (touchX < width / 2) {
                left = this.getWidth() - mPRight - 300;     //details draw at top-right
                right = this.getWidth() - mPRight - 5;
            } else {
                left = mPLeft + 5;                          //details draw at top-left
                right = mPLeft + 300;
            }
            // Converts the touch position to a list index using the slot width. With mPLeft 50,
            // dataSpacing 3 and touchX 350, (350 - 2 - 50) / 3 truncates to 99.
            int selectIndext = (int) ((touchX - 2 - mPLeft) / dataSpacing);
            if (selectIndext < 0 || selectIndext >= timesList.size()) {
                return;
            }

            Paint paint = new Paint();
            paint.setColor(Color.parseColor("#99ffffff"));
            canvas.drawLine(touchX, uperChartTop, touchX, lowerChartBottom, paint);
            // Uses the same price-to-Y formula as drawLines, which gives the horizontal crosshair
            // at the touched price.
            float xPriceY = uperChartBottom - 3 * getUperLatitudeSpacing() - (timesList.get(selectIndext).getPrice() - prevClose) * uperRate;
            canvas.drawLine(mPLeft, xPriceY, this.getWidth() - mPRight, xPriceY, paint);
            Paint lPaint = new Paint();
            lPaint.setColor(Color.parseColor(getLineColor()));
            canvas.drawCircle(touchX, xPriceY, 10, lPaint);

            Paint aPaint = new Paint();
            aPaint.setColor(getResources().getColor(R.color.times_line_avg_color));
            // getAverage returns the value drawLines stored on this frame. The first element's
            // average is not written there, so it keeps whatever the bean already held.
            float xAveY = uperChartBottom - 3 * getUperLatitudeSpacing() - (timesList.get(selectIndext).getAverage() - prevClose) * uperRate;
            canvas.drawCircle(touchX, xAveY, 10, aPaint);
            Paint paint1 = new Paint();
            paint1.setColor(Color.parseColor("#3dbdf1"));
            paint1.setTextSize(axisTitleSize + 4);
            // A filled tag from x 20 to the chart's left edge, 60 pixels tall around the price
            // line, with the price text centred in it.
            canvas.drawRect(20, xPriceY - 30, uperChartLeft, xPriceY + 30, paint1);
            paint1.setColor(Color.parseColor("#17324d"));
            String priceValue = priceDecimalFormat.format(timesList.get(selectIndext).getPrice());
            float strLen = paint1.measureText(priceValue);
            canvas.drawText(priceValue, uperChartLeft / 2 - strLen / 2 + 10, axisTitleSize / 2 + xPriceY, paint1);
            paint.setColor(getDetailsBgColor());
            canvas.drawRect(left, top, right, bottom, paint);

            Paint textPaint = new Paint();
            textPaint.setTextSize(axisTitleSize);
            textPaint.setColor(getDetailsTextColor());
            textPaint.setFakeBoldText(true);
            StockTimes tempTime = timesList.get(selectIndext);

            textPaint.setColor(getDetailsTextColor());
            canvas.drawText("日期: ", left + 5, top + axisTitleSize + 5, textPaint);
            // Each row pairs a fixed label on the left with a right-aligned value. Any exception
            // while reading or formatting the value shows a placeholder instead.
            try {
                String str = timesList.get(selectIndext).getDate();
                strLen = textPaint.measureText(str);
                canvas.drawText(str, right - strLen - 5, top + axisTitleSize + 5,
                        textPaint);
            } catch (Exception e) {
                textPaint.setColor(getDetailsTextColor());
                String str = "- -";
                strLen = textPaint.measureText(str);
                canvas.drawText(str, right - strLen - 5, top + axisTitleSize + 5,
                        textPaint);
            }

            textPaint.setColor(getDetailsTextColor());
            canvas.drawText("时间: ", left + 5, top + axisTitleSize * 2 + 5,
                    textPaint);
            try {
                // Joins the date and time fields for StockUtil's combined format, then prints only
                // hours and minutes; a parse failure falls through to the placeholder.
                Date tempDate = StockUtil.getDateTimeFormat().parse(
                        timesList.get(selectIndext).getDate() + timesList.get(selectIndext).getTime());
                String str = new SimpleDateFormat("HH:mm", Locale.CHINA)
                        .format(tempDate);
                strLen = textPaint.measureText(str);
                canvas.drawText(str, right - strLen - 5, top + axisTitleSize * 2 + 5,
                        textPaint);
            } catch (Exception e) {
                textPaint.setColor(getDetailsTextColor());
                String str = "- -";
                strLen = textPaint.measureText(str);
                canvas.drawText(str, right - strLen - 5, top + axisTitleSize * 2 + 5,
                        textPaint);
            }

            textPaint.setColor(getDetailsTextColor());
            canvas.drawText("价格:", left + 5, top + axisTitleSize * 3 + 5,
                    textPaint);
            try {
                double finalPrice = tempTime.getPrice();
                // The price is coloured by comparing it with the point's own prevClose, not the
                // chart-wide prevClose field, and a price equal to it counts as a rise.
                if (finalPrice >= tempTime.getPrevClose()) {
                    textPaint.setColor(DEFAULT_COLOR_RED);
                } else {
                    textPaint.setColor(DEFAULT_COLOR_GREEN);
                }
                String str = priceDecimalFormat.format(timesList.get(selectIndext).getPrice());
                strLen = textPaint.measureText(str);
                canvas.drawText(str, right - strLen - 5, top + axisTitleSize * 3 + 5,
                        textPaint);
            } catch (Exception e) {
                textPaint.setColor(getDetailsTextColor());
                String str = "- -";
                strLen = textPaint.measureText(str);
                canvas.drawText(str, right - strLen - 5, top + axisTitleSize * 3 + 5,
                        textPaint);
            }

            textPaint.setColor(getDetailsTextColor());
            canvas.drawText("均价:", left + 5, top + axisTitleSize * 4 + 5,
                    textPaint);
            try {
                double average = tempTime.getAverage();

                if (average >= tempTime.getPrevClose()) {
                    textPaint.setColor(DEFAULT_COLOR_RED);
                } else {
                    textPaint.setColor(DEFAULT_COLOR_GREEN);
                }
                String str = priceDecimalFormat.format(timesList.get(selectIndext).getAverage());
                strLen = textPaint.measureText(str);
                canvas.drawText(str, right - strLen - 5, top + axisTitleSize * 4 + 5,
                        textPaint);
            } catch (Exception e) {
                textPaint.setColor(getDetailsTextColor());
                String str = "- -";
                strLen = textPaint.measureText(str);
                canvas.drawText(str, right - strLen - 5, top + axisTitleSize * 4 + 5,
                        textPaint);
            }

            textPaint.setColor(getDetailsTextColor());
            canvas.drawText("涨跌:", left + 5, top + axisTitleSize * 5 + 5, textPaint);
            try {
                double finalPrice = tempTime.getPrice();
                // This is double division, so a prevClose of 0 yields Infinity or NaN rather than
                // an exception, and the catch does not run. For a price of 10.5 against 10, the
                // rate 0.05 prints as 5%.
                double rate = (finalPrice - tempTime.getPrevClose()) / tempTime.getPrevClose();
                if (rate >= 0) {
                    textPaint.setColor(DEFAULT_COLOR_RED);
                } else {
                    textPaint.setColor(DEFAULT_COLOR_GREEN);
                }
                String str = new DecimalFormat("#.##%").format(rate);
                strLen = textPaint.measureText(str);
                canvas.drawText(str, right - strLen - 5, top + axisTitleSize * 5 + 5,
                        textPaint);
            } catch (Exception e) {
                textPaint.setColor(getDetailsTextColor());
                String str = "- -";
                strLen = textPaint.measureText(str);
                canvas.drawText(str, right - strLen - 5, top + axisTitleSize * 5 + 5,
                        textPaint);
            }

            textPaint.setColor(getDetailsTextColor());

            canvas.drawText("成交量:", left + 5, top + axisTitleSize * 6 + 5,
                    textPaint);
            try {
                String str = StringUtil.shortNumberFormat(timesList.get(selectIndext).getVol());
                strLen = textPaint.measureText(str);
                canvas.drawText(str, right - strLen - 5, top + axisTitleSize * 6 + 5,
                        textPaint);
            } catch (Exception e) {
                textPaint.setColor(getDetailsTextColor());
                String str = "- -";
                strLen = textPaint.measureText(str);
                canvas.drawText(str, right - strLen - 5, top + axisTitleSize * 6 + 5,
                        textPaint);
            }
        }
    }

    /**
     * Labels the top and bottom of the upper chart with the price and percentage at prevClose plus
     * and minus uperHalfHigh, then writes the session times under it.
     */
    protected void drawTitles(Canvas canvas) {
        String text;
        float offset;
        titlePaint.setColor(DEFAULT_COLOR_GREEN);
        // With prevClose 10 and uperHalfHigh 0.4, the bottom label prints 9.6 at the left, and the
        // ratio -0.04, formatted by rangeDecimalFormat, at the right.
        text = priceDecimalFormat.format(prevClose - uperHalfHigh);
        canvas.drawText(text, uperChartLeft + 5, uperChartBottom - 5, titlePaint);
        // Float division, so a prevClose of 0 gives an infinite or NaN ratio here instead of
        // throwing.
        text = rangeDecimalFormat.format(-uperHalfHigh / prevClose);
        offset = titlePaint.measureText(text);
        canvas.drawText(text, uperChartRight - 5 - offset, uperChartBottom - 5, titlePaint);
        titlePaint.setColor(DEFAULT_COLOR_RED);
        text = priceDecimalFormat.format(prevClose + uperHalfHigh);
        canvas.drawText(text, uperChartLeft + 5, uperChartTop + axisTitleSize, titlePaint);
        text = rangeDecimalFormat.format(uperHalfHigh / prevClose);
        offset = titlePaint.measureText(text);
        canvas.drawText(text, uperChartRight - 5 - offset, uperChartTop + axisTitleSize, titlePaint);

        titlePaint.setColor(Color.WHITE);

        // The first time label starts at the left edge. The middle ones are centred on successive
        // longitude lines by subtracting half their width, and the last is right-aligned to the
        // chart's right edge.
        text = "9:30";
        canvas
                .drawText(text, uperChartLeft,
                        uperChartBottom + axisTitleSize + 5 + uperBorderSpace,
                        titlePaint);
        text = "10:00";
        offset = titlePaint.measureText(text);
        canvas.drawText(text, uperChartLeft + getUperLongitudeSpacing() * 1 - offset / 2,
                uperChartBottom + axisTitleSize + 5 + uperBorderSpace,
                titlePaint);

        text = "10:30";
        offset = titlePaint.measureText(text);
        canvas.drawText(text, uperChartLeft + getUperLongitudeSpacing() * 2 - offset / 2,
                uperChartBottom + axisTitleSize + 5 + uperBorderSpace,
                titlePaint);

        text = "11:00";
        offset = titlePaint.measureText(text);
        canvas.drawText(text, uperChartLeft + getUperLongitudeSpacing() * 3 - offset / 2,
                uperChartBottom + axisTitleSize + 5 + uperBorderSpace,
                titlePaint);

        text = "11:30";
        offset = titlePaint.measureText(text);
        canvas.drawText(text, uperChartLeft + getUperLongitudeSpacing() * 4 - offset / 2,
                uperChartBottom + axisTitleSize + 5 + uperBorderSpace,
                titlePaint);

        text = "13:30";
        offset = titlePaint.measureText(text);
        canvas.drawText(text, uperChartLeft + getUperLongitudeSpacing() * 5 - offset / 2,
                uperChartBottom + axisTitleSize + 5 + uperBorderSpace,
                titlePaint);

        text = "14:00";
        offset = titlePaint.measureText(text);
        canvas.drawText(text, uperChartLeft + getUperLongitudeSpacing() * 6 - offset / 2,
                uperChartBottom + axisTitleSize + 5 + uperBorderSpace,
                titlePaint);

        text = "14:30";
        offset = titlePaint.measureText(text);
        canvas.drawText(text, uperChartLeft + getUperLongitudeSpacing() * 7 - offset / 2,
                uperChartBottom + axisTitleSize + 5 + uperBorderSpace,
                titlePaint);

        text = "15:00";
        offset = titlePaint.measureText(text);
        canvas.drawText(text, uperChartRight - offset, uperChartBottom + axisTitleSize + 5 + uperBorderSpace,
                titlePaint);
    }

    /**
     * Picks the line colour from the last point: above its own prevClose gives the rise colour,
     * below gives the fall colour, and equal gives white. A null last element keeps the rise
     * colour. The list must be non-empty, and both callers check that before reaching it.
     */
    private String getLineColor() {
        String line_color = "#e5737a";
        if (timesList.get(timesList.size() - 1) != null) {
            StockTimes stockLog = timesList.get(timesList.size() - 1);
            if ((stockLog.getPrice() - stockLog.getPrevClose()) > 0) {
                line_color = "#e5737a";
            } else if ((stockLog.getPrice() - stockLog.getPrevClose()) < 0) {
                line_color = "#59dc77";
            } else {
                line_color = "#ffffff";
            }
        }
        return line_color;
    }

    /**
     * Makes the same choice as getLineColor but with a 7F alpha prefix, so the fill is roughly
     * half transparent.
     */
    private String getGradientColor() {
        String gradient_color = "#7Fe5737a";
        if (timesList.get(timesList.size() - 1) != null) {
            StockTimes stockLog = timesList.get(timesList.size() - 1);
            if ((stockLog.getPrice() - stockLog.getPrevClose()) > 0) {
                gradient_color = "#7Fe5737a";
            } else if ((stockLog.getPrice() - stockLog.getPrevClose()) < 0) {
                gradient_color = "#7F59dc77";
            } else {
                gradient_color = "#7Fffffff";
            }
        }
        return gradient_color;
    }

    /**
     * Plots the price line, the running-average line and the volume bars. Point i sits at
     * uperChartLeft + (1 + index + i) * dataSpacing, where index shifts a list that starts after
     * the session opening.
     */
    private void drawLines(Canvas canvas) {
        float preX, preWhiteY = 0, preYellowY = 0;
        float currX, currWhiteY, currYellowY;
        String gradient_color = getGradientColor();
        Paint uperPaint = new Paint();
        // The gradient runs from transparent at the upper chart's bottom to the trend colour at y
        // 0, and CLAMP holds the end colours beyond that span.
        Shader mShader = new LinearGradient(0, uperChartBottom, 0, 0, 0, Color.parseColor(gradient_color),
                Shader.TileMode.CLAMP);
        uperPaint.setStrokeWidth(1);
        uperPaint.setShader(mShader);
        Path path = new Path();
        StockTimes stockLog = timesList.get(0);
        // offset in minutes of the first point from the session start
        int index = StockUtil.getMinuteDiff(stockLog.getDate(), stockLog.getTime());
        int i;
        currX = uperChartLeft + dataSpacing + index * dataSpacing;
        currWhiteY = uperChartBottom - 3 * getUperLatitudeSpacing() - (stockLog.getPrice() - prevClose) * uperRate;
        // The fill path starts on the baseline so that the area under the line closes back down to
        // it.
        path.moveTo(currX, uperChartBottom);
        // Volume bars grow up from lowerChartBottom. The first point's bar is drawn here because
        // the loop starts at index 1.
        canvas.drawLine(currX, lowerChartBottom, currX, lowerChartBottom - stockLog.getVol() * lowerRate, lowerPaint);
        for (i = 1; i < timesList.size(); i++) {
            StockTimes time = timesList.get(i);
            preWhiteY = currWhiteY;
            currWhiteY = uperChartBottom - 3 * getUperLatitudeSpacing() - (time.getPrice() - prevClose) * uperRate;
            // Y grows downward, so prices below the chart's bottom label are pinned to the bottom
            // edge; prices above the top are not clamped.
            if (preWhiteY > uperChartBottom) {
                preWhiteY = uperChartBottom;
            }
            if (currWhiteY > uperChartBottom) {
                currWhiteY = uperChartBottom;
            }
            preX = currX;
            currX = dataSpacing + uperChartLeft + (i + index) * dataSpacing;

            canvas.drawLine(preX, preWhiteY, currX, currWhiteY, uperLinePaint);
            path.lineTo(preX, preWhiteY);
            path.lineTo(currX, currWhiteY);
            // The fill is drawn only once the last point is added, so a one-point list gets
            // neither a price segment nor a fill.
            if (i == timesList.size() - 1) {
                path.lineTo(currX, uperChartBottom);
                path.close();
                canvas.drawPath(path, uperPaint);
            }
            canvas.drawLine(currX, lowerChartBottom, currX, lowerChartBottom - time.getVol() * lowerRate, lowerPaint);
        }
        currX = uperChartLeft + dataSpacing + index * dataSpacing;
        // Running average of prices: for 10, 11 and 12 the averages are 10, 10.5 and 11. Each one
        // is written into its StockTimes, changing objects held in the caller's list.
        float sum = stockLog.getPrice();
        float average = stockLog.getPrice();
        currYellowY = uperChartBottom - 3 * getUperLatitudeSpacing() - (average - prevClose) * uperRate;
        for (i = 1; i < timesList.size(); i++) {
            StockTimes time = timesList.get(i);
            sum += time.getPrice();
            average = sum / (i + 1);
            time.setAverage(average);
            preYellowY = currYellowY;
            currYellowY = uperChartBottom - 3 * getUperLatitudeSpacing() - (average - prevClose) * uperRate;
            if (preYellowY > uperChartBottom) {
                preYellowY = uperChartBottom;
            }
            if (currYellowY > uperChartBottom) {
                currYellowY = uperChartBottom;
            }
            preX = currX;
            currX = dataSpacing + uperChartLeft + (i + index) * dataSpacing;
            canvas.drawLine(preX, preYellowY, currX, currYellowY, uperAvgPaint);
        }
        // pulsing dot on the latest point while the day's data is incomplete
        if (timesList.size() != StockUtil.getStockTimesCount() && count > 0) {
            // currX and currWhiteY still hold the last point's position from the loops above. The
            // radii step in integers: up to count 1000 the dot grows from 5 to 10 and the ring
            // from 11 to 20, and past 1000 both shrink to 0 at 2000. At count 500 they are 7 and
            // 15.
            if (count <= 1000) {
                canvas.drawCircle(currX, currWhiteY, count / 100 / 2 + 5, sPaint);
                canvas.drawCircle(currX, currWhiteY, count / 100 + 10, bPaint);
            } else {
                canvas.drawCircle(currX, currWhiteY, 10 - count / 100 / 2, sPaint);
                canvas.drawCircle(currX, currWhiteY, 20 - count / 100, bPaint);
            }
        }
    }

    /**
     * Stores the list by reference and scans it for the extremes; a null or empty list is ignored
     * and the previous data stays on screen.
     */
    public void setTimesList(List<StockTimes> timesList) {
        if (timesList != null && timesList.size() > 0) {
            this.timesList = timesList;
            StockTimes times = timesList.get(0);
            low = times.getLow();
            high = times.getHigh();
            vol = times.getVol();
            prevClose = times.getPrevClose();
            // Keeps the highest high, the lowest low and the largest volume across all points,
            // starting from the first.
            for (int i = 1; i < timesList.size(); i++) {
                StockTimes time = timesList.get(i);
                high = high > time.getHigh() ? high : time.getHigh();
                low = low < time.getLow() ? low : time.getLow();
                vol = vol > time.getVol() ? vol : time.getVol();
            }
            lowerHigh = vol;
            // uperHalfHigh is recomputed from this list on each call: the largest distance from
            // prevClose to the low or the high.
            uperHalfHigh = Math.abs(low - prevClose);
            // For prevClose 10, low 9.6 and high 10.3 this picks 0.4, so the scale spans 9.6 to
            // 10.4 and stays symmetric around the close.
            uperHalfHigh = uperHalfHigh > Math.abs(high - prevClose) ? uperHalfHigh : Math.abs(high - prevClose);
            String line_color = getLineColor();

            uperLinePaint.setColor(Color.parseColor(line_color));
            uperLinePaint.setStrokeWidth(2);
            // postInvalidate works from any thread, and the redraw recomputes the pixel scales
            // from these fields.
            postInvalidate();
            // Drops any pending tick before deciding whether to start one, so repeated calls leave
            // at most one tick queued. count is not reset, so a pulse in progress continues from
            // its current phase.
            mHandler.removeMessages(1);
            // The pulse runs only while the list is shorter than a full session's count.
            if (timesList.size() != StockUtil.getStockTimesCount()) {
                mHandler.sendEmptyMessageDelayed(1, 100);
            }
        }
    }

    public void setOnMoveListener(IOnMoveListener mOnMoveListener) {
        this.mOnMoveListener = mOnMoveListener;
    }

    /**
     * Removes every pending message and callback, which stops the pulse; count keeps its current
     * value.
     */
    public void clear() {
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // All touches go to the gesture detector. Since onDown returns true, the view consumes
        // each gesture that starts on it.
        return mGestureDetector.onTouchEvent(event);
    }
    /**
     * setTimesList sets this paint's colour from the trend, so the line follows the newest data.
     */
    private Paint uperLinePaint = new Paint();
    private Paint lowerPaint = new Paint();
    private Paint uperAvgPaint = new Paint();
    private Paint sPaint = new Paint();
    private Paint bPaint = new Paint();
    private Paint titlePaint = new Paint();
    /**
     * Bound to the looper of the thread that constructs the view; its messages with what 1 drive
     * the pulse.
     */
    private MyHandler mHandler = new MyHandler(this);

    private static class MyHandler extends Handler {
        /**
         * Holds the view weakly, so queued ticks do not on their own keep a discarded view
         * reachable.
         */
        WeakReference<VTimesView> mVTimeView;

        MyHandler(VTimesView view) {
            mVTimeView = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            VTimesView vTimesView = mVTimeView.get();
            switch (msg.what) {
                case 1:
                    if (vTimesView != null) {
                        // Clearing other queued ticks first means at most one is pending after
                        // this one reschedules.
                        vTimesView.mHandler.removeMessages(1);
                        // Counts 100, 200 and so on up to 2000 over twenty ticks about 100 ms
                        // apart. The next tick then sets 0 and stops, ending one pulse of roughly
                        // two seconds.
                        if (vTimesView.count == 2000) {
                            vTimesView.count = 0;
                        } else {
                            vTimesView.count += 100;
                            sendEmptyMessageDelayed(msg.what, 100);
                        }
                        vTimesView.postInvalidate();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Receives double taps from the gesture detector; it is the only callback the view raises.
     */
    public interface IOnMoveListener {
        void onDoubleClick();
    }
}
