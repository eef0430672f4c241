package com.evritec.sifa.view;

import com.evritec.sifa.BaseView;
import com.evritec.sifa.beans.StockTradeInfoBean;
import com.evritec.sifa.beans.UserDiscuss;

import java.util.List;

/**
 *评论View接口
 */
public interface IStockReviewView extends BaseView {

    public void setNewestMessage(List<UserDiscuss> messageList);

    public void setPageMessage(List<UserDiscuss> messageList);

    /**
     * Highlighted comments, kept apart from the newest and paged lists.
     */
    public void setWonderMessage(List<UserDiscuss> messageList);

    public void sendMessageSuccess(UserDiscuss userDiscuss);

    public void onLoadFinish();

    /**
     * Opens the TCP connection that pushes new comments.
     */
    public void startTcpServerSeven();

    public void registerUserDiscussReceiver();

    public void setStockData(final StockTradeInfoBean obj); //设置股票的交易信息

    /**
     * Sets the approval count and this user's approval of the discussion with this id in the shown
     * lists.
     */
    public void notifyAdapterAllData(String discussId, int discussApproveCount, Boolean isApproved);
}
