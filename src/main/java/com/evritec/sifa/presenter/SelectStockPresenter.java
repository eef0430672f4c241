/*
 * Fills the stock picker. Blank input shows the stocks in the user's own stock list, and any other
 * input shows the results of a stock search.
 */
package com.evritec.sifa.presenter;

import com.evritec.sifa.BasePresenter;
import com.evritec.sifa.beans.Stock;
import com.evritec.sifa.beans.UserStock;
import com.evritec.sifa.view.ISelectStockView;

import java.util.ArrayList;
import java.util.List;

public class SelectStockPresenter extends BasePresenter {

    public SelectStockPresenter(ISelectStockView mSelectStockView) {
        super(mSelectStockView);
    }


    /**
     * Null or whitespace-only input, such as "   ", counts as blank. Non-blank input is passed to
     * the search untrimmed.
     */
    public void loadStockList(String inputString) {
        if (inputString == null || inputString.trim().length() == 0) {
            List<UserStock> userStockTmp = loadUserStockList();
            List<Stock> userStockList = new ArrayList<>();
            // A null or empty saved list gives an empty list, so the view is still updated with no
            // entries.
            if (userStockTmp != null && userStockTmp.size() > 0) {
                for (UserStock userStock : userStockTmp) {
                    // Each saved entry is reduced to its Stock, so both branches hand the view the
                    // same element type.
                    userStockList.add(userStock.getStock());
                }
            }
            ISelectStockView selectStockView = (ISelectStockView) mBaseView.get();
            if (selectStockView != null) {
                selectStockView.setListAdapter(userStockList);
            }
        } else {
            List<Stock> stockList = mStockModel.getStock(inputString);
            ISelectStockView selectStockView = (ISelectStockView) mBaseView.get();
            if (selectStockView != null) {
                selectStockView.setListAdapter(stockList);
            }
        }
    }

    private List<UserStock> loadUserStockList() {
        return getUserStockModel().getUserStockList();
    }
}
