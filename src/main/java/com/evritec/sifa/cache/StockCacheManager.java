/*
 * Single entry point for cached stock chart data in five periods: intraday minutes, five days,
 * daily, weekly and monthly, each held by its own cache object sharing one StockCacheModel.
 * Alongside the data it keeps a use count per stock in the SharedPreferences file
 * "StockCacheManager", keyed code_source. Every setter bumps the stock's count, while getters bump
 * it only if the stock is already tracked. When an untracked stock is stored while 150 or more
 * stocks are tracked, the one with the smallest count is first evicted from the counts and from
 * all five caches.
 */
package com.evritec.sifa.cache;

import android.content.Context;

import com.evritec.sifa.MyApplication;
import com.evritec.sifa.beans.Stock;
import com.evritec.sifa.beans.StockK;
import com.evritec.sifa.beans.StockTimes;
import com.evritec.sifa.model.imp.StockCacheModel;
import com.evritec.sifa.model.imp.StockModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class StockCacheManager {
    private static final String TAG = StockCacheManager.class.getSimpleName();
    private static StockCacheManager mInstance;
    private MyApplication myApplication;

    private StockCacheModel stockCacheModel;

    private StockTimesCacheManager stockTimesCacheManager;
    private StockFiveDaysCacheManager stockFiveDaysCacheManager;
    private StockDayCacheManager stockDayCacheManager;
    private StockWeekCacheManager stockWeekCacheManager;
    private StockMonthCacheManager stockMonthCacheManager;

    /**
     * Synchronized lazy singleton: the first caller's application is kept and later arguments are
     * ignored.
     */
    public synchronized static StockCacheManager getInstance(MyApplication myApplication) {
        if (mInstance == null) {
            mInstance = new StockCacheManager(myApplication);
        }
        return mInstance;
    }

    private StockCacheManager(MyApplication myApplication) {
        this.myApplication = myApplication;
        stockCacheModel = StockCacheModel.getInstance(myApplication);
        stockTimesCacheManager = StockTimesCacheManager.getInstance(stockCacheModel);
        stockFiveDaysCacheManager = StockFiveDaysCacheManager.getInstance(stockCacheModel);
        stockDayCacheManager = StockDayCacheManager.getInstance(stockCacheModel);
        stockWeekCacheManager = StockWeekCacheManager.getInstance(stockCacheModel);
        stockMonthCacheManager = StockMonthCacheManager.getInstance(stockCacheModel);
    }

    /**
     * Same code_source form the five-day cache uses for its stored entries; clearCache splits it
     * back apart.
     */
    private String getKey(Stock stock) {
        return stock.getStockCode() + "_" + stock.getSource();
    }

    /**
     * A new stock at the limit triggers eviction before its first count is written. Example: with
     * 150 keys stored, clearCache removes one to reach 149, then the recursive call writes count
     * 1, giving 150 again.
     */
    private void setCacheCount(Stock stock) {
        if (!isCached(stock)) {
            int count = getCacheCount();
            if (count >= 150) {
                clearCache();
                setCacheCount(stock);//清掉缓存后再次插入，该方法必定进入else
            } else {
                String key = getKey(stock);
                // A missing key reads as 0, so a stock's first recorded use stores 1.
                long cacheCount = myApplication.getSharedPreferences("StockCacheManager", Context.MODE_PRIVATE).getLong(key, 0);
                cacheCount++;
                // apply() updates the in-memory preferences at once and writes to disk later, so
                // the next isCached or getAll call already sees this change.
                myApplication.getSharedPreferences("StockCacheManager", Context.MODE_PRIVATE).edit().putLong(key, cacheCount).apply();
            }
        } else {
            String key = getKey(stock);
            long cacheCount = myApplication.getSharedPreferences("StockCacheManager", Context.MODE_PRIVATE).getLong(key, 0);
            cacheCount++;
            myApplication.getSharedPreferences("StockCacheManager", Context.MODE_PRIVATE).edit().putLong(key, cacheCount).apply();
        }
    }

    private boolean isCached(Stock stock) {
        String key = getKey(stock);
        return myApplication.getSharedPreferences("StockCacheManager", Context.MODE_PRIVATE).contains(key);
    }

    private int getCacheCount() {
        // Every entry in this preferences file is a tracked stock, so the map size is the number
        // of tracked stocks.
        Map<String, ?> map = myApplication.getSharedPreferences("StockCacheManager", Context.MODE_PRIVATE).getAll();
        return map.size();
    }

    /**
     * Evicts exactly one stock: the first key, in map iteration order, whose count equals the
     * smallest count; other keys tied at that count stay.
     */
    private void clearCache() {
        Map<String, ?> map = myApplication.getSharedPreferences("StockCacheManager", Context.MODE_PRIVATE).getAll();
        if (map != null && map.size() > 0) {
            List<Long> list = new ArrayList<>();
            for (String key : map.keySet()) {
                // Values were stored with putLong, so toString and Long.valueOf give back the
                // count.
                long timesStamp = Long.valueOf(map.get(key).toString());
                list.add(timesStamp);
            }
            Collections.sort(list);
            for (String key : map.keySet()) {
                long timesStamp = Long.valueOf(map.get(key).toString());
                if (timesStamp == list.get(0)) { //list默认是升序排列
                    myApplication.getSharedPreferences("StockCacheManager", Context.MODE_PRIVATE).edit().remove(key).apply();
                    // The code is the text before the first underscore and the source is the rest.
                    // The Stock is looked up again because removeData needs the object; if none is
                    // found, only the count is dropped.
                    int index = key.indexOf("_");
                    if (index >= 0) {
                        String stockCode = key.substring(0, index);
                        String source = key.substring(index + 1);
                        StockModel stockModel = StockModel.getInstance(myApplication);
                        Stock stock = stockModel.getStockByCode(stockCode, source);
                        if (stock != null) {
                            removeData(stock);
                        }
                    }
                    return;
                }
            }
        }
    }

    public void setStockMinutes(Stock stock, List<StockTimes> list) {
        setCacheCount(stock);
        stockTimesCacheManager.setStockMinutes(stock, list);
    }

    public List<StockTimes> getStockTimes(Stock stock) {
        // A read bumps only tracked stocks, so reading alone never starts tracking or triggers
        // eviction.
        if (isCached(stock)) {
            setCacheCount(stock);
        }
        return stockTimesCacheManager.getStockMinutes(stock);
    }

    public void setStockFiveDays(Stock stock, Map<String, List<StockTimes>> map) {
        setCacheCount(stock);
        stockFiveDaysCacheManager.setStockFiveDay(stock, map);
    }

    public Map<String, List<StockTimes>> getStockFiveDays(Stock stock) {
        if (isCached(stock)) {
            setCacheCount(stock);
        }
        return stockFiveDaysCacheManager.getStockFiveDay(stock);
    }

    public void setStockDay(Stock stock, List<StockK> list) {
        setCacheCount(stock);
        stockDayCacheManager.setStockKs(stock, list);
    }

    public List<StockK> getStockDay(Stock stock) {
        if (isCached(stock)) {
            setCacheCount(stock);
        }
        return stockDayCacheManager.getStockKs(stock);
    }

    public void setStockWeek(Stock stock, List<StockK> list) {
        setCacheCount(stock);
        stockWeekCacheManager.setStockKs(stock, list);
    }

    public List<StockK> getStockWeek(Stock stock) {
        if (isCached(stock)) {
            setCacheCount(stock);
        }
        return stockWeekCacheManager.getStockKs(stock);
    }

    public void setStockMonth(Stock stock, List<StockK> list) {
        setCacheCount(stock);
        stockMonthCacheManager.setStockKs(stock, list);
    }

    public List<StockK> getStockMonth(Stock stock) {
        if (isCached(stock)) {
            setCacheCount(stock);
        }
        return stockMonthCacheManager.getStockKs(stock);
    }

    /**
     * Used only by eviction; the five-day cache, for one, deletes both its in-memory entry and its
     * stored copy.
     */
    private void removeData(Stock stock) {
        stockTimesCacheManager.remove(stock);
        stockFiveDaysCacheManager.remove(stock);
        stockDayCacheManager.remove(stock);
        stockWeekCacheManager.remove(stock);
        stockMonthCacheManager.remove(stock);
    }

    /**
     * Releases in-memory data in each cache without touching use counts; the five-day cache first
     * saves its entry in the background and drops it afterwards.
     */
    public void removeMapData(Stock stock) {
        stockTimesCacheManager.removeMapData(stock);
        stockFiveDaysCacheManager.removeMapData(stock);
        stockDayCacheManager.removeMapData(stock);
        stockWeekCacheManager.removeMapData(stock);
        stockMonthCacheManager.removeMapData(stock);
    }
}
