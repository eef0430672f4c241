/*
 * Creates the three message tabs (friend, notification and letter fragments) once, at
 * construction, and gives callers that same list through getFragmentList.
 */
package com.evritec.sifa.presenter;

import android.support.v4.app.Fragment;

import com.evritec.sifa.BasePresenter;
import com.evritec.sifa.BaseView;
import com.evritec.sifa.fragments.FriendFragment;
import com.evritec.sifa.fragments.LetterFragment;
import com.evritec.sifa.fragments.NotificationFragment;

import java.util.ArrayList;
import java.util.List;

public class MainMessagePresenter extends BasePresenter {

    private List<Fragment> fragmentList = new ArrayList<>();

    public MainMessagePresenter(BaseView mBaseView) {
        super(mBaseView);

        FriendFragment friendFragment = new FriendFragment();
        NotificationFragment notificationFragment = new NotificationFragment();
        LetterFragment letterFragment = new LetterFragment();

        // Insertion order fixes each fragment's index: friends 0, notifications 1, letters 2.
        fragmentList.add(friendFragment);
        fragmentList.add(notificationFragment);
        fragmentList.add(letterFragment);
    }

    /**
     * Returns the field itself, so any change a caller makes alters the presenter's list.
     */
    public List<Fragment> getFragmentList() {
        return fragmentList;
    }
}
