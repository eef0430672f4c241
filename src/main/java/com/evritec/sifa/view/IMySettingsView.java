package com.evritec.sifa.view;

import com.evritec.sifa.BaseView;

/**
 *我的设置
 */
public interface IMySettingsView extends BaseView {

}
