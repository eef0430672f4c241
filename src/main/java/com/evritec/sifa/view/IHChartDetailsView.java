package com.evritec.sifa.view;

/**
 *横屏图表详情接口
 */
public interface IHChartDetailsView extends IStockRefreshView {

}
