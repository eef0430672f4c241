/*
 * Auto-scrolling comment strip: takes the newest discussions and registers a receiver for
 * discussion pushes.
 */
package com.evritec.sifa.view;

import com.evritec.sifa.BaseView;
import com.evritec.sifa.beans.UserDiscuss;

import java.util.List;

/**
 *评论自动滚动View接口
 */
public interface IStockReviewAutoScrollView extends BaseView {

    public void setNewestMessage(List<UserDiscuss> discusses);

    public void registerUserDiscussReceiver();
}
