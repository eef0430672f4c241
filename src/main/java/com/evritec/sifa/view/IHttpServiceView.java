package com.evritec.sifa.view;

import com.evritec.sifa.BaseView;

/**
 *Http服务View接口
 */
public interface IHttpServiceView extends BaseView {

}
