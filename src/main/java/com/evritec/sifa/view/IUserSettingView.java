package com.evritec.sifa.view;

import com.evritec.sifa.BaseView;

/**
 *用户设置View接口
 */
public interface IUserSettingView extends BaseView {

}
