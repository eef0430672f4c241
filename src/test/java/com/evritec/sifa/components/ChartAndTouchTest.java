package com.evritec.sifa.components;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.evritec.sifa.R;
import com.evritec.sifa.beans.StockK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChartAndTouchTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static StockK candle(float low, float high, long vol) {
        StockK k = new StockK();
        k.setDate("20240102");
        k.setOpen(low);
        k.setClose(high);
        k.setLow(low);
        k.setHigh(high);
        k.setVol(vol);
        return k;
    }

    /** The areas GridChart lays out are what VKChartsView's price and volume scaling fill. */
    @Test
    public void kLineRangeFillsThePricedAreas() {
        VKChartsView v = new VKChartsView(app);
        // as VKChartsFragment: paddings and text size before the view is laid out
        v.setPaddings(40, 10, 10, 20);
        v.setAxisTitleSize(20);
        v.layout(0, 0, 600, 400);
        List<StockK> data = new ArrayList<>();
        data.add(candle(9, 12, 3000));
        data.add(candle(11, 15, 6000));
        v.setOHLCData(data);
        v.draw(new Canvas(Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888)));

        assertEquals(40, v.uperChartLeft, 0.01);
        assertEquals(590, v.uperChartRight, 0.01);
        // padded axis 8..16: 16 on the top padding line, 8 on the upper area's bottom
        assertEquals(10, v.uperChartTop, 0.01);
        assertEquals(v.uperChartBottom, v.uperChartTop + (v.mMaxPrice - v.mMinPrice) * v.rate, 0.01);
        // the largest volume reaches from the bottom padding line to the lower area's top
        assertEquals(380, v.lowerChartBottom, 0.01);
        assertEquals(v.lowerChartTop, v.lowerChartBottom - v.lowerHigh * v.lowerRate, 0.01);
        assertEquals(3 * v.mLowerChartHeight, v.mUperChartHeight, 0.01);
        // the date row's baseline lies between the areas
        float dateBaseline = v.uperChartBottom + v.axisTitleSize + 5 + v.uperBorderSpace;
        assertTrue(dateBaseline < v.lowerChartTop);
    }

    @Test
    public void touchGivesTheLetterUnderTheFinger() {
        AssortView v = new AssortView(app);
        v.setPadding(0, 10, 0, 10);
        v.layout(0, 0, 30, 290); // 27 letters of 10 px
        final StringBuilder seen = new StringBuilder();
        v.setOnTouchAssortListener(new AssortView.OnTouchAssortListener() {
            @Override
            public void onTouchAssortListener(String letter) {
                seen.append(letter);
            }

            @Override
            public void onTouchAssortUP() {
                seen.append('^');
            }
        });
        float[][] touches = {{MotionEvent.ACTION_DOWN, 5}, {MotionEvent.ACTION_MOVE, 25},
                {MotionEvent.ACTION_MOVE, 28}, {MotionEvent.ACTION_MOVE, 265}, {MotionEvent.ACTION_MOVE, 285},
                {MotionEvent.ACTION_MOVE, 500}, {MotionEvent.ACTION_UP, 500}};
        long t = SystemClock.uptimeMillis();
        for (float[] touch : touches) {
            v.onTouchEvent(MotionEvent.obtain(t, t, (int) touch[0], 10, touch[1], 0));
        }
        // above the first letter clamps to A, moving within a letter repeats nothing, below clamps to #
        assertEquals("ABZ#^", seen.toString());
    }

    /** Ripple length in ms; under Robolectric idling the looper runs the whole animation. */
    private static long rippleTime(MyRevealLayout v, int resId, int times) {
        v.startRipplesEffect(resId, times);
        assertTrue(v.isRippling());
        long start = SystemClock.uptimeMillis();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(v.isRippling());
        return SystemClock.uptimeMillis() - start;
    }

    @Test
    public void rippleTakesColourOrDrawableIds() {
        MyRevealLayout v = new MyRevealLayout(app);
        ColorDrawable colour = (ColorDrawable) v.resolveRippleDrawable(R.color.ripple_price_up);
        assertEquals(app.getResources().getColor(R.color.ripple_price_up), colour.getColor());
        assertTrue(v.resolveRippleDrawable(R.drawable.shape_repeat_red_ovel_bg) instanceof GradientDrawable);

        assertEquals(MyRevealLayout.RIPPLE_DURATION, rippleTime(v, R.color.ripple_price_down, 1), 20);
        assertEquals(4 * MyRevealLayout.RIPPLE_DURATION, rippleTime(v, R.drawable.shape_repeat_green_ovel_bg, 4), 20);
    }
}
