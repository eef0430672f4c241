/*
 * Shows suggested friends found from the user's phone contacts in a pull-to-refresh list. A
 * refresh posts message 1 to a handler, which asks the presenter to load the contacts. The
 * presenter pushes the list through setContactList, redraws it with notifyAdapterData and ends the
 * refresh animation through onLoadFinish. Regaining the network starts a fresh load, while pausing
 * or losing the network drops pending messages. In each row, tapping the avatar opens friend
 * details and tapping the add area asks the presenter to add that friend.
 */
package com.evritec.sifa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evritec.sifa.BaseActivity;
import com.evritec.sifa.BasePresenter;
import com.evritec.sifa.R;
import com.evritec.sifa.beans.UserFriend;
import com.evritec.sifa.components.RefreshableView;
import com.evritec.sifa.components.RoundImageView;
import com.evritec.sifa.components.TextViewFixTouchConsume;
import com.evritec.sifa.presenter.RecommendFriendPresenter;
import com.evritec.sifa.utils.NetUtil;
import com.evritec.sifa.view.IRecommendFriendView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 推荐好友列表
 */
public class RecommendFriendActivity extends BaseActivity implements View.OnClickListener, IRecommendFriendView {

    //设置toolbar
    private Toolbar toolbar;
    //布局填充器
    private LayoutInflater inflater;
    //手机联系人好友列表
    private ListView contactList;
    private RecommendFriendPresenter recommendFriendPresenter;
    /**
     * Set only by setContactList; until then it is null and the adapter shows no rows.
     */
    private ArrayList<UserFriend> userContacts;
    private RefreshableView refreshableView;
    private MyContactsAdapter myContactsAdapter;
    /**
     * Holds the activity through a weak reference, so a queued message does not keep a closed
     * activity reachable.
     */
    private MyHandler myHandler = new MyHandler(this);
    private LinearLayout addFriendContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Created before super.onCreate so that getBasePresenter already returns a non-null
        // presenter while the base class's onCreate runs.
        recommendFriendPresenter = new RecommendFriendPresenter(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend_friend);
        initView();
    }

    private void initView() {
        inflater = getLayoutInflater();
        initToolBar();
        addFriendContainer = (LinearLayout) findViewById(R.id.add_friend_container);
        refreshableView = (RefreshableView) findViewById(R.id.pull_to_refresh);
        contactList = (ListView) findViewById(R.id.contact_list);
        addFriendContainer.setVisibility(View.GONE);
        myContactsAdapter = new MyContactsAdapter();
        contactList.setAdapter(myContactsAdapter);
        // The refresh callback posts a message instead of loading directly, so repeated triggers
        // go through the handler's de-duplication.
        refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
            @Override
            public void onRefresh() {
                myHandler.sendEmptyMessage(1);
            }
        }, R.id.contact_list);
    }

    private void initToolBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(getNavigationOnClickListener());
        toolbar.setNavigationIcon(R.mipmap.ic_back);
    }

    private static class MyHandler extends Handler {
        private WeakReference<RecommendFriendActivity> activityWeakReference;

        public MyHandler(RecommendFriendActivity activityWeakReference) {
            this.activityWeakReference = new WeakReference<>(activityWeakReference);
        }

        @Override
        public void handleMessage(Message msg) {
            RecommendFriendActivity theActivity = activityWeakReference.get();
            switch (msg.what) {
                case 1:
                    // Drops any other queued refresh messages first, so several triggers close
                    // together collapse into one load.
                    removeMessages(1);
                    if (theActivity != null && theActivity.recommendFriendPresenter != null) {
                        theActivity.recommendFriendPresenter.loadUserPhoneContactFriend();
                    }
                    break;
            }
        }
    }

    class MyContactsAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return userContacts != null ? userContacts.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return userContacts != null && userContacts.get(position) != null ? userContacts.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.attentiong_friends_item, null);
                viewHolder.userIcon = (RoundImageView) convertView.findViewById(R.id.user_icon);
                viewHolder.userName = (TextView) convertView.findViewById(R.id.user_name);
                viewHolder.commmentContent = (TextViewFixTouchConsume) convertView.findViewById(R.id.comment_content);
                viewHolder.commentTime = (TextView) convertView.findViewById(R.id.comment_time);
                viewHolder.clockLayout = (RelativeLayout) convertView.findViewById(R.id.clock_layout);
                viewHolder.addFriendLayout = (LinearLayout) convertView.findViewById(R.id.add_friend_layout);
                viewHolder.acceptAddFriend = (TextView) convertView.findViewById(R.id.accept_add_friend);
                viewHolder.imageAddFriend = (ImageView) convertView.findViewById(R.id.image_add_friend);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Every row gets the same state: the clock area and the added label hidden, and the
            // add icon shown, even on recycled views.
            viewHolder.clockLayout.setVisibility(View.GONE);
            viewHolder.acceptAddFriend.setVisibility(View.GONE);
            viewHolder.imageAddFriend.setVisibility(View.VISIBLE);
            // Tags the avatar with this row's user id before passing it to initUserIcon.
            viewHolder.userIcon.setTag(userContacts.get(position).getUserId());
            initUserIcon(viewHolder.userIcon, userContacts.get(position));
            // The captured index ties both listeners to this row. Rebinding the view replaces them
            // with listeners for the new row.
            final int index = position;
            viewHolder.userIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toFriendDetailsActivity(userContacts.get(index));
                }
            });
            viewHolder.userName.setTextColor(getResources().getColor(R.color.title_font_color));
            viewHolder.userName.setText((userContacts.get(position)).getUserNickName());
            viewHolder.commmentContent.setText("共同好友");
            viewHolder.addFriendLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    recommendFriendPresenter.addFriend(userContacts.get(index));
                }
            });
            return convertView;
        }
    }

    private void toFriendDetailsActivity(UserFriend user) {
        Intent intent = new Intent();
        // Passes the chosen friend to the details screen under the key "userFriend", so UserFriend
        // must be storable in an Intent extra.
        intent.putExtra("userFriend", user);
        intent.setClass(this, FriendDetailsActivity.class);
        startActivity(intent);
    }

    class ViewHolder {
        RoundImageView userIcon; //头像
        TextView userName;//名字
        TextViewFixTouchConsume commmentContent;//说说内容
        LinearLayout addFriendLayout;//添加好友
        TextView acceptAddFriend;//已添加
        ImageView imageAddFriend;//图标
        TextView commentTime;//评论时间
        RelativeLayout clockLayout;//打卡
    }

    @Override
    protected boolean checkUserLogin() {
        return true;
    }

    @Override
    public BasePresenter getBasePresenter() {
        return this.recommendFriendPresenter;
    }

    @Override
    public void onPause() {
        super.onPause();
        stopRefresh();
    }

    /**
     * Cancels every pending handler message, including a queued load. It does not end the refresh
     * animation; onLoadFinish does that.
     */
    @Override
    public void stopRefresh() {
        myHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onLoadFinish() {
        refreshableView.finishRefreshing();
    }

    /**
     * Stores the list reference only; nothing redraws until notifyAdapterData is called.
     */
    @Override
    public void setContactList(ArrayList<UserFriend> list) {
        this.userContacts = list;
    }

    @Override
    public void notifyAdapterData() {
        myContactsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    /**
     * On reconnect, it clears any queued load and posts exactly one new one, then redraws the
     * current list. On disconnect, it cancels pending loads.
     */
    @Override
    public void onNetworkChanged() {
        super.onNetworkChanged();
        if (NetUtil.isNetworkConnected(this)) {
            myHandler.removeMessages(1);
            myHandler.sendEmptyMessage(1);
            if (myContactsAdapter != null) {
                notifyAdapterData();
            }
        } else {
            stopRefresh();
        }
    }

}
