/*
 * Keeps per-stock candle lists in a map supplied by a subclass, backed by a serialized string
 * stored through StockCacheModel under a code_source key and the subclass's type tag. getStockKs
 * reads the map first and, on a miss or an empty list, loads the stored copy and keeps it in the
 * map. setStockKs loads any stored copy before merging in the new entries and then sorts.
 * removeMapData writes the in-memory list out asynchronously and drops the entry afterwards, while
 * remove clears both the map entry and the stored copy at once.
 */
package com.evritec.sifa.cache;

import android.os.AsyncTask;

import com.evritec.sifa.beans.Stock;
import com.evritec.sifa.beans.StockK;
import com.evritec.sifa.model.imp.StockCacheModel;
import com.evritec.sifa.utils.SerializeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Subclasses supply the map and the type tag, and both are fetched on every operation; setStockKs
 * fetches the map once and then lets getStockKs fetch it again, so getStockKMap must return the
 * same map each time or loaded entries are lost.
 */
abstract class StockKCacheManager {
    private StockCacheModel stockCacheModel;

    StockKCacheManager(StockCacheModel stockCacheModel) {
        this.stockCacheModel = stockCacheModel;
    }

    /**
     * 异步把该股票在内存中的数据保存到数据库中，并从内存中移除
     */
    private void saveCache(final Stock stock) {
        // Runs on the thread pool so serialization and the database write stay off the calling
        // thread; the map entry is dropped only after the save, back on the calling thread.
        // A copy taken here is serialized so that later changes to the live list do not alter the
        // string being built.
        final List<StockK> stockKS = getStockKMap().get(stock);
        final List<StockK> stockKList = stockKS == null ? null : new ArrayList<>(stockKS);
        new AsyncTask<Void,Integer,Void>(){
            @Override
            protected Void doInBackground(Void... voids) {
                String key = getKey(stock);
                if (stockKList != null && stockKList.size() > 0) {
                    String cacheStr = SerializeUtil.getSerializeStr(stockKList);
                    stockCacheModel.save(key, cacheStr, getType());
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Removal happens only when there was data to save and the entry has not changed
                // since; an absent or empty entry stays in the map.
                if (stockKList != null && stockKList.size() > 0
                        && getStockKMap().get(stock) == stockKS && stockKList.equals(stockKS)) {
                    getStockKMap().remove(stock);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Returns null when nothing is stored or the stored string is only whitespace; otherwise it
     * returns the deserialized list, even if that list is empty.
     */
    private List<StockK> getCache(Stock stock) {
        String key = getKey(stock);
        String cacheStr = stockCacheModel.getValue(key, getType());
        if (cacheStr != null && cacheStr.trim().length() != 0) {
            return SerializeUtil.getSerializeStockKs(cacheStr);
        }
        return null;
    }

    /**
     * The key joins stock code and source with an underscore, so code 600000 with source 1 gives
     * "600000_1"; the type tag is passed to the model separately on every call.
     */
    private String getKey(Stock stock) {
        return stock.getStockCode() + "_" + stock.getSource();
    }

    /**
     * A non-empty map entry wins over storage. A loaded list is put into the map only when it is
     * non-empty, so a null or empty result is returned without being cached, and the next call
     * reads storage again.
     */
    public List<StockK> getStockKs(Stock stock) {
        Map<Stock, List<StockK>> stockListMap = getStockKMap();

        List<StockK> stockKs = stockListMap.get(stock);
        if (stockKs == null || stockKs.size() == 0) {
            //如果读取不到，那么就先在缓存中获取然后标记到此
            stockKs = getCache(stock);
            if (stockKs != null && stockKs.size() > 0) {
                //这个时候需要保存
                stockListMap.put(stock, stockKs);
            }
        }
        return stockKs;
    }

    /**
     * Null or empty input is ignored and leaves both the map and storage untouched.
     */
    public void setStockKs(Stock stock, List<StockK> stockDays) {
        if (stockDays == null || stockDays.size() == 0) {
            return;
        }

        Map<Stock, List<StockK>> stockListMap = getStockKMap();
        // Loading first makes the new data merge with a persisted list instead of replacing it.
        if (stockListMap.size() == 0 || !stockListMap.containsKey(stock) || stockListMap.get(stock) == null || stockListMap.get(stock).size() == 0) {
            getStockKs(stock);
        }
        if (stockDays.size() > 0) {
            List<StockK> stockKs = stockListMap.get(stock);
            // When the caller passes the very list held in the map, merging is skipped, because
            // removeAll on itself would empty the list before addAll.
            if (stockDays != stockKs) {
                if (stockKs != null && stockKs.size() > 0) {
                    // removeAll followed by addAll replaces entries equal to incoming ones with
                    // the incoming objects. For example, stored [A, B] plus incoming [B', C],
                    // where B' equals B, gives [A, B', C] before sorting.
                    stockKs.removeAll(stockDays);
                    stockKs.addAll(stockDays);
                } else {
                    // The caller's own list object is stored, so later changes the caller makes to
                    // it also change the cache.
                    stockListMap.put(stock, stockDays);
                }
            }
        }
        List<StockK> stockKs = stockListMap.get(stock);
        if (stockKs != null && stockKs.size() > 0) {
            // Sorting uses StockK's natural order.
            Collections.sort(stockKs);
        } else {
            remove(stock);
        }
    }

    /**
     * Only stocks that are present in the map are saved. The save and the removal run
     * asynchronously, so the entry is still in the map when this returns.
     */
    public void removeMapData(Stock stock) {
        if (getStockKMap() != null && getStockKMap().containsKey(stock)) {
            saveCache(stock);
        }
    }

    /**
     * The map entry is removed at once, and the stored copy is deleted even when the map had no
     * entry.
     */
    public void remove(Stock stock) {
        if (getStockKMap() != null && getStockKMap().containsKey(stock)) {
            getStockKMap().remove(stock);
        }
        stockCacheModel.remove(getKey(stock), getType());
    }

    public abstract Map<Stock, List<StockK>> getStockKMap();

    public abstract String getType();
}
