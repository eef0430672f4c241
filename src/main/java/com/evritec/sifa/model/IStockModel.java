package com.evritec.sifa.model;

import com.evritec.sifa.beans.Stock;

import java.util.List;

/**
 * The local table of listed securities.
 */
public interface IStockModel {

    /**
     * The stock with this code on this exchange ("SH"/"SZ"), or null when unknown.
     */
    Stock getStockByCode(String stockCode, String marketType);

    /**
     * Stocks whose code, name or pinyin initials match the keyword.
     */
    List<Stock> getStock(String keyword);
}
