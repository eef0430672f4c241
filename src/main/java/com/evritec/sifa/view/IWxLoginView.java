package com.evritec.sifa.view;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.evritec.sifa.BaseView;

/**
 *微信登录View接口
 */
public interface IWxLoginView extends BaseView {

    //获得IWXAPI
    public IWXAPI getApi();
}
