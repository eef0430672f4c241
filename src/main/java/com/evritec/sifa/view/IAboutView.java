/*
 * About-screen callbacks: show an update dialog for an AppUpdate, say the installed version is
 * newest, or show a button or text chosen by id.
 */
package com.evritec.sifa.view;

import com.evritec.sifa.BaseView;
import com.evritec.sifa.beans.AppUpdate;

/**
 *有关View接口
 */
public interface IAboutView extends BaseView {

    public void showAppUpdateDialog(final AppUpdate appUpdate);

    public void showAlreadyNewestToast();

    public void showBtnOrText(int id);
}
