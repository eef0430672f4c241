/*
 * Adds a stock to the user's saved list, built on StockRefreshPresenter. Input with a blank code
 * or name, or a stock already stored under the same code and source, is ignored. Logged-out users
 * only get a local save. Logged-in users get a save marked ADD and, when the network is connected,
 * a delayed sync.
 */
package com.evritec.sifa.presenter;

import com.evritec.sifa.beans.BeanUtil;
import com.evritec.sifa.beans.Stock;
import com.evritec.sifa.beans.UserStock;
import com.evritec.sifa.utils.NetUtil;
import com.evritec.sifa.view.IStockView;

public class StockPresenter extends StockRefreshPresenter {

    public StockPresenter(IStockView mStockView) {
        super(mStockView);
    }

    public void addUserStock(Stock stock) {
        if (stock == null || stock.getStockCode() == null || stock.getStockCode().trim().length() == 0 || stock.getStockName() == null || stock.getStockName().trim().length() == 0) {
            return;
        }
        if (getUserStockModel().getUserStock(stock.getStockCode(), stock.getSource()) != null) {
            return;
        }
        UserStock userStock = BeanUtil.getUserStock(stock);
        if (!isUserLogin()) {
            getUserStockModel().saveUserStock(userStock);
        } else {
            // Any stored row for this code and source is deleted before the new row is saved with
            // status ADD.
            getUserStockModel().deleteUserStock(stock.getStockCode(), stock.getSource());
            userStock.setStatus(UserStock.Status.ADD);
            getUserStockModel().saveUserStock(userStock);
            // With no connection, the ADD row stays stored and no sync is scheduled here.
            if (NetUtil.isNetworkConnected(mContext)) {
                IStockView iStockView = (IStockView) mBaseView.get();
                if (iStockView != null) {
                    iStockView.sendSyncUserStockAddDelay();
                }
            }
        }
        IStockView iStockView = (IStockView) mBaseView.get();
        if (iStockView != null) {
            iStockView.showAddStockSuccess();
        }
    }
}
