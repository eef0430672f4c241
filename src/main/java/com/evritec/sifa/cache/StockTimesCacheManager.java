/*
 * Caches one trading day of minute points per stock in a HashMap, backed by a serialized copy
 * stored under the "StockTimes" tag. setStockMinutes loads any stored series, merges in the new
 * points and sorts them. It then keeps only the latest date, drops points before the 09:30:00
 * open, and leaves an empty list when a closed day has the wrong number of points.
 * getStockMinutes, removeMapData and remove read, flush asynchronously and delete in the same way
 * as the candle caches.
 */
package com.evritec.sifa.cache;

import android.os.AsyncTask;

import com.evritec.sifa.beans.Stock;
import com.evritec.sifa.beans.StockTimes;
import com.evritec.sifa.model.imp.StockCacheModel;
import com.evritec.sifa.utils.SerializeUtil;
import com.evritec.sifa.utils.StockUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

class StockTimesCacheManager {
    private StockCacheModel stockCacheModel;

    private static StockTimesCacheManager mInstance;

    private StockTimesCacheManager(StockCacheModel stockCacheModel) {
        this.stockCacheModel = stockCacheModel;
    }

    /**
     * Only the model passed on the first call is kept; arguments passed on later calls are
     * ignored.
     */
    public static synchronized StockTimesCacheManager getInstance(StockCacheModel stockCacheModel) {
        if (mInstance == null) {
            mInstance = new StockTimesCacheManager(stockCacheModel);
        }
        return mInstance;
    }

    /**
     * A plain HashMap, touched only on the calling thread; saveCache serializes a copy on a pool thread.
     */
    private Map<Stock, List<StockTimes>> stockMinuteMap = new HashMap<>();

    /**
     * A snapshot is serialized on a pool thread. Back on the calling thread, the entry is dropped
     * only when the map still holds the same list object with unchanged contents, so points added
     * during the save keep the entry in memory.
     */
    private void saveCache(final Stock stock) {
        final List<StockTimes> heldMinutes = stockMinuteMap.get(stock);
        final List<StockTimes> stockMinutes = heldMinutes == null ? null : new ArrayList<>(heldMinutes);
        new AsyncTask<Void,Integer,Void>(){
            @Override
            protected Void doInBackground(Void... voids) {
                String key = getKey(stock);
                if (stockMinutes != null && stockMinutes.size() > 0) {
                    String cacheStr = SerializeUtil.getSerializeStr(stockMinutes);
                    stockCacheModel.save(key, cacheStr, "StockTimes");
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if (stockMinutes != null && stockMinutes.size() > 0
                        && stockMinuteMap.get(stock) == heldMinutes && stockMinutes.equals(heldMinutes)) {
                    stockMinuteMap.remove(stock);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Returns null when nothing is stored or the stored string is only whitespace.
     */
    private List<StockTimes> getCache(Stock stock) {
        String key = getKey(stock);
        String cacheStr = stockCacheModel.getValue(key, "StockTimes");
        if (cacheStr != null && cacheStr.trim().length() != 0) {
            return SerializeUtil.getSerializeStockTimes(cacheStr);
        }
        return null;
    }

    /**
     * The key joins stock code and source with an underscore, for example "600000_1".
     */
    private String getKey(Stock stock) {
        return stock.getStockCode() + "_" + stock.getSource();
    }

    /**
     * The stored copy is deleted even when the map holds no entry for the stock.
     */
    public void remove(Stock stock) {
        if (stockMinuteMap.containsKey(stock)) {
            stockMinuteMap.remove(stock);
        }
        stockCacheModel.remove(getKey(stock), "StockTimes");
    }

    /**
     * Only stocks that are present in the map are flushed. The removal happens later, after the
     * asynchronous save.
     */
    public void removeMapData(Stock stock) {
        if (stockMinuteMap.containsKey(stock)) {
            saveCache(stock);
        }
    }

    /**
     * Null or empty input is ignored.
     */
    public void setStockMinutes(Stock stock, List<StockTimes> stockMinutes) {
        if (stockMinutes == null || stockMinutes.size() == 0) {
            return;
        }

        // Loading first makes the new points merge with a persisted series instead of replacing
        // it.
        if (stockMinuteMap.size() == 0 || !stockMinuteMap.containsKey(stock) || stockMinuteMap.get(stock) == null || stockMinuteMap.get(stock).size() == 0) {
            getStockMinutes(stock);
        }

        List<StockTimes> stockTimesList = stockMinuteMap.get(stock);
        // When the caller passes the list already in the map, merging is skipped, because
        // removeAll on itself would empty it.
        if (stockMinutes != stockTimesList) {
            if (stockTimesList != null && stockTimesList.size() > 0) {
                // Points equal to incoming ones are replaced by the incoming objects; points that
                // only exist in the cache stay.
                stockTimesList.removeAll(stockMinutes);
                stockTimesList.addAll(stockMinutes);
            } else {
                stockMinuteMap.put(stock, stockMinutes);
            }
        }

        stockTimesList = stockMinuteMap.get(stock);
        if (stockTimesList != null && stockTimesList.size() > 0) {//排序
            // Sorting uses StockTimes' natural order, and the set then collects the distinct dates
            // still present.
            Collections.sort(stockTimesList);
            Set<String> dateSet = new HashSet<>();
            for (StockTimes stockTimes : stockTimesList) {
                String date = stockTimes.getDate();
                dateSet.add(date);
            }
            // When the list spans several dates, only points whose date sorts greatest as a string
            // survive. For example, points dated "0610" and "0611" leave only the "0611" points.
            if (dateSet.size() > 1) {
                List<String> dates = new ArrayList<>();
                dates.addAll(dateSet);
                Collections.sort(dates);

                String date = dates.get(dates.size() - 1);
                Iterator<StockTimes> it = stockTimesList.iterator();
                while (it.hasNext()) {
                    StockTimes stockTimes = it.next();
                    if (!date.equals(stockTimes.getDate())) {
                        it.remove();
                    }
                }

                if (stockTimesList.size() == 0) {//如果没有当日数据的话就清除缓存数据
                    remove(stock);
                }
            }
        }

        // Points are dropped from the front until the first "09:30:00" point. Times 09:25:00,
        // 09:30:00 and 09:31:00 leave the last two, and a list with no 09:30:00 point is emptied.
        if (stockTimesList != null && stockTimesList.size() > 0) {//去除早交易
            Iterator<StockTimes> it = stockTimesList.iterator();
            while (it.hasNext()) {
                StockTimes stockTimes = it.next();
                if (stockTimes.getTime().equals("09:30:00")) {
                    break;
                }
                it.remove();
            }

            if (stockTimesList.size() > 0) {
                // A series that ends at 15:00:00 is a closed day and must hold exactly
                // StockUtil.getStockTimesCount() points. Otherwise its stored copy is deleted and
                // an empty list is left in the map, which getStockMinutes treats as a miss.
                if (stockTimesList.get(stockTimesList.size() - 1).getTime().equals("15:00:00")) {
                    if (StockUtil.getStockTimesCount() != stockTimesList.size()) {//清除缓存里面的集合
                        remove(stock);
                        stockMinuteMap.put(stock, new ArrayList<StockTimes>());
                    }
                } else if (!stockTimesList.get(0).getTime().equals("09:30:00")) {//清除缓存里面的集合
                    remove(stock);
                    stockMinuteMap.put(stock, new ArrayList<StockTimes>());
                }
            }
        }

    }

    /**
     * A non-empty map entry wins over storage, and a loaded series is cached only when it is
     * non-empty.
     */
    public List<StockTimes> getStockMinutes(Stock stock) {
        List<StockTimes> stockTimeses = stockMinuteMap.get(stock);
        if (stockTimeses == null || stockTimeses.size() == 0) {
            //如果读取不到，那么就先在缓存中获取然后标记到此
            stockTimeses = getCache(stock);
            if (stockTimeses != null && stockTimeses.size() > 0) {
                //这个时候需要保存
                stockMinuteMap.put(stock, stockTimeses);
            }
        }
        return stockTimeses;
    }
}
