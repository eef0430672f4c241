/*
 * Friend-details screen; its one callback sets the add-friend text label.
 */
package com.evritec.sifa.view;

import com.evritec.sifa.BaseView;

/**
 *好友详情View
 */
public interface IFriendDetailsView extends BaseView {

    public void setAddFriendTextLabel();
}
