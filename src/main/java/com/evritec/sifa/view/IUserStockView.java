/*
 * User holdings screen: takes UserStockInfo rows for its adapter, ends loading, and schedules a
 * delayed refresh.
 */
package com.evritec.sifa.view;

import com.evritec.sifa.BaseView;
import com.evritec.sifa.beans.UserStockInfo;

import java.util.List;

/**
 *用户持股View接口
 */
public interface IUserStockView extends BaseView {

    public void setListAdapter(List<UserStockInfo> userStocks); //用户持股adapter

    public void onLoadFinish();

    public void refreshDelay();
}
