/*
 * Connects the settings view to BasePresenter and adds no behaviour of its own.
 */
package com.evritec.sifa.presenter;

import com.evritec.sifa.BasePresenter;
import com.evritec.sifa.view.IMySettingsView;

public class MySettingsPresenter extends BasePresenter {

    public MySettingsPresenter(IMySettingsView mySettingsView) {
        super(mySettingsView);
    }

}
