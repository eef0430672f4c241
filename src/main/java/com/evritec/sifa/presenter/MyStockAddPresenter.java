/*
 * Searches local stock data and adds or removes stocks on the user's own stock list. For a user
 * who is not logged in, changes go straight into the local user stock store. For a logged-in user,
 * rows are marked ADD or DELETE, and the view is asked to schedule a delayed sync when the network
 * is connected. A completed add, and every delete, ends by handing the refreshed user stock list
 * to the view.
 */
package com.evritec.sifa.presenter;

import com.evritec.sifa.BasePresenter;
import com.evritec.sifa.beans.BeanUtil;
import com.evritec.sifa.beans.Stock;
import com.evritec.sifa.beans.UserStock;
import com.evritec.sifa.utils.NetUtil;
import com.evritec.sifa.view.IMyStockAddView;

import java.util.List;

public class MyStockAddPresenter extends BasePresenter {


    public MyStockAddPresenter(IMyStockAddView myStockAddView) {
        super(myStockAddView);
    }

    /**
     * 加载本地数据
     */
    public void loadStockList(String stockName) {
        IMyStockAddView myStockAddView = (IMyStockAddView) mBaseView.get();
        if (myStockAddView != null) {
            // A null or blank search clears the adapter with two nulls instead of querying the
            // stock model.
            if (stockName == null || stockName.trim().length() == 0) {
                myStockAddView.setListAdapter(null, null);
            } else {
                List<Stock> stocks = mStockModel.getStock(stockName);
                List<UserStock> userStocks = loadUserStockList();
                myStockAddView.setListAdapter(stocks, userStocks);
            }
        }
    }

    public List<UserStock> loadUserStockList() {
        return getUserStockModel().getUserStockList();
    }

    /**
     * 添加自选股
     */
    public void addUserStock(Stock stock) {
        // A null stock, or one with a missing or blank code or name, is ignored, as is a stock
        // already stored with the same code and source.
        if (stock == null || stock.getStockCode() == null || stock.getStockCode().trim().length() == 0 || stock.getStockName() == null || stock.getStockName().trim().length() == 0) {
            return;
        }
        UserStock isExistStock = getUserStockModel().getUserStock(stock.getStockCode(), stock.getSource());
        if (isExistStock != null) {
            return;
        }

        UserStock userStock = BeanUtil.getUserStock(stock);
        if (!isUserLogin()) {
            getUserStockModel().saveUserStock(userStock);
        } else {
            // For a logged-in user, any local row for this code and source is removed first, and
            // the stock is then saved again with ADD status.
            getUserStockModel().deleteUserStock(stock.getStockCode(), stock.getSource());
            userStock.setStatus(UserStock.Status.ADD);
            getUserStockModel().saveUserStock(userStock);
            // When offline, the ADD row just stays in the store; only a connected device asks the
            // view for the delayed sync.
            if (NetUtil.isNetworkConnected(mContext)) {
                IMyStockAddView myStockAddView = (IMyStockAddView) mBaseView.get();
                if (myStockAddView != null) {
                    myStockAddView.sendSyncUserStockAddDelay();
                }
            }
        }
        IMyStockAddView myStockAddView = (IMyStockAddView) mBaseView.get();
        if (myStockAddView != null) {
            List<UserStock> userStocks = loadUserStockList();
            myStockAddView.setUserStocks(userStocks);
        }
    }

    /**
     * 删除自选股
     */
    public void deleteUserStock(Stock stock) {
        // stock must not be null here, because it is used without a check. A user who is not
        // logged in has the row removed; for a logged-in user it is only marked DELETE.
        if (!isUserLogin()) {
            getUserStockModel().deleteUserStock(stock.getStockCode(), stock.getSource());
        } else {
            getUserStockModel().updateUserStockStatus(stock.getStockCode(), stock.getSource(), UserStock.Status.DELETE);
            if (NetUtil.isNetworkConnected(mContext)) {
                IMyStockAddView myStockAddView = (IMyStockAddView) mBaseView.get();
                if (myStockAddView != null) {
                    myStockAddView.sendSyncUserStockDeleteDelay();
                }
            }
        }
        IMyStockAddView myStockAddView = (IMyStockAddView) mBaseView.get();
        if (myStockAddView != null) {
            List<UserStock> userStocks = loadUserStockList();
            myStockAddView.setUserStocks(userStocks);
        }
    }


}
