package com.evritec.sifa.view;

import com.evritec.sifa.BaseView;
import com.evritec.sifa.beans.UserMessage;

import java.util.ArrayList;

/**
 * 通知或好友View接口
 */
public interface INotificationOrFriendView extends BaseView {

    /**
     * isLoadMore set means the messages are appended to the current list rather than replacing it.
     */
    public void setMessageList(ArrayList<UserMessage> discusses, Boolean isLoadMore);

    public void notifyAdapterData();

    /**
     * Ends the load more state; stopRefresh ends pull to refresh.
     */
    public void onLoadFinish();

    public void stopRefresh();
}
