/*
 * Stock detail screen on IStockRefreshView, adding watchlist-add success and a delayed sync.
 */
package com.evritec.sifa.view;

/**
 *股票View接口
 */
public interface IStockView extends IStockRefreshView{

    public void showAddStockSuccess();

    public void sendSyncUserStockAddDelay();
}
