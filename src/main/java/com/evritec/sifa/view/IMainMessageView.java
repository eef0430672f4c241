package com.evritec.sifa.view;

import com.evritec.sifa.BaseView;

/**
 *消息View接口
 */
public interface IMainMessageView extends BaseView {

}
