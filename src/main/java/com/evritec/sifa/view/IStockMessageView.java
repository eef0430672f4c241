/*
 * Stock comment screen: takes paged comments and newest comments through separate calls, confirms
 * a posted comment, shows the stock's trade data, and schedules delayed refreshes of both the
 * stock and the discussion.
 */
package com.evritec.sifa.view;

import com.evritec.sifa.BaseView;
import com.evritec.sifa.beans.StockTradeInfoBean;
import com.evritec.sifa.beans.UserDiscuss;

import java.util.List;

/**
 *评论View接口
 */
public interface IStockMessageView extends BaseView {

    public void setPageMessage(List<UserDiscuss> messageList);

    public void setNewestMessage(List<UserDiscuss> messageList);

    public void sendMessageSuccess(UserDiscuss userDiscuss);

    public void onLoadFinish();

    public void setSpecialIdLoad();

    public void setStockData(final StockTradeInfoBean obj); //设置股票的交易信息

    public void refreshStockDelay(); //延迟刷新股票数据

    public void refreshUserDiscussDelay();
}
