/*
 * User message list screen: takes the messages for its adapter and is told when loading ends.
 */
package com.evritec.sifa.view;

import com.evritec.sifa.BaseView;
import com.evritec.sifa.beans.UserMessage;

import java.util.List;

/**
 *用户视图
 */
public interface IUserMessageView extends BaseView {

    public void setListAdapter(List<UserMessage> userMessages);

    public void onLoadFinish();
}
