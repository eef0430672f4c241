/*
 * Ties an IPrivateChatView to the shared presenter base and adds no behaviour of its own.
 */
package com.evritec.sifa.presenter;

import com.evritec.sifa.BasePresenter;
import com.evritec.sifa.view.IPrivateChatView;

public class PrivateChatPresenter extends BasePresenter {

    public PrivateChatPresenter(IPrivateChatView mPrivateChatView) {
        super(mPrivateChatView);
    }
}
