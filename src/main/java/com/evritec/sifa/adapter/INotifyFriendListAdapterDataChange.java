package com.evritec.sifa.adapter;

/**
 * @Description notify the friend list adapter that its data set changed
 */
public interface INotifyFriendListAdapterDataChange {
    /**
     * Called when the friend list's underlying data has changed and the list should refresh.
     */
    public void notifyDataChange();
}
