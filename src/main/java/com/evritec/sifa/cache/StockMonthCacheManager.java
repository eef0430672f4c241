/*
 * Monthly variant of the candle cache: a lazily created singleton that keeps its lists in a
 * ConcurrentHashMap and stores them under the "StockMonth" type tag.
 */
package com.evritec.sifa.cache;

import com.evritec.sifa.beans.Stock;
import com.evritec.sifa.beans.StockK;
import com.evritec.sifa.model.imp.StockCacheModel;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class StockMonthCacheManager extends StockKCacheManager {
    private static StockMonthCacheManager mInstance;

    private StockMonthCacheManager(StockCacheModel stockCacheModel) {
        super(stockCacheModel);
    }

    /**
     * Only the model passed on the first call is kept; arguments passed on later calls are
     * ignored.
     */
    public static synchronized StockMonthCacheManager getInstance(StockCacheModel stockCacheModel) {
        if (mInstance == null) {
            mInstance = new StockMonthCacheManager(stockCacheModel);
        }
        return mInstance;
    }

    /**
     * Being a ConcurrentHashMap, a lookup with a null stock throws NullPointerException.
     */
    private Map<Stock, List<StockK>> stockMonthMap = new ConcurrentHashMap<>();

    @Override
    public Map<Stock, List<StockK>> getStockKMap() {
        return stockMonthMap;
    }

    @Override
    public String getType() {
        return "StockMonth";
    }
}
