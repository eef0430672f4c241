package com.evritec.sifa.view;

import com.evritec.sifa.BaseView;

/**
 * 通知View接口
 */
public interface INotificationView extends BaseView {

}
