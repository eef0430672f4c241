package com.evritec.sifa.view;

import com.evritec.sifa.BaseView;

/**
 * 私聊View接口
 */
public interface IPrivateChatView extends BaseView {

}
