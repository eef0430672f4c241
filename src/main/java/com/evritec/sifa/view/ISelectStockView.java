/*
 * Stock picker screen; it is handed the Stock list to fill its adapter.
 */
package com.evritec.sifa.view;

import com.evritec.sifa.BaseView;
import com.evritec.sifa.beans.Stock;

import java.util.List;

/**
 *选择股票view
 */
public interface ISelectStockView extends BaseView {

    public void setListAdapter(List<Stock> stocks);
}
