package com.evritec.sifa.stock;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.evritec.sifa.R;
import com.evritec.sifa.activity.CompositeIndexActivity;
import com.evritec.sifa.activity.StockActivity;
import com.evritec.sifa.beans.Stock;
import com.evritec.sifa.beans.StockOrderRowInfo;
import com.evritec.sifa.fragments.ChartsVFragment;
import com.evritec.sifa.model.imp.StockModel;
import com.evritec.sifa.stubs.Market;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An index's detail: breadth, returns and the member ranking of its three tabs, and its pushed minutes. */
public class IndexDetailTest extends StockScreenTest {

    /** The ranking rows the list shows: "code score%" each, the score as the row prints it. */
    private static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            StockOrderRowInfo row = (StockOrderRowInfo) list.getAdapter().getItem(i);
            TextView score = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.upsDownsTV);
            out.add(row.getStock().getStockCode() + " " + score.getText());
        }
        return out;
    }

    private List<String> ranking(Market.Instrument index, String type) {
        List<String> out = new ArrayList<>();
        for (Market.Row r : standIns.market().ranking(index, type)) {
            out.add(r.ins.code + " " + r.score + "%");
        }
        return out;
    }

    @Test
    public void showsBreadthReturnsAndRankingReorderedByTabAndPushes() throws Exception {
        startMain();
        login("13140000003");
        Market.Instrument index = standIns.market().find("SZ399001");
        CompositeIndexActivity a = start(CompositeIndexActivity.class,
                intentFor(CompositeIndexActivity.class, stock("SZ", "399001", "深证成指", "INDEX", "normal")));
        ListView list = (ListView) a.findViewById(R.id.composite_index_list);
        waitFor("ranking", () -> list.getAdapter().getCount() > list.getHeaderViewsCount());

        int[] breadth = standIns.market().breadth(index);
        assertEquals(String.valueOf(breadth[0]), value(list, R.id.stock_rose_number));
        assertEquals(String.valueOf(breadth[1]), value(list, R.id.stock_deuce_number));
        assertEquals(String.valueOf(breadth[2]), value(list, R.id.stock_drop_number));
        assertEquals(Float.parseFloat(String.format(Locale.ROOT, "%.2f", standIns.market().returnPct(index, 5))) + "%",
                value(list, R.id.stock_one_week_return));
        assertEquals(ranking(index, "RESE"), rows(list));
        for (String row : rows(list)) {
            assertTrue(row, row.matches("\\d{6} -?\\d+\\.\\d{1,2}%")); // a score in percent, two decimals at most
        }

        list.findViewById(R.id.tab_drop_list).performClick();
        assertEquals(ranking(index, "DOWN"), rows(list));
        list.findViewById(R.id.tab_turnover_list).performClick();
        assertEquals(ranking(index, "HSL"), rows(list));

        // a tap on the header row does nothing, a tap on a row opens that stock
        list.performItemClick(list.getChildAt(0), 0, 0);
        pump();
        assertNull(shadowOf(app).getNextStartedActivity());
        StockOrderRowInfo first = (StockOrderRowInfo) list.getAdapter().getItem(1);
        list.performItemClick(null, 1, 1);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(StockActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(first.getStock(), open.getParcelableExtra("stock"));
        assertEquals(first.getStock().getStockName(), ((Stock) open.getParcelableExtra("stock")).getStockName());

        // a new minute of a member: the relay pushes the index's new ranking
        subscribed("SZ399001", "2_6");
        List<String> before = rows(list);
        waitFor("the stock table", () -> StockModel.getInstance(app).getStockByCode("300215", "SZ") != null);
        Market.Instrument member = standIns.market().find("SZ300215");
        standIns.market().addMinute("SZ300215", Math.round(standIns.market().quote(member).price * 1.03f * 100) / 100f, 900000);
        waitLive("pushed ranking", () -> !rows(list).equals(before));
        assertEquals(ranking(index, "HSL"), rows(list));

        // a new minute of the index itself extends its intraday chart
        ChartsVFragment charts = (ChartsVFragment) a.getSupportFragmentManager().findFragmentById(R.id.stock_charts_v);
        Fragment time = charts.getChildFragmentManager().findFragmentByTag("time");
        int minutes = lastDay(index).size();
        waitLive("index minutes", () -> times(time) != null && times(time).size() == minutes);
        float price = nextPrice(index, 1);
        standIns.addMinute("SZ399001", price);
        waitLive("pushed index minute", () -> times(time).size() == minutes + 1);
        assertEquals(price, times(time).get(minutes).getPrice(), 0.001);

        // the pushed rows keep the members' names, and a tap opens that stock
        Market.Instrument top = standIns.market().ranking(index, "HSL").get(0).ins;
        assertEquals(top.name, text(list.getAdapter().getView(1, null, list), R.id.stockListItemNameTV));
        list.performItemClick(null, 1, 1);
        StockActivity opened = next(StockActivity.class);
        assertEquals(top.name, text(opened.getWindow().getDecorView(), R.id.toolbar_title));
    }
}
