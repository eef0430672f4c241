/*
 * Shows the user's friends as alphabet groups in an expandable list, with a letter sidebar that
 * jumps to the group for a letter. The presenter loads the list on every resume, and again
 * filtered by keyword whenever the search text changes. Both loads come back through
 * setUserFriendList, which rebuilds the adapter and expands all groups. Tapping a friend either
 * returns it to the caller as the result or opens a private chat, depending on the "action" extra,
 * and then the screen closes. An empty list shows a link to the add-friend screen.
 */
package com.evritec.sifa.activity;

import android.content.Intent;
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
import com.evritec.sifa.beans.UserFriend;
import com.evritec.sifa.components.AssortView;
import com.evritec.sifa.fragments.SearchFragment;
import com.evritec.sifa.presenter.SelectFriendPresenter;
import com.evritec.sifa.view.ISelectFriendView;

import io.rong.imkit.RongIM;

import java.util.List;

/**
 * 选择好友界面
 *
 */
public class SelectFriendActivity extends BaseActivity
        implements SearchFragment.OnSearchTextChangedListener, ISelectFriendView {
    /**
     * Read once in onCreate. Null or empty means return-a-result mode, and any other value means
     * open a chat.
     */
    private String action;
    private TextView mToolbarTitle;
    private FriendAdapter mFriendAdapter;
    private TextView mAddFriend;
    private ExpandableListView mFriendList;
    private LinearLayout addContainer;
    private AssortView assortView;
    private SelectFriendPresenter selectFriendPresenter;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        selectFriendPresenter = new SelectFriendPresenter(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_friends);
        action = getIntent().getStringExtra("action");
        initToolBar();
        mAddFriend = (TextView) findViewById(R.id.tv_add_friend);
        assortView = (AssortView) findViewById(R.id.assort);
        mFriendList = (ExpandableListView) findViewById(R.id.lv_contacts);
        // 设置 ExpandableList 子项点击事件
        mFriendList.setEmptyView(mAddFriend);
        // The empty view doubles as the entry to AddFriendActivity when there are no friends.
        mAddFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toAddFriendActivity();
            }
        });
        mFriendList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                // Looks the friend up by group and child position in the adapter's grouped data,
                // so the positions must match what the current adapter displays.
                UserFriend userFriend = mFriendAdapter.getAssort()
                        .getHashList().getValueIndex(groupPosition, childPosition);
                if (action == null || action.length() == 0) {
                    Intent intent = new Intent();
                    // The caller gets the tapped friend under the key "userFriend" together with
                    // RESULT_OK.
                    intent.putExtra("userFriend", userFriend);
                    setResult(RESULT_OK, intent);
                } else {
                    RongIM.getInstance().startPrivateChat(SelectFriendActivity.this,
                            userFriend.getUserId(), userFriend.getUserNickName());
                }
                finish();
                // Returning true marks the click as handled.
                return true;
            }
        });
    }

    private void initToolBar() {
        addContainer = (LinearLayout) findViewById(R.id.ll_container_search);
        toolbar = (Toolbar) findViewById(R.id.tl_toolbar);
        toolbar.setTitle("");
        mToolbarTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        mToolbarTitle.setText(R.string.select_friend);
        // The search container in the shared toolbar layout is hidden on this screen.
        addContainer.setVisibility(View.GONE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(getNavigationOnClickListener());
        toolbar.setNavigationIcon(R.mipmap.ic_action_cancel);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posting the load to the list's queue runs it after the current UI work. It repeats on
        // every resume, so friends added elsewhere show up on return.
        mFriendList.post(new Runnable() {
            @Override
            public void run() {
                selectFriendPresenter.loadUserFriendList();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        setResult(RESULT_CANCELED);
    }

    private void toAddFriendActivity() {
        Intent intent = new Intent();
        intent.setClass(this, AddFriendActivity.class);
        startActivity(intent);
    }

    @Override
    protected boolean checkUserLogin() {
        return true;
    }

    @Override
    public BasePresenter getBasePresenter() {
        return selectFriendPresenter;
    }

    @Override
    public void setUserFriendList(List<UserFriend> userFriendList) {
        // A new adapter is built for each load, whether the full list or a search result, so group
        // expansion is redone below.
        mFriendAdapter = new FriendAdapter(this, userFriendList, getBasePresenter());
        mFriendList.setAdapter(mFriendAdapter);
        assortView.setOnTouchAssortListener(new AssortView.OnTouchAssortListener() {
            // Inflated once per listener and reused by every popup that listener creates.
            View layoutView = LayoutInflater.from(SelectFriendActivity.this)
                    .inflate(R.layout.compontent_overlay, null, false);
            TextView text = (TextView) layoutView.findViewById(R.id.item_index_text); // 字母
            PopupWindow popupWindow;

            public void onTouchAssortListener(String str) {
                // indexOfKey gives -1 when no friend falls under the touched letter. Then the list
                // stays put and only the overlay letter changes.
                int position = (mFriendAdapter).getAssort().getHashList().indexOfKey(str);
                if (position != -1) {
                    mFriendList.setSelectedGroup(position);
                }
                if (popupWindow != null) {
                    text.setText(str);
                } else {
                    // The first touch of a gesture creates a fixed 100 by 100 overlay centred on
                    // the window. Later moves only update its text.
                    popupWindow = new PopupWindow(layoutView, 100, 100, false);
                    popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                }
                text.setText(str);
            }

            @Override
            public void onTouchAssortUP() {
                if (popupWindow != null)
                    popupWindow.dismiss();
                // Cleared so that the next touch creates and shows a new popup.
                popupWindow = null;
            }
        });
        // Every group is expanded so that all friends are visible without tapping the headers.
        int groupCount = mFriendAdapter.getGroupCount();
        for (int i = 0; i < groupCount; i++) {
            mFriendList.expandGroup(i);
        }
    }

    @Override
    public void onSearchTextChanged(String keyWord) {
        selectFriendPresenter.loadUserFriendList(keyWord);
    }

    @Override
    public String getSearchHint() {
        return getString(R.string.search_hint_friend);
    }
}
