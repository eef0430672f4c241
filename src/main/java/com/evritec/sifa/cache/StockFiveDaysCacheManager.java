/*
 * Keeps up to five trading days of minute data per stock, as a map from date string to a sorted
 * StockTimes list, in memory with a copy in StockCacheModel under type "StockFiveDays" and key
 * code_source. getStockFiveDay serves memory first and falls back to the stored copy.
 * setStockFiveDay loads that copy if needed, merges new dates into it, trims it to the five newest
 * dates and checks the newest incoming day, wiping the stock when that day looks malformed.
 * removeMapData moves the entry out of memory by saving it in the background, while remove deletes
 * both copies.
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
import java.util.concurrent.ConcurrentHashMap;

class StockFiveDaysCacheManager {
    private static StockFiveDaysCacheManager mInstance;

    public synchronized static StockFiveDaysCacheManager getInstance(StockCacheModel stockCacheModel) {
        if (mInstance == null) {
            mInstance = new StockFiveDaysCacheManager(stockCacheModel);
        }
        return mInstance;
    }

    private StockFiveDaysCacheManager(StockCacheModel stockCacheModel) {
        this.stockCacheModel = stockCacheModel;
    }

    private StockCacheModel stockCacheModel;

    private Map<Stock, Map<String, List<StockTimes>>> stockFiveDayMap = new ConcurrentHashMap<>();

    /**
     * Serializes a copy of the stock's map, taken on the calling thread, on a pool thread, stores
     * it, then drops the in-memory entry unless it changed meanwhile; an empty map is neither saved
     * nor removed.
     */
    private void saveCache(final Stock stock) {
        final Map<String, List<StockTimes>> stockTimesMap = stockFiveDayMap.get(stock);
        final Map<String, List<StockTimes>> tempStockTimesMap = new HashMap<>();
        if (stockTimesMap != null) {
            for (Map.Entry<String, List<StockTimes>> entry : stockTimesMap.entrySet()) {
                // Each list is copied too, because setStockFiveDay edits cached lists in place
                // with removeAll, addAll, sort and iterator removal while serialization may still
                // be running.
                tempStockTimesMap.put(entry.getKey(), entry.getValue() == null ? null : new ArrayList<>(entry.getValue()));
            }
        }
        new AsyncTask<Void, Integer, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                String key = getKey(stock);
                if (tempStockTimesMap.size() > 0) {
                    String stockStockTimesStr = SerializeUtil.getSerializeStr(tempStockTimesMap);
                    stockCacheModel.save(key, stockStockTimesStr, "StockFiveDays");
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Runs on the main thread after the save. The identity check shows whether the
                // entry was replaced, and the equals check whether its dates or lists changed
                // since the snapshot.
                if (tempStockTimesMap.size() > 0
                        && stockFiveDayMap.get(stock) == stockTimesMap && tempStockTimesMap.equals(stockTimesMap)) {
                    stockFiveDayMap.remove(stock);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Returns null when nothing is stored or the stored string is blank; otherwise returns the
     * deserialized map.
     */
    private Map<String, List<StockTimes>> getCache(Stock stock) {
        String key = getKey(stock);
        String str = stockCacheModel.getValue(key, "StockFiveDays");
        Map<String, List<StockTimes>> stockTimesMap = null;
        if (str != null && str.trim().length() != 0) {
            stockTimesMap = SerializeUtil.getSerializeMap(str);
        }
        return stockTimesMap;
    }

    /**
     * StockCacheManager calls this on eviction, and setStockFiveDay calls it on malformed data.
     */
    public void remove(Stock stock) {
        if (stockFiveDayMap != null && stockFiveDayMap.containsKey(stock)) {
            stockFiveDayMap.remove(stock);
        }
        stockCacheModel.remove(getKey(stock), "StockFiveDays");
    }

    /**
     * A stock with no in-memory entry gets no save.
     */
    public void removeMapData(Stock stock) {
        if (stockFiveDayMap != null && stockFiveDayMap.containsKey(stock)) {
            saveCache(stock);
        }
    }

    private String getKey(Stock stock) {
        return stock.getStockCode() + "_" + stock.getSource();
    }

    public void setStockFiveDay(Stock stock, Map<String, List<StockTimes>> map) {
        // A null or empty incoming map leaves memory and storage unchanged.
        if (map == null || map.size() == 0) {
            return;
        }
        if (stockFiveDayMap == null) {
            stockFiveDayMap = new HashMap<>();
        }
        // With no usable in-memory entry, getStockFiveDay pulls a non-empty stored copy into
        // memory, so the new data merges with what was saved earlier.
        if (stockFiveDayMap.size() == 0 || !stockFiveDayMap.containsKey(stock) || stockFiveDayMap.get(stock) == null || stockFiveDayMap.get(stock).size() == 0) {
            getStockFiveDay(stock);
        }

        Map<String, List<StockTimes>> stockTimesMap = stockFiveDayMap.get(stock);
        if (stockTimesMap == null || stockTimesMap.size() == 0) {
            // When nothing is cached, the caller's map is kept by reference without the trimming
            // and checks in the else branch.
            stockFiveDayMap.put(stock, map);
        } else {
            Iterator<String> iterator = map.keySet().iterator();
            while (iterator.hasNext()) {
                String date = iterator.next();
                List<StockTimes> stockTimesList = map.get(date);
                if (stockTimesList != null && stockTimesList.size() > 0) {
                    List<StockTimes> cacheStockTimesList = stockTimesMap.get(date);
                    if (cacheStockTimesList != stockTimesList) {
                        if (cacheStockTimesList != null && cacheStockTimesList.size() > 0) {
                            // Drops cached items equal to incoming ones, as StockTimes.equals
                            // decides, then appends the incoming list, so incoming values win; the
                            // sort below restores order.
                            cacheStockTimesList.removeAll(stockTimesList);
                            cacheStockTimesList.addAll(stockTimesList);
                        } else {
                            // The caller's list is stored by reference, so later merges change
                            // that list too.
                            stockTimesMap.put(date, stockTimesList);
                        }
                        List<StockTimes> temp = stockFiveDayMap.get(stock).get(date);
                        if (temp != null && temp.size() > 0) {
                            Collections.sort(stockFiveDayMap.get(stock).get(date));
                        }
                    }
                }
            }

            Map<String, List<StockTimes>> cacheStockTimesMap = stockFiveDayMap.get(stock);
            // Keeps the five newest dates. Date keys are sorted as text, so their text order must
            // match date order. Example: with seven dates, the loop removes the two smallest and
            // five remain.
            if (cacheStockTimesMap.size() > 5) {
                List<String> cacheDateList = new ArrayList<>();
                cacheDateList.addAll(cacheStockTimesMap.keySet());
                //按照时间升序排列
                Collections.sort(cacheDateList);
                for (int i = 0; i < cacheDateList.size() - 5; i++) {
                    cacheStockTimesMap.remove(cacheDateList.get(i));
                }
                //获取最新一天缓存数据
                String date = cacheDateList.get(cacheDateList.size() - 1);
                List<StockTimes> stockTimesList = cacheStockTimesMap.get(date);
                if (stockTimesList != null && stockTimesList.size() > 0) {
                    // The newest date key can hold items stamped with several dates; these are
                    // gathered here to find the latest one.
                    Set<String> dateSet = new HashSet<>();
                    for (Iterator<StockTimes> iterator2 = stockTimesList.iterator(); iterator2.hasNext(); ) {
                        StockTimes stockTimes = iterator2.next();
                        String currentDate = stockTimes.getDate();
                        dateSet.add(currentDate);
                    }
                    //如果是一天以上数据，只取日期较新的那天
                    if (dateSet.size() > 1) {
                        List<String> dateList = new ArrayList<>();
                        dateList.addAll(dateSet);
                        Collections.sort(dateList);
                        String tempDate = dateList.get(dateList.size() - 1);
                        for (Iterator<StockTimes> iterator2 = stockTimesList.iterator(); iterator2.hasNext(); ) {
                            StockTimes stockTimes = iterator2.next();
                            String temp = stockTimes.getDate();
                            if (!tempDate.equals(temp)) {
                                iterator2.remove();
                            }
                        }
                    }
                }
            }


            //当前最新一天数据
            List<String> dateList = new ArrayList<>();
            // Reads the incoming map, not the merged one. The early return for empty input keeps
            // dateList non-empty, so the index below is valid.
            for (Iterator<String> iterator2 = map.keySet().iterator(); iterator2.hasNext(); ) {
                dateList.add(iterator2.next());
            }
            Collections.sort(dateList);
            // The newest incoming day decides whether the merged entry is kept; when that list is
            // null or empty, no check runs and the merged data stays.
            List<StockTimes> stockTimesList2 = map.get(dateList.get(dateList.size() - 1));

            //判断当天数据是否合法
            if (stockTimesList2 != null && stockTimesList2.size() > 0) {
                //判断当日交易时间是否是最后时间点及是否是完整的
                if (!stockTimesList2.get(stockTimesList2.size() - 1).getTime().equals("15:00:00")
                        || StockUtil.getStockTimesCount() == stockTimesList2.size()) {
                    // Example: points from 09:30:00 to 10:15:00 pass as a day in progress, while a
                    // list ending at 15:00:00 with fewer points than
                    // StockUtil.getStockTimesCount() is wiped.
                    if (stockTimesList2.get(0).getTime().equals("09:30:00")) {//判断首次交易时间是否是0930分
                        // Keeps the merged entry, so cached dates absent from the incoming map
                        // stay in memory.
                        stockFiveDayMap.put(stock, cacheStockTimesMap);
                    } else {//如果不是0930，肯定是数据异常，清除缓存数据
                        // Deletes the memory and stored copies, then leaves an empty map, so the
                        // next getStockFiveDay goes back to storage for this stock.
                        remove(stock);
                        stockFiveDayMap.put(stock, new HashMap<String, List<StockTimes>>());
                    }
                } else {//截至15点但数据不完整，属于数据异常，清除缓存数据
                    remove(stock);
                    stockFiveDayMap.put(stock, new HashMap<String, List<StockTimes>>());
                }
            }
        }
    }

    public Map<String, List<StockTimes>> getStockFiveDay(Stock stock) {
        // Returns the live cached map, not a copy, so a caller's changes alter the cache; the
        // result may be null or empty.
        Map<String, List<StockTimes>> stockTimesMap = stockFiveDayMap.get(stock);
        if (stockTimesMap == null || stockTimesMap.size() == 0) {
            stockTimesMap = getCache(stock);
            if (stockTimesMap != null && stockTimesMap.size() > 0) {
                // Only a non-empty stored map is promoted to memory.
                stockFiveDayMap.put(stock, stockTimesMap);
            }
        }
        return stockTimesMap;
    }
}
