/*
 * Watchlist-edit screen: takes the user's saved stocks for its list and can close itself.
 */
package com.evritec.sifa.view;

import com.evritec.sifa.BaseView;
import com.evritec.sifa.beans.UserStock;

import java.util.List;

/**
 *自选股编辑View接口
 */
public interface IMyStockEditView extends BaseView {

    public void setListAdapter(List<UserStock> userStocks); //设置adapter数据

    public void finishActivity(); //关闭页面
}
