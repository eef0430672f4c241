/*
 * Older message screen: receives the user messages to list, redraws them through notifyData, and
 * has a setMessageOpen callback.
 */
package com.evritec.sifa.view;

import com.evritec.sifa.BaseView;
import com.evritec.sifa.beans.UserMessage;

import java.util.List;

/**
 *原消息View接口
 */
public interface IMessageView extends BaseView {

    public void setMessageses(List<UserMessage> userMessages);
    public void notifyData();
    public void setMessageOpen();

}
