/*
 * Lists the user's friends in an expandable list grouped by key, with a side index that jumps to a
 * group and shows the touched key in a centred popup. Each onResume posts loadUserFriendList.
 * setUserFriendList rebuilds the adapter, starts icon downloads, wires the index and expands all
 * groups. The toolbar popup menu and the empty-list view both open AddFriendActivity. Search text
 * reloads the list with a filter, and regaining a network asks the presenter to sync friends.
 */
package com.evritec.sifa.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evritec.sifa.BaseActivity;
import com.evritec.sifa.BasePresenter;
import com.evritec.sifa.R;
import com.evritec.sifa.adapter.FriendAdapter;
import com.evritec.sifa.adapter.INotifyFriendListAdapterDataChange;
import com.evritec.sifa.beans.UserFriend;
import com.evritec.sifa.components.AssortView;
import com.evritec.sifa.fragments.SearchFragment;
import com.evritec.sifa.presenter.MyFriendPresenter;
import com.evritec.sifa.utils.DensityUtils;
import com.evritec.sifa.utils.NetUtil;
import com.evritec.sifa.view.IMyFriendView;

import java.util.List;

public class MyFriendActivity extends BaseActivity implements View.OnClickListener,
        INotifyFriendListAdapterDataChange, SearchFragment.OnSearchTextChangedListener, IMyFriendView {

    private MyFriendPresenter myFriendPresenter;
    private Toolbar toolbar;
    private TextView mToolbarTitle;
    private LinearLayout mToolbarAddContainer;
    private PopupWindow pop;
    private ExpandableListView mFriendList;
    private TextView mAddFriend;
    private AssortView assortView;
    private FriendAdapter mFriendAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Created before super.onCreate so getBasePresenter already has a value during the base
        // setup.
        myFriendPresenter = new MyFriendPresenter(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_friend);
        initToolBar();
        initPop();
        mAddFriend = (TextView) findViewById(R.id.my_fiend_add);
        assortView = (AssortView) findViewById(R.id.view_assort);
        mFriendList = (ExpandableListView) findViewById(R.id.my_friend_list);
        // With no friends, the add-friend text replaces the list, and tapping it opens
        // AddFriendActivity.
        mFriendList.setEmptyView(mAddFriend);
        mAddFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toAddFriendActivity();

            }
        });

        mFriendList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                // Group and child positions index the current adapter's grouped hash list
                // directly. Returning true marks the click as handled.
                UserFriend userFriend = mFriendAdapter.getAssort().getHashList().getValueIndex(groupPosition, childPosition);
                toFriendDetails(userFriend);
                return true;
            }
        });
    }

    private void initToolBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        mToolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        mToolbarTitle.setText(R.string.friend);
        mToolbarAddContainer = (LinearLayout) findViewById(R.id.toolbar_add_container);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(getNavigationOnClickListener());
        toolbar.setNavigationIcon(R.mipmap.arrow_back);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posting defers the load to a later turn of the main thread's queue instead of running it
        // inside onResume.
        mFriendList.post(new Runnable() {
            @Override
            public void run() {
                myFriendPresenter.loadUserFriendList();
            }
        });
    }

    @Override
    protected boolean checkUserLogin() {
        return true;
    }

    @Override
    public BasePresenter getBasePresenter() {
        return myFriendPresenter;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_popup_add_friend:
                // Closes the menu popup first so it is not left showing over the next screen.
                if (pop.isShowing()) {
                    pop.dismiss();
                }
                toAddFriendActivity();
                break;
        }
    }


    private void toAddFriendActivity() {
        Intent intent = new Intent();
        intent.setClass(MyFriendActivity.this, AddFriendActivity.class);
        startActivity(intent);
    }


    @Override
    public void setUserFriendList(List<UserFriend> userFriendList) {
        // Builds a new adapter on every result, so notifyDataChange and the index listener always
        // act on the latest one.
        mFriendAdapter = new FriendAdapter(MyFriendActivity.this, userFriendList, getBasePresenter());
        downloadUserIconWithCache(userFriendList, this);
        mFriendList.setAdapter(mFriendAdapter);
        // The listener keeps its own inflated view and popup. The popup is created on the first
        // touched key, reused while the touch moves, and dismissed and cleared on release, so the
        // next touch creates a fresh one.
        assortView.setOnTouchAssortListener(new AssortView.OnTouchAssortListener() {
            View layoutView = LayoutInflater.from(MyFriendActivity.this).inflate(R.layout.alpha_popupwindow, null, false);
            TextView text = (TextView) layoutView.findViewById(R.id.alpha_text);
            PopupWindow popupWindow;

            @Override
            public void onTouchAssortListener(String str) {
                // indexOfKey gives -1 when no group has that key; the selection is then left
                // unchanged, but the key is still shown.
                int index = mFriendAdapter.getAssort().getHashList().indexOfKey(str);
                if (index != -1) {
                    mFriendList.setSelectedGroup(index);
                }
                if (popupWindow != null) {
                    text.setText(str);
                } else {
                    // A 60dp square popup, not focusable, centred on the window.
                    popupWindow = new PopupWindow(layoutView, DensityUtils.dp2px(MyFriendActivity.this, 60), DensityUtils.dp2px(MyFriendActivity.this, 60), false);
                    popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                }
                text.setText(str);
            }

            @Override
            public void onTouchAssortUP() {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                popupWindow = null;
            }
        });
        // Expands every group so all friends are visible without tapping headers.
        int length = mFriendAdapter.getGroupCount();
        for (int i = 0; i < length; i++) {
            mFriendList.expandGroup(i);

        }
    }

    @Override
    public void onNetworkChanged() {
        super.onNetworkChanged();
        if (NetUtil.isNetworkConnected(MyFriendActivity.this)) {

            myFriendPresenter.syncUserFriend();

        }
    }

    /**
     * Builds the toolbar menu popup, 130dp wide with wrapped height. A background drawable plus
     * outside-touchable lets a tap outside dismiss it, and tapping the toolbar container toggles
     * it.
     */
    private void initPop() {
        View popView = LayoutInflater.from(MyFriendActivity.this).inflate(R.layout.bar_popup, null, false);
        TextView menuAddFriend = (TextView) popView.findViewById(R.id.bar_popup_add_friend);
        menuAddFriend.setOnClickListener(MyFriendActivity.this);
        pop = new PopupWindow(popView, DensityUtils.dp2px(MyFriendActivity.this, 130), ActionBar.LayoutParams.WRAP_CONTENT, true);
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setOutsideTouchable(true);
        pop.setFocusable(true);
        mToolbarAddContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pop.isShowing()) {
                    pop.dismiss();
                } else {
                    pop.showAsDropDown(v);
                }
            }
        });
    }


    @Override
    public void onSearchTextChanged(String text) {
        // Every text change reloads the friend list filtered by the new text.
        myFriendPresenter.loadUserFriendList(text);
    }

    @Override
    public String getSearchHint() {
        return getString(R.string.search_online_friend_hint);
    }

    @Override
    public void notifyDataChange() {
        // Refreshes the adapter most recently built by setUserFriendList.
        mFriendAdapter.notifyDataSetChanged();
    }
}
