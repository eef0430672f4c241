/*
 * Contract for screens that refresh a stock live: trade info, the buy and sell orders, and
 * five-level quotes passed with their trade info. IStockView and the landscape chart details view
 * extend it.
 */
package com.evritec.sifa.view;

import com.evritec.sifa.BaseView;
import com.evritec.sifa.beans.StockFiveRangeInfoBean;
import com.evritec.sifa.beans.StockOrderInfo;
import com.evritec.sifa.beans.StockTradeInfoBean;

import java.util.List;

/**
 *股票刷新View接口
 */
public interface IStockRefreshView extends BaseView {

    public void refreshStockView(StockTradeInfoBean stockTradeInfoBean);

    public void onLoadFinish();

    public void refreshStockOrderInfo(List<StockOrderInfo> orderInfo); //设置股票的买盘卖盘

    public void refreshStockFiveRangeInfo(StockTradeInfoBean tradeInfo, StockFiveRangeInfoBean fiveRangeInfo); //五档买盘卖盘

}
