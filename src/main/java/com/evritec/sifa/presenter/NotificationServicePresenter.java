/*
 * Ties an INotificationView to the shared presenter base and adds no behaviour of its own.
 */
package com.evritec.sifa.presenter;

import com.evritec.sifa.BasePresenter;
import com.evritec.sifa.view.INotificationView;

public class NotificationServicePresenter extends BasePresenter {

    public NotificationServicePresenter(INotificationView mView) {
        super(mView);
    }
}
