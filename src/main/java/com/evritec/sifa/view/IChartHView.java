package com.evritec.sifa.view;

import com.evritec.sifa.BaseView;

/**
 *横屏图表接口
 */
public interface IChartHView extends BaseView {
}
