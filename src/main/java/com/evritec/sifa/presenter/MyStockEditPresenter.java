/*
 * Shows the user's saved stocks for editing, and when editing ends, rewrites the local store to
 * hold only the kept stocks. It then starts HttpService with an action code that depends on
 * whether any stock was kept, and closes the view. Every step that touches the view first checks
 * that mBaseView.get() still returns one. Deleting a single stock depends on login state:
 * logged-out users lose the row at once, while logged-in users get it marked and synced.
 */
package com.evritec.sifa.presenter;

import android.content.Intent;

import com.evritec.sifa.BasePresenter;
import com.evritec.sifa.beans.Stock;
import com.evritec.sifa.beans.UserStock;
import com.evritec.sifa.model.imp.UserStockModel;
import com.evritec.sifa.services.HttpService;
import com.evritec.sifa.view.IMyStockEditView;

import java.util.ArrayList;
import java.util.List;

public class MyStockEditPresenter extends BasePresenter {

    public MyStockEditPresenter(IMyStockEditView mAddStockView) {
        super(mAddStockView);
    }

    public void initList() {
        UserStockModel userStockModel = new UserStockModel(mContext);
        List<UserStock> stockList = userStockModel.getUserStockList();

        IMyStockEditView myStockEditView = (IMyStockEditView) mBaseView.get();
        if (myStockEditView != null) {
            myStockEditView.setListAdapter(stockList);
        }
    }

    /**
     * Deletes every stored stock before saving the kept ones. The reverse order would remove kept
     * entries, because deletion matches by code and source. A null or empty keepStockList leaves
     * the store empty.
     */
    public void done(List<UserStock> keepStockList) {
        UserStockModel model = new UserStockModel(mContext);
        List<UserStock> stockList = model.getUserStockList();
        if (stockList != null && stockList.size() > 0) {
            for (UserStock stock : stockList) {
                model.deleteUserStock(stock.getStock().getStockCode(), stock.getStock().getSource());
            }
        }

        ArrayList<Stock> addStockList = new ArrayList<>();
        if (keepStockList != null && keepStockList.size() > 0) {
            for (UserStock userStock : keepStockList) {
                model.saveUserStock(userStock);
                addStockList.add(userStock.getStock());
            }
        }
        // The code picks the action by what was kept. For example, keeping 3 stocks sends
        // actionCode 16 with those 3 Stock objects under "stocks". Keeping none sends actionCode 7
        // with no stock list.
        if (addStockList.size() > 0) {
            Intent intent = new Intent();
            intent.setClass(mContext, HttpService.class);
            intent.putExtra("actionCode", 16);
            intent.putParcelableArrayListExtra("stocks", addStockList);
            mContext.startService(intent);
        } else {
            Intent intent = new Intent();
            intent.setClass(mContext, HttpService.class);
            intent.putExtra("actionCode", 7);
            mContext.startService(intent);
        }

        // The view may already be gone, so finishActivity runs only if it is still present.
        IMyStockEditView myStockEditView = (IMyStockEditView) mBaseView.get();
        if (myStockEditView != null) {
            myStockEditView.finishActivity();
        }
    }

    /**
     * Logged-out users have the row removed at once. Logged-in users keep the row with status
     * DELETE, and then syncUserStockDelete is called.
     */
    public void deleteUserStock(String stockCode, String stockSource) {
        if (!isUserLogin()) {
            getUserStockModel().deleteUserStock(stockCode, stockSource);
        } else {
            getUserStockModel().updateUserStockStatus(stockCode, stockSource, UserStock.Status.DELETE);
            syncUserStockDelete();
        }
    }

}
