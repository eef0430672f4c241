/*
 * Shows two lists in a pull-to-refresh scroll view: incoming friend requests (UserMessage rows,
 * bound by MyFriendAdapter) and contacts that can be added (UserFriend rows, bound by
 * MyContactsAdapter). MessageFriendPresenter is created in onCreate, before any view exists, so
 * initView can already ask it whether the user is logged in. The presenter loads data and pushes
 * it back through the IMessageFriendView callbacks (setMessageList, setContactList and the notify
 * methods). Pull-down and a network change while logged in both post message 1 to MyHandler, which
 * asks the presenter to reload the friend message records. The host activity must be a
 * MainActivity that also implements MyCallBack, since onAttach casts it to both.
 */
package com.evritec.sifa.fragments;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnPullEventListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshBase.State;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.evritec.sifa.BaseFragment;
import com.evritec.sifa.BasePresenter;
import com.evritec.sifa.R;
import com.evritec.sifa.activity.MainActivity;
import com.evritec.sifa.beans.UserFriend;
import com.evritec.sifa.beans.UserMessage;
import com.evritec.sifa.components.ListViewForScrollView;
import com.evritec.sifa.components.RoundImageView;
import com.evritec.sifa.components.TextViewFixTouchConsume;
import com.evritec.sifa.presenter.MessageFriendPresenter;
import com.evritec.sifa.utils.NetUtil;
import com.evritec.sifa.utils.RecordUpdateDateUtils;
import com.evritec.sifa.utils.StringUtil;
import com.evritec.sifa.view.IMessageFriendView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class FriendFragment extends BaseFragment implements View.OnClickListener, IMessageFriendView {
    private LinearLayout addFriendContainer;
    private RelativeLayout noLoginLayout, noPermissionLayout;
    /**
     * Set in onAttach; the adapters and click handlers use it for navigation and for loading user
     * icons.
     */
    public MainActivity mainActivity;
    private TextView tipsNoLoginTextOne, tipsNoLoginTextTwo, tipsTextOne, tipsTextTwo, requestFriendNoData;
    private ImageView tipsNoLoginLogoShow, tipsLogoShow;
    private ListViewForScrollView friendList, contactList;
    private PullToRefreshScrollView mPullRefreshScrollView;
    private MessageFriendPresenter messageFriendPresenter;
    private TextView noDataRegister, noDataLogin, noPermissionGetContacts;
    /**
     * Both lists are replaced as a whole by the presenter callbacks and read directly by the
     * adapters; null means no data yet, which the adapters count as zero rows.
     */
    private ArrayList<UserFriend> userContacts;
    private ArrayList<UserMessage> userMessages;
    private MyFriendAdapter friendAdapter;
    private MyContactsAdapter contactsAdapter;
    /**
     * Kept from onCreateView so the adapters can inflate rows later.
     */
    LayoutInflater inflater;
    /**
     * Starts hidden and is shown only while the contact list has entries.
     */
    private TextView footerView;
    private LinearLayout recommendFriendNoData;
    private MyCallBack mCallBack;
    /**
     * Created with the fragment, so it is bound to the thread that constructs it; its pending
     * messages are removed in onDestroyView.
     */
    private MyHandler myHandler = new MyHandler(this);

    /**
     * Implemented by the host activity and used by the register and login links in the
     * not-logged-in layout.
     */
    public interface MyCallBack {
        void toRegisterActivity();

        void toLoginActivity();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both casts throw ClassCastException unless the activity is a MainActivity that also
        // implements MyCallBack.
        mainActivity = (MainActivity) activity;
        mCallBack = (MyCallBack) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        View view = inflater.inflate(R.layout.fragment_message_friend, container, false);
        addFriendContainer = (LinearLayout) view.findViewById(R.id.add_friend_button);
        noLoginLayout = (RelativeLayout) view.findViewById(R.id.no_login_layout);
        tipsNoLoginLogoShow = (ImageView) view.findViewById(R.id.tips_login_logo_show);
        tipsNoLoginTextOne = (TextView) view.findViewById(R.id.tips_login_text_one);
        tipsNoLoginTextTwo = (TextView) view.findViewById(R.id.tips_login_text_two);
        noDataRegister = (TextView) view.findViewById(R.id.no_data_register);
        noDataLogin = (TextView) view.findViewById(R.id.no_data_login);
        noPermissionLayout = (RelativeLayout) view.findViewById(R.id.no_permission_layout);
        noPermissionGetContacts = (TextView) view.findViewById(R.id.no_permission_get_contacts);
        tipsLogoShow = (ImageView) view.findViewById(R.id.no_permission_logo_show);
        tipsTextOne = (TextView) view.findViewById(R.id.no_permission_text_one);
        tipsTextTwo = (TextView) view.findViewById(R.id.no_permission_text_two);
        friendList = (ListViewForScrollView) view.findViewById(R.id.friend_list);
        contactList = (ListViewForScrollView) view.findViewById(R.id.contact_list);
        mPullRefreshScrollView = (PullToRefreshScrollView) view.findViewById(R.id.pull_refresh_scrollview);
        requestFriendNoData = (TextView) view.findViewById(R.id.request_friend_no_data);
        recommendFriendNoData = (LinearLayout) view.findViewById(R.id.recommend_friend_no_data);
        footerView = (TextView) view.findViewById(R.id.add_friend_button_footer);
        // Stays hidden until setContactList reports a non-empty list.
        footerView.setVisibility(View.GONE);

        // initView needs messageFriendPresenter, which exists by now because onCreate runs before
        // onCreateView.
        initView();
        initPullToRefreshScrollView();

        // The adapters read the fragment's list fields directly, so they can be attached before
        // any data arrives and then show zero rows.
        friendAdapter = new MyFriendAdapter();
        contactsAdapter = new MyContactsAdapter();
        friendList.setAdapter(friendAdapter);
        contactList.setAdapter(contactsAdapter);
        addFriendContainer.setOnClickListener(this);
        footerView.setOnClickListener(this);
        noDataRegister.setOnClickListener(this);
        noDataLogin.setOnClickListener(this);
        noPermissionGetContacts.setOnClickListener(this);
        return view;
    }

    /**
     * A logged-out user sees the not-logged-in layout; a logged-in user has both it and the
     * no-permission layout hidden. onResume calls this again, so a login made on another screen
     * takes effect on return.
     */
    private void initView() {
        if (messageFriendPresenter.isUserLogin()) {
            noLoginLayout.setVisibility(View.GONE);
            noPermissionLayout.setVisibility(View.GONE);
        } else {
            noLoginLayout.setVisibility(View.VISIBLE);
            tipsNoLoginLogoShow.setImageResource(R.drawable.jttixing_tip);
            tipsNoLoginTextOne.setText(getResources().getString(R.string.tips_no_login_text_one));
            tipsNoLoginTextTwo.setText(getResources().getString(R.string.tips_no_login_text_two));
        }
    }

    /**
     * One loading layout proxy serves both pull directions, so its labels are rewritten on each
     * pull event according to the direction.
     */
    private void initPullToRefreshScrollView() {
        mPullRefreshScrollView.getLoadingLayoutProxy().setLoadingDrawable(getResources().getDrawable(R.drawable.refreshing));
        mPullRefreshScrollView.setOnPullEventListener(new OnPullEventListener<ScrollView>() {
            @Override
            public void onPullEvent(PullToRefreshBase<ScrollView> refreshView, State state, Mode direction) {
                if (Mode.PULL_FROM_START == direction) {
                    mPullRefreshScrollView.getLoadingLayoutProxy().setPullLabel(getResources().getString(R.string.pull_down_tip));
                    mPullRefreshScrollView.getLoadingLayoutProxy().setReleaseLabel(getResources().getString(R.string.realse_refresh));
                    mPullRefreshScrollView.getLoadingLayoutProxy().setRefreshingLabel(getResources().getString(R.string.dropdown_refreshing));
                    // The last-updated text is read through RecordUpdateDateUtils keyed by TAG; a
                    // pull from the end clears it.
                    mPullRefreshScrollView.getLoadingLayoutProxy().setLastUpdatedLabel(RecordUpdateDateUtils.getInstance(TAG).getUpdatedDate(getMyApplication()));
                } else if (Mode.PULL_FROM_END == direction) {
                    mPullRefreshScrollView.getLoadingLayoutProxy().setPullLabel(getResources().getString(R.string.pull_up_tip));
                    mPullRefreshScrollView.getLoadingLayoutProxy().setReleaseLabel(getResources().getString(R.string.realse_load));
                    mPullRefreshScrollView.getLoadingLayoutProxy().setRefreshingLabel(getResources().getString(R.string.loading));
                    mPullRefreshScrollView.getLoadingLayoutProxy().setLastUpdatedLabel("");
                }
            }
        });
        mPullRefreshScrollView.setOnRefreshListener(new OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // The refresh goes through the handler instead of calling the presenter directly,
                // so it shares message 1 with onNetworkChanged and can be cancelled by
                // stopRefresh.
                myHandler.sendEmptyMessage(1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

            }

        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops any queued message 1 so no reload is requested after the view is gone.
        myHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so getBasePresenter returns a non-null presenter from
        // here on, including while the base class's onCreate runs.
        messageFriendPresenter = new MessageFriendPresenter(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public BasePresenter getBasePresenter() {
        return messageFriendPresenter;
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id: the add buttons navigate through MainActivity, and
        // the register and login links go through mCallBack when it is set.
        PackageManager pm;
        PermissionInfo info = null;
        switch (v.getId()) {
            case R.id.add_friend_button:
                mainActivity.toAddFriendActivity();
                break;
            case R.id.add_friend_button_footer:
                mainActivity.toRecommendFriendActivity();
                break;
            case R.id.no_data_register:
                if (mCallBack != null) {
                    mCallBack.toRegisterActivity();
                }
                break;
            case R.id.no_data_login:
                if (mCallBack != null) {
                    mCallBack.toLoginActivity();
                }
                break;
            // If READ_CONTACTS info cannot be found, info stays null and the upload is skipped.
            // Uploading also requires addPermission to return true, or, when addPermission is not
            // allowed, READ_CONTACTS to be already granted.
            case R.id.no_permission_get_contacts:
                pm = mainActivity.getPackageManager();
                try {
                    info = pm.getPermissionInfo("android.permission.READ_CONTACTS", 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                if (info != null) {
                    boolean isAddPermissionSuccess;
                    try {
                        isAddPermissionSuccess = pm.addPermission(info);
                    } catch (SecurityException e) {
                        isAddPermissionSuccess = pm.checkPermission(info.name, mainActivity.getPackageName()) == PackageManager.PERMISSION_GRANTED;
                    }
                    if (isAddPermissionSuccess) {
                        messageFriendPresenter.uploadUserContacts();
                    }
                }
                break;
        }
    }

    @Override
    public void onNetworkChanged() {
        super.onNetworkChanged();
        if (messageFriendPresenter.isUserLogin()) {
            if (NetUtil.isNetworkConnected(getActivity())) {
                myHandler.removeMessages(1);
                myHandler.sendEmptyMessage(1);
                if (friendAdapter != null && contactsAdapter != null) {
                    notifyAdapterAllData();
                }
            } else {
                stopRefresh();
            }
        }
    }

    @Override
    public void onPause() {
        // Cancels any pending reload while the fragment is paused; onResume does not resend it and
        // only refreshes the login layout.
        super.onPause();
        stopRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        initView();
    }

    @Override
    public void setMessageList(ArrayList<UserMessage> userMessages, Boolean isRefresh) {
        this.userMessages = userMessages;
        initMessageNoData();
    }

    @Override
    public void setContactList(ArrayList<UserFriend> userContacts) {
        this.userContacts = userContacts;
        initHeaderAndFooterView();
    }


    /**
     * For a list with at least one entry the empty hint is hidden. For a null or empty list it is
     * made visible when isShown is false, which also happens while an ancestor is hidden.
     */
    private void initMessageNoData() {
        if (userMessages != null && userMessages.size() > 0) {
            if (requestFriendNoData.getVisibility() != View.GONE) {
                requestFriendNoData.setVisibility(View.GONE);
            }
        } else {
            if (!requestFriendNoData.isShown()) {
                requestFriendNoData.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The empty view is hidden by its own visibility, so hidden ancestors don't matter; it is shown
     * again when isShown is false, which may repeat while an ancestor is hidden.
     */
    private void initHeaderAndFooterView() {
        if (userContacts != null && userContacts.size() > 0) {
            // The footer changes only together with a change of the empty view, so the two stay
            // opposite. Example: going from 0 to 3 contacts hides the empty view and shows the
            // footer; a later call with 2 contacts finds the empty view already GONE and changes
            // nothing.
            if (recommendFriendNoData.getVisibility() != View.GONE) {
                recommendFriendNoData.setVisibility(View.GONE);
                footerView.setVisibility(View.VISIBLE);
            }
        } else {
            if (!recommendFriendNoData.isShown()) {
                recommendFriendNoData.setVisibility(View.VISIBLE);
                footerView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void stopRefresh() {
        myHandler.removeMessages(1);
    }

    @Override
    public void onLoadFinish() {
        // Returns the scroll view from its refreshing state to idle.
        mPullRefreshScrollView.onRefreshComplete();
    }

    /**
     * The null checks let this run before onCreateView has built the adapters.
     */
    public void notifyAdapterAllData() {
        if (friendAdapter != null) {
            friendAdapter.notifyDataSetChanged();
        }
        if (contactsAdapter != null) {
            contactsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void notifyAdapterData() {
        if (friendAdapter != null) {
            friendAdapter.notifyDataSetChanged();
        }
        messageFriendPresenter.loadUserPhoneContactFriend();
    }

    @Override
    public void notifyAdapterContactsData() {
        if (contactsAdapter != null) {
            contactsAdapter.notifyDataSetChanged();
        }
    }

    public void notifyAdapterMesssagesData() {
        if (friendAdapter != null) {
            friendAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Removes the clicked request and redraws the list. The redraw rebinds every row, so each
     * row's captured index matches the shortened list again. Only a non-null entry is removed, and
     * ArrayList.get throws IndexOutOfBoundsException for an index past the end.
     */
    public void notifyMesssageAdapter(int index) {
        if (userMessages.get(index) != null) {
            userMessages.remove(index);
            notifyAdapterMesssagesData();
        }
    }

    /**
     * Works like notifyMesssageAdapter, and also updates the empty view and footer, so removing
     * the last contact brings back the empty view and hides the footer.
     */
    public void notifyContactAdapter(int index) {
        if (userContacts.get(index) != null) {
            userContacts.remove(index);
            notifyAdapterContactsData();
            initHeaderAndFooterView();
        }
    }

    /**
     * Binds friend requests from userMessages, using each position as the item id.
     */
    class MyFriendAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return userMessages != null ? userMessages.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns null when no list is set or the entry at that position is null.
            return userMessages != null && userMessages.get(position) != null ? userMessages.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // A new row is inflated and its child views are cached in a ViewHolder tag once; a
            // recycled row reads the holder back.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.row_for_home_item, null);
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
            // The row layout is shared with the contact list. Here the clock and accept button are
            // shown and the add icon is hidden, set on every bind.
            viewHolder.clockLayout.setVisibility(View.VISIBLE);
            viewHolder.acceptAddFriend.setVisibility(View.VISIBLE);
            viewHolder.imageAddFriend.setVisibility(View.GONE);
            // getFrom() is dereferenced here without a check, so every bound message must carry a
            // sender.
            viewHolder.userIcon.setTag(userMessages.get(position).getFrom().getUserId());
            mainActivity.initUserIcon(viewHolder.userIcon, userMessages.get(position).getFrom());
            // Listeners are recreated on every bind, so a recycled row acts on the position it
            // currently shows.
            final int index = position;
            viewHolder.userIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mainActivity.toFriendDetailsActivity(userMessages.get(index).getFrom());
                }
            });
            viewHolder.acceptAddFriend.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (userMessages.get(index).getFrom() != null) {
                        messageFriendPresenter.acceptAddFriend(userMessages.get(index).getFrom());
                        // Clearing the listener at once means a second tap before the list redraws
                        // cannot accept the same request twice.
                        v.setOnClickListener(null);
                        notifyMesssageAdapter(index);
                    }
                }
            });
            viewHolder.userName.setText(userMessages.get(position).getFrom().getUserNickName());
            viewHolder.commmentContent.setText(getResources().getString(R.string.request_add_friend_tip));
            // The elapsed-time text comes from StringUtil.getTimeDelayText, given the
            // application's current time and the message's creation time.
            viewHolder.commentTime.setText(StringUtil.getTimeDelayText(mainActivity.getMyApplication().getCurrentTime(), userMessages.get(position).getCreateTime()));

            return convertView;
        }

    }

    /**
     * Binds contacts from userContacts in the same row layout, with the clock and accept button
     * hidden and the add icon shown.
     */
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
                convertView = inflater.inflate(R.layout.row_for_home_item, null);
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
            viewHolder.clockLayout.setVisibility(View.GONE);
            viewHolder.acceptAddFriend.setVisibility(View.GONE);
            viewHolder.imageAddFriend.setVisibility(View.VISIBLE);
            // The contact's user id is tagged on the icon, and the contact itself is passed to
            // initUserIcon and to the details screen.
            viewHolder.userIcon.setTag(userContacts.get(position).getUserId());
            mainActivity.initUserIcon(viewHolder.userIcon, userContacts.get(position));
            final int index = position;
            viewHolder.userIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mainActivity.toFriendDetailsActivity(userContacts.get(index));
                }
            });
            viewHolder.imageAddFriend.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (userContacts.get(index) != null) {
                        messageFriendPresenter.addFriend(userContacts.get(index));
                        // The listener is cleared before the row is removed, so repeated taps
                        // cannot send addFriend twice for the same contact.
                        v.setOnClickListener(null);
                        notifyContactAdapter(index);
                    }
                }
            });
            // Name color is set to black on every bind in this list; the request list does not set
            // it.
            viewHolder.userName.setTextColor(getResources().getColor(R.color.black));
            viewHolder.userName.setText(userContacts.get(position).getUserNickName());
            viewHolder.commmentContent.setText("通讯录好友");
            // Tapping add_friend_layout also sends addFriend but, unlike the add icon, leaves the
            // row and its listener in place.
            viewHolder.addFriendLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    messageFriendPresenter.addFriend(userContacts.get(index));

                }
            });

            return convertView;
        }

    }

    /**
     * Caches a row's child views so findViewById runs only once per inflated row; both adapters
     * use it.
     */
    static final class ViewHolder {
        RelativeLayout clockLayout;
        RoundImageView userIcon;
        TextView userName, commentTime, acceptAddFriend;
        TextViewFixTouchConsume commmentContent;
        LinearLayout addFriendLayout;
        ImageView imageAddFriend;
    }

    /**
     * Static and holding only a weak reference, so a queued message does not keep the fragment
     * alive; if the fragment is already gone the message does nothing.
     */
    private static class MyHandler extends Handler {

        private WeakReference<FriendFragment> fragment;

        public MyHandler(FriendFragment fragment) {
            this.fragment = new WeakReference<FriendFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            FriendFragment theFragment = this.fragment.get();
            switch (msg.what) {
                // message 1: reload the friend message records
                case 1:
                    // Removes any other queued message 1, so several sent in a burst cause a
                    // single reload.
                    removeMessages(1);
                    if (theFragment != null && theFragment.messageFriendPresenter != null) {
                        theFragment.messageFriendPresenter.loadFriendMessageRecord();
                    }
                    break;

                default:
                    break;
            }
        }
    }

}
