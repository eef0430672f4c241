/*
 * Watchlist-add screen: gets the stock list together with the user's saved stocks, can take the
 * saved ones alone, and schedules delayed add or delete syncs.
 */
package com.evritec.sifa.view;

import com.evritec.sifa.BaseView;
import com.evritec.sifa.beans.Stock;
import com.evritec.sifa.beans.UserStock;

import java.util.List;

/**
 *自选股添加View接口
 */
public interface IMyStockAddView extends BaseView {

    public void setListAdapter(List<Stock> stockList, List<UserStock> userStocks);

    public void setUserStocks(List<UserStock> userStocks);

    public void sendSyncUserStockAddDelay();

    public void sendSyncUserStockDeleteDelay();
}
