package com.evritec.sifa.view;

import com.evritec.sifa.BaseView;
import com.evritec.sifa.beans.UserMessage;

import java.util.ArrayList;

/**
 * 通知或好友View接口
 */
public interface INotificationOrFriendView extends BaseView {

    /**
     * isRefresh set means newer messages, put in front of the current list; otherwise they are
     * appended to it.
     */
    public void setMessageList(ArrayList<UserMessage> userMessages, Boolean isRefresh);

    public void notifyAdapterData();

    /**
     * Ends the load more state; stopRefresh ends pull to refresh.
     */
    public void onLoadFinish();

    public void stopRefresh();
}
