/*
 * Settings edit screen: clears or shows an error text, and closes itself.
 */
package com.evritec.sifa.view;

import com.evritec.sifa.BaseView;

/**
 * 用户view
 */
public interface IUserSettingsEditView extends BaseView {

    public void resetError();

    public void setError(String info);

    public void finishActivity();
}
