package com.evritec.sifa.view;

import com.evritec.sifa.beans.StockK;

import java.util.List;

/**
 *K线View接口
 */
public interface IKChartView extends IChartView {

    //设置k线数据
    public void setDailyList(List<StockK> dailyList);

    //注册实时推送广播
    public void registerKReceiver();
}
