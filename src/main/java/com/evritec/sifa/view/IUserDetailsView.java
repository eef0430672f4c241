/*
 * User-details screen; its one callback sets the add-friend text label.
 */
package com.evritec.sifa.view;

import com.evritec.sifa.BaseView;

/**
 *用户详情View接口
 */
public interface IUserDetailsView extends BaseView {

    public void setAddFriendTextLabel();
}
