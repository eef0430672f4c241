package com.evritec.sifa.beans;

import com.evritec.app.api.protobuf.base.BaseAgreementProPuf;
import com.evritec.app.api.protobuf.stockbaseInfo.StockCodeInfoProPuf;
import com.evritec.relay.protobuf.subscribe.SubscribeProPuf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** A stock pushed by the relay (code, market, status only) finds the entry cached for the full stock. */
@RunWith(RobolectricTestRunner.class)
public class StockKeyTest {

    @Test
    public void pushedStockFindsCachedEntryByCodeAndMarket() {
        Stock cached = BeanUtil.getStock(StockCodeInfoProPuf.StockBaseInfo.newBuilder()
                .setStockCode("000001").setStockName("上证指数").setStockPingYinshort("SZZS")
                .setExchange(StockCodeInfoProPuf.Exchange.SH)
                .setStockType(BaseAgreementProPuf.StockType.INDEX).build());
        Map<Stock, String> cache = new HashMap<>();
        cache.put(cached, "minutes of the index");

        Stock pushed = BeanUtil.getStock(SubscribeProPuf.StockBrief.newBuilder().setStockCode("000001")
                .setMarketCode("sh").setCondition(SubscribeProPuf.StockCondition.SUSPENDED).build());
        assertEquals("minutes of the index", cache.get(pushed));

        Stock otherMarket = BeanUtil.getStock(SubscribeProPuf.StockBrief.newBuilder().setStockCode("000001")
                .setMarketCode("sz").build());
        assertNull(cache.get(otherMarket));
    }
}
