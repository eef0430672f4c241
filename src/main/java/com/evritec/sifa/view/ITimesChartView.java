package com.evritec.sifa.view;

import com.evritec.sifa.beans.StockTimes;

import java.util.List;

/**
 *分时线接口
 */
public interface ITimesChartView extends IChartView {

    //设置分时数据
    public void setStockTimes(List<StockTimes> data);

    //注册实时推送广播
    public void registerTimesReceiver();
}
