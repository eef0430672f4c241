/*
 * Starts HttpService jobs for the settings screen, choosing each job with an actionCode extra
 * instead of a queued request.
 */
package com.evritec.sifa.presenter;

import android.content.Intent;

import com.evritec.sifa.BasePresenter;
import com.evritec.sifa.services.HttpService;
import com.evritec.sifa.view.IUserSettingView;

public class UserSettingsPresenter extends BasePresenter {
    public UserSettingsPresenter(IUserSettingView userSettingView) {
        super(userSettingView);
    }

    /**
     * Sends only actionCode 11, with no other extras.
     */
    public void syncUserInfoSet(){
        Intent intent = new Intent();
        intent.setClass(mContext, HttpService.class);
        intent.putExtra("actionCode", 11);
        mContext.startService(intent);
    }

    /**
     * Same hand-off as UserPresenter.uploadUserIcon: the file path plus actionCode 10.
     */
    public void uploadUserIcon(String file){
        Intent intent = new Intent();
        intent.setClass(mContext, HttpService.class);
        intent.putExtra("file", file);
        intent.putExtra("actionCode", 10);
        mContext.startService(intent);
    }
}
