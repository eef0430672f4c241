/*
 * Shared chart contract: each chart view hands out the Stock it draws and the application object
 * it runs in.
 */
package com.evritec.sifa.view;

import com.evritec.sifa.BaseView;
import com.evritec.sifa.MyApplication;
import com.evritec.sifa.beans.Stock;

/**
 *图表View接口
 */
public interface IChartView extends BaseView {

    public Stock getStock();

    @Override
    public MyApplication getMyApplication();
}
