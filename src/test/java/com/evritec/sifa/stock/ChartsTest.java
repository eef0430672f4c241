package com.evritec.sifa.stock;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TabHost;

import com.android.volley.RequestQueue;
import com.evritec.sifa.R;
import com.evritec.sifa.activity.HChartDetailsActivity;
import com.evritec.sifa.activity.StockActivity;
import com.evritec.sifa.beans.Stock;
import com.evritec.sifa.beans.StockK;
import com.evritec.sifa.beans.StockTimes;
import com.evritec.sifa.components.VKChartsView;
import com.evritec.sifa.fragments.ChartsVFragment;
import com.evritec.sifa.presenter.FiveDaysChartPresenter;
import com.evritec.sifa.stubs.Market;
import com.evritec.sifa.utils.StockUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The intraday, five-day and K-line charts of a stock's detail screen, and their landscape screen. */
public class ChartsTest extends StockScreenTest {

    private StockActivity open(Stock s) throws Exception {
        startMain();
        login("13140000002");
        return start(StockActivity.class, intentFor(StockActivity.class, s));
    }

    private Fragment tab(StockActivity a, String tag) {
        later();
        ChartsVFragment charts = (ChartsVFragment) a.getSupportFragmentManager().findFragmentById(R.id.stock_charts_v);
        // the tab host is the fragment's view, which takes the id of its <fragment> element
        TabHost host = (TabHost) charts.getView();
        if (!tag.equals(host.getCurrentTabTag())) {
            host.setCurrentTabByTag(tag);
        }
        later();
        return charts.getChildFragmentManager().findFragmentByTag(tag);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, List<StockTimes>> fiveDays(Fragment f) {
        View chart = f.getView().findViewById(R.id.frg_times_five_day);
        return (Map<String, List<StockTimes>>) ReflectionHelpers.getField(chart, "timesList");
    }

    private static List<StockK> kPoints(Fragment f) {
        return ((VKChartsView) f.getView().findViewById(R.id.frg_k_chart_view)).getOHLCData();
    }

    private Market.Instrument ins(String key) {
        return standIns.market().find(key);
    }

    @Test
    public void intradayChartDrawsTheDaysMinutesAndThePushedOne() throws Exception {
        Stock s = stock("SZ", "300789", "云帆智能", "A", "normal");
        StockActivity a = open(s);
        Market.Instrument ins = ins("SZ300789");
        Fragment time = tab(a, "time");
        int minutes = lastDay(ins).size();
        waitLive("minutes", () -> times(time) != null && times(time).size() == minutes);
        assertEquals(lastDay(ins).get(minutes - 1).close, times(time).get(minutes - 1).getPrice(), 0.001);

        subscribed("SZ300789", "2");
        float price = nextPrice(ins, 0.03f);
        Market.Bar bar = standIns.addMinute("SZ300789", price);
        waitLive("pushed minute", () -> times(time).size() == minutes + 1);
        StockTimes last = times(time).get(minutes);
        assertEquals(price, last.getPrice(), 0.001);
        assertEquals(bar.time, last.getTime());
        assertEquals(minutes + 1, app.getStockMinutes(s).size());
    }

    @Test
    public void fiveDayChartDrawsTheLastFiveDaysAndThePushedMinute() throws Exception {
        // the five-day tab tapped before the intraday chart loaded (which no other test here does
        // for this stock): the pushed minute joins today's minutes of the five-day answer
        Stock s = stock("SH", "600123", "华星科技", "A", "normal");
        StockActivity a = open(s);
        Market.Instrument ins = ins("SH600123");
        Fragment five = tab(a, "fiveday");
        waitLive("five days", () -> fiveDays(five) != null);
        List<String> dates = standIns.market().dates(ins);
        List<String> shown = new ArrayList<>(fiveDays(five).keySet());
        java.util.Collections.sort(shown);
        assertEquals(dates.subList(dates.size() - 5, dates.size()), shown);
        for (String d : shown) {
            assertEquals(d, standIns.market().dayBars(ins, d).size(), fiveDays(five).get(d).size());
        }

        subscribed("SH600123", "2");
        String today = shown.get(4);
        int before = fiveDays(five).get(today).size();
        float price = nextPrice(ins, -0.02f);
        standIns.addMinute("SH600123", price);
        waitLive("pushed minute", () -> fiveDays(five).get(today) != null && fiveDays(five).get(today).size() == before + 1);
        assertEquals(price, fiveDays(five).get(today).get(before).getPrice(), 0.001);
    }

    @Test
    public void fiveDayChartWithFiveFullDaysCachedAsksOnlyForTheNewMinutes() throws Exception {
        Stock s = stock("SZ", "300789", "云帆智能", "A", "normal");
        startMain();
        login("13140000002");
        ActivityController<StockActivity> c = Robolectric.buildActivity(StockActivity.class, intentFor(StockActivity.class, s)).setup();
        pump();
        Market.Instrument ins = ins("SZ300789");
        Fragment five = tab(c.get(), "fiveday");
        waitLive("five days", () -> fiveDays(five) != null);
        List<String> shown = new ArrayList<>(fiveDays(five).keySet());
        java.util.Collections.sort(shown);
        assertEquals(StockUtil.getStockTimesCount(), fiveDays(five).get(shown.get(0)).size());
        String today = shown.get(4);
        int before = fiveDays(five).get(today).size();

        // a minute passes while the screen is away; back on it, the chart asks for the minutes
        // after the last one it holds, not for five days again
        List<String> asked = new CopyOnWriteArrayList<>();
        app.getChartRequestQueue().addRequestEventListener((r, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) asked.add(r.getClass().getName());
        });
        c.pause();
        float price = nextPrice(ins, 0.04f);
        standIns.addMinute("SZ300789", price);
        settle(300);
        c.resume();
        waitLive("missed minute", () -> fiveDays(five).get(today).size() == before + 1);
        assertEquals(price, fiveDays(five).get(today).get(before).getPrice(), 0.001);
        assertTrue(asked.contains(FiveDaysChartPresenter.class.getName() + "$GetStockMinuteTradeRequest"));
        assertFalse(asked.contains(FiveDaysChartPresenter.class.getName() + "$GetStockFiveDayTradeRequest"));

        // and the relay's pushes reach the chart again
        subscribed("SZ300789", "2");
        float next = nextPrice(ins, -0.01f);
        standIns.addMinute("SZ300789", next);
        waitLive("pushed minute", () -> fiveDays(five).get(today).size() == before + 2);
    }

    @Test
    public void dayWeekAndMonthKLinesWithMovingAveragesAndThePushedDay() throws Exception {
        Stock s = stock("SH", "600123", "华星科技", "A", "normal");
        StockActivity a = open(s);
        Market.Instrument ins = ins("SH600123");
        String[] tags = {"day", "week", "month"};
        for (String tag : tags) {
            Fragment f = tab(a, tag);
            List<Market.Candle> series = tag.equals("day") ? standIns.market().days(ins)
                    : tag.equals("week") ? standIns.market().weeks(ins) : standIns.market().months(ins);
            // a load asks for the last 150 points
            int n = Math.min(150, series.size());
            waitLive(tag + " K", () -> kPoints(f) != null && kPoints(f).size() == n);
            StockK last = kPoints(f).get(n - 1);
            assertEquals(series.get(series.size() - 1).date, last.getDate());
            assertEquals(series.get(series.size() - 1).close, last.getClose(), 0.001);
            Float ma5 = Market.mas(series, series.size() - 1).get("MA5");
            if (ma5 != null) {
                assertEquals(ma5, last.getMa5(), 0.01);
            }
        }

        Fragment day = tab(a, "day");
        subscribed("SH600123", "3");
        float price = nextPrice(ins, 0.05f);
        standIns.addMinute("SH600123", price);
        List<Market.Candle> days = standIns.market().days(ins);
        waitLive("pushed day", () -> Math.abs(kPoints(day).get(kPoints(day).size() - 1).getClose() - price) < 0.001);
        assertEquals(150, kPoints(day).size());
        assertEquals(Market.mas(days, days.size() - 1).get("MA5"), kPoints(day).get(149).getMa5(), 0.01);
    }

    @Test
    public void doubleTapOpensTheLandscapeChartOnItsTabWhereSwipesLoadMoreDays() throws Exception {
        Stock s = stock("SH", "600123", "华星科技", "A", "normal");
        StockActivity a = open(s);
        List<Market.Candle> days = standIns.market().days(ins("SH600123"));
        assertTrue(days.size() > 150);
        Fragment day = tab(a, "day");
        waitLive("day K", () -> kPoints(day) != null && kPoints(day).size() == 150);

        doubleTap(day.getView().findViewById(R.id.frg_k_chart_view));
        HChartDetailsActivity h = next(HChartDetailsActivity.class);
        later();
        Fragment charts = h.getSupportFragmentManager().findFragmentById(R.id.uni_chart_fragment);
        assertEquals("day", ((TabHost) charts.getView()).getCurrentTabTag());
        VKChartsView chart = (VKChartsView) charts.getChildFragmentManager().findFragmentByTag("day").getView().findViewById(R.id.vkcv);
        waitLive("landscape day K", () -> chart.getOHLCData() != null && chart.getOHLCData().size() == 150);
        assertEquals(days.get(days.size() - 150).date, chart.getOHLCData().get(0).getDate());

        // the chart shows the last 50 days: swiping right a day a step reaches the first cached
        // day, one more asks for the days before it, which join the cache once each
        long t = SystemClock.uptimeMillis();
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 50, 0));
        for (int i = 1; i <= 110; i++) {
            chart.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, 10 + 20 * i, 50, 0));
        }
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t + 111, MotionEvent.ACTION_UP, 10 + 20 * 110, 50, 0));
        waitLive("older days", () -> chart.getOHLCData().size() == days.size());
        assertEquals(days.get(0).date, chart.getOHLCData().get(0).getDate());
        assertEquals(days.size(), app.getStockDays(s).size());

        doubleTap(chart);
        assertTrue(h.isFinishing());
    }

    /** Two taps 100 ms apart at the middle of a view. */
    static void doubleTap(View v) {
        long t = SystemClock.uptimeMillis();
        float x = 10, y = 10;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t + 100, t + 100, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t + 100, t + 150, MotionEvent.ACTION_UP, x, y, 0));
    }
}
