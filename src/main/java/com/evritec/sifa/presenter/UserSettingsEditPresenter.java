/*
 * Checks one edited user setting and, if it passes, saves it through updateUserInfo and closes the
 * edit screen.
 */
package com.evritec.sifa.presenter;

import com.evritec.sifa.BasePresenter;
import com.evritec.sifa.R;
import com.evritec.sifa.view.IUserSettingsEditView;

public class UserSettingsEditPresenter extends BasePresenter {

    public UserSettingsEditPresenter(IUserSettingsEditView userSettingsEditView) {
        super(userSettingsEditView);
    }

    /**
     * Only the nick-name key rejects blank input: with key nick_name_str, a value of "  " trims to
     * length 0 and shows the hint as an error, while other keys accept blank values. Nothing is
     * saved while the view is gone.
     */
    public void save(String key, String value){
        if(key.equals(mContext.getString(R.string.nick_name_str)) && (value == null || value.trim().length() == 0)){
            IUserSettingsEditView userSettingsEditView  = (IUserSettingsEditView) mBaseView.get();
            if(userSettingsEditView != null){
                userSettingsEditView.setError(mContext.getString(R.string.input_nick_name_hint_str));
            }
            return;
        }
        IUserSettingsEditView userSettingsEditView  = (IUserSettingsEditView) mBaseView.get();
        if(userSettingsEditView != null){
            userSettingsEditView.resetError();
            updateUserInfo(key, value);
            userSettingsEditView.finishActivity();
        }
    }
}
