package com.evritec.sifa.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.text.DecimalFormat;

/**
 * Base of the stock charts. The view is split, inside its paddings, into an upper (price) area and
 * a lower (volume) area, with a row between them for the time/date labels. It draws the borders
 * and the grid: latitudes (horizontal lines) and longitudes (vertical lines, overridable through
 * {@link #drawLongitudes(Canvas, int)}), plus an optional dashed middle line (previous close).
 * The upper area always has 6 latitude spacings: subclasses put the previous close at
 * {@code uperChartBottom - 3 * getUperLatitudeSpacing()} and label the 6 levels.
 */
public class GridChart extends View {

    /** Colour of a rise (and of values above the previous close). */
    public static final int DEFAULT_COLOR_RED = 0xFFF24957;
    /** Colour of a fall (and of values below the previous close). */
    public static final int DEFAULT_COLOR_GREEN = 0xFF1DBF60;

    /** Default number of vertical lines inside each area: 8 spacings of thirty trading minutes. */
    public static final int DEFAULT_LOGITUDE_NUM = 7;
    /** Number of horizontal spacings of the upper area. */
    public static final int UPER_LATITUDE_SPACINGS = 6;
    /** Number of horizontal spacings of the lower area (one middle line). */
    public static final int LOWER_LATITUDE_SPACINGS = 2;
    /** Share of the chart height (without the label row) given to the upper area. */
    public static final float UPER_HEIGHT_RATIO = 0.75f;

    private static final int DEFAULT_LONGI_LATITUDE_COLOR = 0xFF1E3A55;
    private static final int DEFAULT_BORDER_COLOR = 0xFF2A4A6B;
    private static final int DEFAULT_DETAILS_BG_COLOR = 0xCC0B2036;
    private static final int DEFAULT_DETAILS_TEXT_COLOR = 0xFFFFFFFF;

    /** Text size of the axis labels, in pixels. */
    protected float axisTitleSize;

    /** Paddings set by {@link #setPaddings(float, float, float, float)}, in pixels. */
    protected float mPLeft;
    protected float mPRight;
    protected float mPTop;
    protected float mPBottom;

    /** Bounds of the upper (price) area. */
    protected float uperChartLeft;
    protected float uperChartRight;
    protected float uperChartTop;
    protected float uperChartBottom;

    /** Bounds of the lower (volume) area. */
    protected float lowChartLeft;
    protected float lowChartRight;
    protected float lowerChartTop;
    protected float lowerChartBottom;

    protected float mUperChartHeight;
    protected float mLowerChartHeight;

    /** Gap above and below the label row that sits under the upper area. */
    protected float uperBorderSpace;

    protected DecimalFormat priceDecimalFormat;
    protected DecimalFormat rangeDecimalFormat;

    private boolean showTopTitles;
    private boolean isShowMidDishPath;
    private int uperLogitudeNum;
    private int lowerLogitudeNum;
    private int longiLatitudeColor;
    private int borderColor;
    private int detailsBgColor;
    private int detailsTextColor;

    public GridChart(Context context) {
        super(context);
        initGridChart();
    }

    public GridChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGridChart();
    }

    public GridChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initGridChart();
    }

    private void initGridChart() {
        axisTitleSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10,
                getResources().getDisplayMetrics());
        uperBorderSpace = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                getResources().getDisplayMetrics());
        mPLeft = 0;
        mPRight = 0;
        mPTop = 0;
        mPBottom = 0;
        priceDecimalFormat = new DecimalFormat("0.00");
        rangeDecimalFormat = new DecimalFormat("0.00%");
        showTopTitles = false;
        isShowMidDishPath = false;
        uperLogitudeNum = DEFAULT_LOGITUDE_NUM;
        lowerLogitudeNum = DEFAULT_LOGITUDE_NUM;
        longiLatitudeColor = DEFAULT_LONGI_LATITUDE_COLOR;
        borderColor = DEFAULT_BORDER_COLOR;
        detailsBgColor = DEFAULT_DETAILS_BG_COLOR;
        detailsTextColor = DEFAULT_DETAILS_TEXT_COLOR;
    }

    /**
     * Lays out the two areas for a view of the given size. Called on every size change and
     * before every draw, so the bounds always follow the current paddings and text size.
     */
    public void computeChartBounds(int viewWidth, int viewHeight) {
        float top = mPTop;
        if (showTopTitles) {
            top += axisTitleSize + 10;
        }
        float bottom = viewHeight - mPBottom;
        float labelRow = axisTitleSize + 10 + 2 * uperBorderSpace;
        float available = bottom - top - labelRow;
        if (available < 0) {
            available = 0;
        }
        mUperChartHeight = available * UPER_HEIGHT_RATIO;
        mLowerChartHeight = available - mUperChartHeight;

        uperChartLeft = mPLeft;
        uperChartRight = viewWidth - mPRight;
        if (uperChartRight < uperChartLeft) {
            uperChartRight = uperChartLeft;
        }
        uperChartTop = top;
        uperChartBottom = top + mUperChartHeight;

        lowChartLeft = uperChartLeft;
        lowChartRight = uperChartRight;
        lowerChartTop = uperChartBottom + labelRow;
        lowerChartBottom = lowerChartTop + mLowerChartHeight;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        computeChartBounds(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int viewHeight = getHeight();
        int viewWidth = getWidth();
        computeChartBounds(viewWidth, viewHeight);
        drawRegions(canvas, viewHeight, viewWidth);
        drawLatitudes(canvas, viewWidth);
        drawLongitudes(canvas, viewHeight);
    }

    /**
     * Draws the border of the upper and the lower area.
     */
    protected void drawRegions(Canvas canvas, int viewHeight, int viewWidth) {
        Paint paint = new Paint();
        paint.setColor(borderColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        canvas.drawRect(uperChartLeft, uperChartTop, uperChartRight, uperChartBottom, paint);
        if (mLowerChartHeight > 0) {
            canvas.drawRect(lowChartLeft, lowerChartTop, lowChartRight, lowerChartBottom, paint);
        }
    }

    /**
     * Draws the horizontal grid lines; the middle line of the upper area is dashed when the
     * previous-close line is on.
     */
    protected void drawLatitudes(Canvas canvas, int viewWidth) {
        Paint paint = new Paint();
        paint.setColor(longiLatitudeColor);
        paint.setStrokeWidth(1);
        float spacing = getUperLatitudeSpacing();
        int middle = UPER_LATITUDE_SPACINGS / 2;
        for (int i = 1; i < UPER_LATITUDE_SPACINGS; i++) {
            float y = uperChartBottom - i * spacing;
            if (i == middle && isShowMidDishPath) {
                Paint dashPaint = new Paint();
                dashPaint.setColor(0xFFFFFFFF);
                dashPaint.setStyle(Paint.Style.STROKE);
                dashPaint.setStrokeWidth(1);
                dashPaint.setAntiAlias(true);
                dashPaint.setPathEffect(new DashPathEffect(new float[]{8, 6}, 0));
                Path path = new Path();
                path.moveTo(uperChartLeft, y);
                path.lineTo(uperChartRight, y);
                canvas.drawPath(path, dashPaint);
            } else {
                canvas.drawLine(uperChartLeft, y, uperChartRight, y, paint);
            }
        }
        if (mLowerChartHeight > 0) {
            float lowerSpacing = mLowerChartHeight / LOWER_LATITUDE_SPACINGS;
            for (int i = 1; i < LOWER_LATITUDE_SPACINGS; i++) {
                float y = lowerChartBottom - i * lowerSpacing;
                canvas.drawLine(lowChartLeft, y, lowChartRight, y, paint);
            }
        }
    }

    /**
     * Draws the vertical grid lines of both areas.
     */
    protected void drawLongitudes(Canvas canvas, int viewHeight) {
        Paint paint = new Paint();
        paint.setColor(longiLatitudeColor);
        paint.setStrokeWidth(1);
        for (int i = 1; i <= uperLogitudeNum; i++) {
            float x = uperChartLeft + i * getUperLongitudeSpacing();
            canvas.drawLine(x, uperChartTop, x, uperChartBottom, paint);
        }
        if (mLowerChartHeight > 0) {
            for (int i = 1; i <= lowerLogitudeNum; i++) {
                float x = lowChartLeft + i * getLowerLongitudeSpacing();
                canvas.drawLine(x, lowerChartTop, x, lowerChartBottom, paint);
            }
        }
    }

    /**
     * Sets the paddings around the chart areas, in the order left, right, top, bottom.
     */
    public void setPaddings(float left, float right, float top, float bottom) {
        mPLeft = left;
        mPRight = right;
        mPTop = top;
        mPBottom = bottom;
        computeChartBounds(getWidth(), getHeight());
        postInvalidate();
    }

    public void setAxisTitleSize(float axisTitleSize) {
        this.axisTitleSize = axisTitleSize;
        computeChartBounds(getWidth(), getHeight());
        postInvalidate();
    }

    public void setShowTopTitles(boolean showTopTitles) {
        this.showTopTitles = showTopTitles;
    }

    public void setIsShowMidDishPath(boolean isShowMidDishPath) {
        this.isShowMidDishPath = isShowMidDishPath;
    }

    public void setUperLogitudeNum(int uperLogitudeNum) {
        this.uperLogitudeNum = uperLogitudeNum;
    }

    public int getUperLogitudeNum() {
        return uperLogitudeNum;
    }

    public void setLowerLogitudeNum(int lowerLogitudeNum) {
        this.lowerLogitudeNum = lowerLogitudeNum;
    }

    public int getLowerLogitudeNum() {
        return lowerLogitudeNum;
    }

    /**
     * Horizontal distance between the vertical lines of the upper area: the width is split into
     * (number of lines + 1) spacings.
     */
    public float getUperLongitudeSpacing() {
        return (uperChartRight - uperChartLeft) / (uperLogitudeNum + 1);
    }

    public float getLowerLongitudeSpacing() {
        return (lowChartRight - lowChartLeft) / (lowerLogitudeNum + 1);
    }

    /**
     * Vertical distance between the horizontal lines of the upper area (6 spacings).
     */
    public float getUperLatitudeSpacing() {
        return mUperChartHeight / UPER_LATITUDE_SPACINGS;
    }

    public int getLongiLatitudeColor() {
        return longiLatitudeColor;
    }

    public int getDetailsBgColor() {
        return detailsBgColor;
    }

    public int getDetailsTextColor() {
        return detailsTextColor;
    }
}
