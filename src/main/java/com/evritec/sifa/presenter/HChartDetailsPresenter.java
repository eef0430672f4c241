/*
 * Binds an IHChartDetailsView to StockRefreshPresenter and adds no behaviour of its own.
 */
package com.evritec.sifa.presenter;

import com.evritec.sifa.view.IHChartDetailsView;

public class HChartDetailsPresenter extends StockRefreshPresenter{

    public HChartDetailsPresenter(IHChartDetailsView mHChartDetailsView) {
        super(mHChartDetailsView);
    }
}
