package com.evritec.sifa.model.imp;

import com.evritec.sifa.AppTest;
import com.evritec.sifa.beans.Stock;
import com.evritec.sifa.stubs.Market;
import com.evritec.sifa.utils.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The local stock table loaded from the app server stand-in: search, then versioned reloads. */
public class StockTableTest extends AppTest {

    private StockModel model;

    @Before
    @After
    public void forgetInstance() throws Exception {
        Field f = StockModel.class.getDeclaredField("mInstance");
        f.setAccessible(true);
        f.set(null, null);
    }

    /** A new process: the singleton loads the list with the version the preferences hold. */
    private void load() throws Exception {
        forgetInstance();
        model = StockModel.getInstance(app);
        final String version = String.valueOf(standIns.market().codeVersion());
        waitFor("stock list " + version, () -> SharedPreferencesUtil.getInitStock(app)
                && version.equals(SharedPreferencesUtil.getStockVersion(app)));
    }

    private static List<String> codes(List<Stock> stocks) {
        List<String> codes = new ArrayList<>();
        for (Stock s : stocks) {
            codes.add(s.getStockCode());
        }
        return codes;
    }

    @Test
    public void searchesByCodePinyinAndName() throws Exception {
        // a version left from an unfinished load is not used: init_stock is false, so "0" is sent
        SharedPreferencesUtil.saveStockVersion(app, "99999");
        load();
        assertEquals("[600123]", codes(model.getStock("600")).toString());
        assertEquals("华星科技", model.getStock("hx").get(0).getStockName());
        assertEquals("[601234]", codes(model.getStock("银行")).toString());
        assertEquals("[000001, 399001]", codes(model.getStock("SZ")).toString());
        assertTrue(model.getStock(" ").isEmpty());
        assertTrue(model.getStock("%").isEmpty());
        assertEquals("上证指数", model.getStockByCode("000001", "SH").getStockName());
        assertNull(model.getStockByCode("000001", "SZ"));
    }

    @Test
    public void secondLoadAsksOnlyForChanges() throws Exception {
        Market market = standIns.market();
        load();
        model.getWritableDatabase().delete("tab_stock", null, null);
        market.setStatus("SZ300215", "suspended");
        try {
            load();
            List<Stock> all = model.getStock("3");
            assertEquals("[300215]", codes(all).toString());
            assertEquals("suspended", all.get(0).getStatus());
        } finally {
            market.setStatus("SZ300215", "normal");
        }
    }
}
