package com.evritec.sifa.view;

import com.evritec.sifa.BaseView;

/**
 *Tcp服务View接口
 */
public interface ITcpServiceView extends BaseView {

}
