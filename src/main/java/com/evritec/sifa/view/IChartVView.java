package com.evritec.sifa.view;

import com.evritec.sifa.BaseView;

/**
 *竖屏图表接口
 */
public interface IChartVView extends BaseView {
}
