/*
 * Cache for the daily StockK lists that StockCacheManager reaches through setStockDay and
 * getStockDay: a singleton handing the shared StockKCacheManager logic its own concurrent map and
 * the type "StockDay".
 */
package com.evritec.sifa.cache;

import com.evritec.sifa.beans.Stock;
import com.evritec.sifa.beans.StockK;
import com.evritec.sifa.model.imp.StockCacheModel;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class StockDayCacheManager extends StockKCacheManager {

    private static StockDayCacheManager mInstance;

    /**
     * Later calls return the first instance and ignore their argument.
     */
    public synchronized static StockDayCacheManager getInstance(StockCacheModel stockCacheModel) {
        if (mInstance == null) {
            mInstance = new StockDayCacheManager(stockCacheModel);
        }
        return mInstance;
    }

    private StockDayCacheManager(StockCacheModel stockCacheModel) {
        super(stockCacheModel);
    }

    /**
     * ConcurrentHashMap, which rejects null keys and null values.
     */
    private Map<Stock, List<StockK>> stockDayMap = new ConcurrentHashMap<>();

    @Override
    public Map<Stock, List<StockK>> getStockKMap() {
        return stockDayMap;
    }

    @Override
    public String getType() {
        return "StockDay";
    }
}
