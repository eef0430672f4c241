/*
 * Main-page screen; its one callback shows an update dialog for an AppUpdate.
 */
package com.evritec.sifa.view;

import com.evritec.sifa.BaseView;
import com.evritec.sifa.beans.AppUpdate;

/**
 *主页View之类接口
 */
public interface IMainView extends BaseView {

    public void showAppUpdateDialog(AppUpdate obj);
}
