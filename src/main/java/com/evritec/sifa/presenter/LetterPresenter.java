/*
 * Adds nothing to BasePresenter; it only passes the view to its constructor.
 */
package com.evritec.sifa.presenter;

import com.evritec.sifa.BasePresenter;
import com.evritec.sifa.BaseView;

public class LetterPresenter extends BasePresenter {
    public LetterPresenter(BaseView mBaseView) {
        super(mBaseView);
    }


}
