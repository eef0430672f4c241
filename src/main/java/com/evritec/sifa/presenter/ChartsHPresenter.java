/*
 * A presenter for IChartHView that adds nothing beyond BasePresenter's constructor.
 */
package com.evritec.sifa.presenter;

import com.evritec.sifa.BasePresenter;
import com.evritec.sifa.view.IChartHView;

public class ChartsHPresenter extends BasePresenter{

    public ChartsHPresenter(IChartHView chartHView) {
        super(chartHView);
    }
}
