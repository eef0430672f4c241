/*
 * A presenter for IChartVView that adds nothing beyond BasePresenter's constructor.
 */
package com.evritec.sifa.presenter;

import com.evritec.sifa.BasePresenter;
import com.evritec.sifa.view.IChartVView;

public class ChartsVPresenter extends BasePresenter {

    public ChartsVPresenter(IChartVView chartVView) {
        super(chartVView);
    }
}
