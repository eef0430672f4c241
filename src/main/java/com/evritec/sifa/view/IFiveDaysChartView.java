package com.evritec.sifa.view;

import com.evritec.sifa.beans.StockTimes;

import java.util.List;
import java.util.Map;

/**
 *五日线接口
 */
public interface IFiveDaysChartView extends IChartView {

    //设置分时数据
    public void setStockTimes(Map<String, List<StockTimes>> data);

    //注册实时推送广播
    public void registerTimesReceiver();
}
