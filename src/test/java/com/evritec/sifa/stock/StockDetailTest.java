package com.evritec.sifa.stock;

import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.evritec.sifa.R;
import com.evritec.sifa.activity.StockActivity;
import com.evritec.sifa.beans.Stock;
import com.evritec.sifa.model.imp.UserStockModel;
import com.evritec.sifa.stubs.Market;

import org.junit.Test;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The detail quote and five-level book of a stock, and adding it to my list from its menu. */
public class StockDetailTest extends StockScreenTest {

    private static String f2(float v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    /** The quote and book the header shows, against the stand-in's market. */
    private void assertQuote(View screen, Market.Instrument ins) {
        Market.Quote q = standIns.market().quote(ins);
        float[][] book = standIns.market().book(ins);
        View h = screen.findViewById(R.id.stock_list);
        assertEquals(f2(q.price), text(h, R.id.stock_price));
        assertEquals(String.format(Locale.ROOT, "%+.2f", q.price - q.prevClose), text(h, R.id.stock_range_num));
        assertEquals(String.format(Locale.ROOT, "(%+.2f%%)", (q.price - q.prevClose) / q.prevClose * 100), text(h, R.id.stock_range));
        assertEquals(f2(q.high), value(h, R.id.stock_high));
        assertEquals(f2(q.low), value(h, R.id.stock_low));
        assertEquals(f2(q.open), value(h, R.id.stock_open));
        assertEquals(f2(q.prevClose), value(h, R.id.stock_prevclose));
        assertEquals(f2((q.high - q.low) / q.prevClose * 100) + "%", value(h, R.id.stock_zf));
        assertEquals(f2(q.price / 0.31f), value(h, R.id.stock_syl));
        assertEquals(f2(q.price * 410000000f / 1e8f) + "亿", value(h, R.id.stock_sz));
        assertEquals(f2(q.vol * 100f / 410000000f * 100) + "%", value(h, R.id.sdv_stockHsl));
        assertEquals(f2(q.vol / 10000f) + "万手", value(h, R.id.stock_vol));
        int[] buys = {R.id.fpv_buy1, R.id.fpv_buy2, R.id.fpv_buy3, R.id.fpv_buy4, R.id.fpv_buy5};
        int[] sells = {R.id.fpv_sell1, R.id.fpv_sell2, R.id.fpv_sell3, R.id.fpv_sell4, R.id.fpv_sell5};
        for (int i = 0; i < 5; i++) {
            View buy = screen.findViewById(buys[i]);
            View sell = screen.findViewById(sells[i]);
            assertEquals(f2(book[0][i]), text(buy, R.id.sText));
            assertEquals(String.valueOf((long) book[1][i]), text(buy, R.id.tText));
            assertEquals(f2(book[2][i]), text(sell, R.id.sText));
            assertEquals(String.valueOf((long) book[3][i]), text(sell, R.id.tText));
        }
    }

    @Test
    public void showsQuoteAndFiveLevelsThenThePushedMinute() throws Exception {
        startMain();
        login("13140000001");
        Market.Instrument ins = standIns.market().find("SZ000456");
        StockActivity a = start(StockActivity.class, intentFor(StockActivity.class, stock("SZ", "000456", "东岳材料", "A", "normal")));
        View h = a.findViewById(R.id.stock_list);
        waitFor("quote", () -> !"--".equals(text(h, R.id.stock_price)));
        assertQuote(a.getWindow().getDecorView(), ins);

        subscribed("SZ000456", "2");
        float price = nextPrice(ins, 0.07f);
        standIns.addMinute("SZ000456", price);
        waitLive("pushed quote", () -> f2(price).equals(text(h, R.id.stock_price)));
        assertQuote(a.getWindow().getDecorView(), ins);
    }

    @Test
    public void suspendedStockShowsSuspendedInsteadOfPrice() throws Exception {
        startMain();
        StockActivity a = start(StockActivity.class, intentFor(StockActivity.class, stock("SH", "601234", "长河银行", "A", "normal")));
        View h = a.findViewById(R.id.stock_list);
        waitFor("quote", () -> !"--".equals(value(h, R.id.stock_prevclose)));
        assertEquals(View.VISIBLE, h.findViewById(R.id.stock_price_suspended).getVisibility());
        assertEquals("停牌", text(h, R.id.stock_price_suspended));
        assertEquals(View.INVISIBLE, h.findViewById(R.id.stock_price).getVisibility());
        assertEquals("--", value(h, R.id.stock_vol));
        assertEquals("--", text(a.findViewById(R.id.fpv_buy1), R.id.sText));
    }

    private MenuItem selectItem(StockActivity a) {
        Toolbar toolbar = (Toolbar) a.findViewById(R.id.toolbar);
        pump();
        return toolbar.getMenu().findItem(R.id.action_select);
    }

    @Test
    public void addsTheOpenStockToMyListOnlyWhenNotThere() throws Exception {
        startMain();
        Stock s = stock("SZ", "300215", "青禾医药", "A", "normal");
        UserStockModel list = new UserStockModel(app);
        list.deleteUserStock("300215", "SZ");
        StockActivity a = start(StockActivity.class, intentFor(StockActivity.class, s));
        MenuItem select = selectItem(a);
        assertTrue(select.isVisible());

        ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_select, 0);
        pump();
        assertFalse(select.isVisible());
        assertNotNull(list.getUserStock("300215", "SZ"));
        assertEquals("添加自选成功", lastToast());

        // opened again, the stock already in the list: no item to add it
        StockActivity again = start(StockActivity.class, intentFor(StockActivity.class, s));
        assertFalse(selectItem(again).isVisible());
    }
}
