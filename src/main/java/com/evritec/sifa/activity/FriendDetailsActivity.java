/*
 * Shows a user's profile from the UserFriend passed in the launching Intent under "userFriend":
 * avatar, nickname in the toolbar, a signature (or a default one) and two tabs whose fragments
 * come from the presenter. When the profile's user id equals the presenter's user id, only the
 * edit button is shown. Otherwise the send-message and add-friend buttons appear, and the
 * add-friend label and click handling follow the friend status, preferring a locally stored copy
 * of the friend over the Intent's copy. Each tab fragment is added on its first selection; later
 * switches only show one fragment and hide the other.
 */
package com.evritec.sifa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.evritec.sifa.BaseActivity;
import com.evritec.sifa.BasePresenter;
import com.evritec.sifa.R;
import com.evritec.sifa.beans.EnumUtil;
import com.evritec.sifa.beans.UserFriend;
import com.evritec.sifa.components.RoundImageView;
import com.evritec.sifa.fragments.UserMessageFragment;
import com.evritec.sifa.fragments.UserStockFragment;
import com.evritec.sifa.presenter.FriendDetailsPresenter;
import com.evritec.sifa.view.IFriendDetailsView;

import io.rong.imkit.RongIM;

/**
 * 好友详情
 */
public class FriendDetailsActivity extends BaseActivity implements View.OnClickListener,
        UserMessageFragment.IUserMessageFragment, UserStockFragment.IUserStockFragment, IFriendDetailsView {
    /**
     * -1 means no tab is selected yet, so the first setTab call has no previous tab to
     * un-highlight or hide.
     */
    private int mCurrentIndex = -1;
    private FriendDetailsPresenter friendDetailsPresenter;
    /**
     * Starts as the Intent's copy but may be swapped for the locally stored copy in
     * setAddFriendTextLabel, so onClick and getUserFriend then see the stored status.
     */
    private UserFriend userFriend;
    private Toolbar toolbar;
    private TextView mToolbarTitle;
    private TextView mEditUser, mSendMessage, mAddFriend, mTabMessage, mTabStock, mUserName, mUserSign;
    private RoundImageView userLogo;

    /**
     * Slot 0 is the message tab and slot 1 the stock tab, matching the order of textViewArr; a
     * slot stays null until that tab is first selected.
     */
    Fragment[] fragmentArr = new Fragment[2];
    TextView[] textViewArr = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        //必须在super之前创建
        friendDetailsPresenter = new FriendDetailsPresenter(this);
        super.onCreate(savedInstanceState);

        // Every later step in onCreate dereferences this object, so the launching Intent must
        // carry it.
        userFriend = getIntent().getParcelableExtra("userFriend");
        setContentView(R.layout.activity_friend_details);

        initToolBar();
        userLogo = (RoundImageView) findViewById(R.id.iv_avatar);
        mUserName = (TextView) findViewById(R.id.tv_username);
        mUserSign = (TextView) findViewById(R.id.tv_user_signature);
        initSingleUserIcon(userLogo, userFriend);
        mUserName.setText(userFriend.getUserNickName());
        // The nickname is already the toolbar title set in initToolBar, and this view is hidden.
        mUserName.setVisibility(View.GONE);
        // A null or zero-length signature falls back to the default string resource.
        if (userFriend.getUserSign() != null && userFriend.getUserSign().length() != 0) {
            mUserSign.setText(userFriend.getUserSign());
        } else {
            mUserSign.setText(R.string.defaul_sign);
        }

        mEditUser = (TextView) findViewById(R.id.tv_edit);
        mSendMessage = (TextView) findViewById(R.id.tv_signature);
        mAddFriend = (TextView) findViewById(R.id.tv_add_friend);

        //本用户
        if (userFriend.getUserId().equals(friendDetailsPresenter.getUserId())) {
            mEditUser.setVisibility(View.VISIBLE);
            mEditUser.setOnClickListener(this);
            mSendMessage.setVisibility(View.GONE);
            mAddFriend.setVisibility(View.GONE);

        } else {//其他好友
            mEditUser.setVisibility(View.GONE);
            mSendMessage.setVisibility(View.VISIBLE);
            mAddFriend.setVisibility(View.VISIBLE);
            mSendMessage.setOnClickListener(this);
            mAddFriend.setOnClickListener(this);
            // Runs after the listener above is set and may remove it again, e.g. for an accepted
            // or refused friend.
            setAddFriendTextLabel();
        }

        mTabStock = (TextView) findViewById(R.id.tab_stock);
        mTabMessage = (TextView) findViewById(R.id.tab_message);
        mTabStock.setOnClickListener(this);
        mTabMessage.setOnClickListener(this);

        // This order fixes the tab indices used by setTab and onClick: 0 is message, 1 is stock.
        textViewArr = new TextView[]{mTabMessage, mTabStock};

        // With mCurrentIndex still -1, this adds the message fragment without hiding anything.
        setTab(0);
    }

    @Override
    protected boolean checkUserLogin() {
        return true;
    }

    @Override
    public BasePresenter getBasePresenter() {
        return friendDetailsPresenter;
    }

    private void initToolBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Clears the built-in title so only the custom toolbar_title view shows the nickname.
        toolbar.setTitle("");
        mToolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        mToolbarTitle.setText(userFriend.getUserNickName());
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(getNavigationOnClickListener());
        toolbar.setNavigationIcon(R.drawable.back);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_edit:
                Intent intent = new Intent();
                intent.setClass(this, UserSettingsActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_signature:
                RongIM.getInstance().startPrivateChat(this, userFriend.getUserId(), userFriend.getUserNickName());
                break;

            case R.id.tv_add_friend:
                // Only strangers and pending requests to handle trigger the presenter; any other
                // status does nothing here.
                if (userFriend.getStatus().equals(EnumUtil.FriendStatus.F_STRANGE.name())) {//陌生人加好友，发起好友请求
                    friendDetailsPresenter.addFriend(userFriend);

                } else if (userFriend.getStatus().equals(EnumUtil.FriendStatus.F_BE_HANDLE.name())) {//询问是否接受好友
                    friendDetailsPresenter.handleaddFriend(userFriend);

                }
                break;

            case R.id.tab_message:
                setTab(0);
                break;
            case R.id.tab_stock:
                setTab(1);
                break;
            default:
                break;
        }
    }

    /**
     * 选择TAB
     */
    private void setTab(int position) {
        // Reselecting the current tab is a no-op.
        if (mCurrentIndex != position) {
            textViewArr[position].setCompoundDrawablesWithIntrinsicBounds(null, null, null,
                    getResources().getDrawable(R.drawable.tab_border_shape));
            if (mCurrentIndex >= 0) {
                textViewArr[mCurrentIndex].setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
            // Trace: setTab(0) at start adds fragment 0; setTab(1) adds fragment 1 and hides 0; a
            // later setTab(0) only shows 0 and hides 1.
            if (fragmentArr[position] == null) {
                fragmentArr[position] = friendDetailsPresenter.getFragmentList().get(position);
                if (mCurrentIndex >= 0) {
                    // commitAllowingStateLoss lets the transaction commit even after the
                    // activity's state has been saved, at the cost of possibly losing it on
                    // restore.
                    getSupportFragmentManager().beginTransaction().add(R.id.fl_container, fragmentArr[position]).hide(fragmentArr[mCurrentIndex]).commitAllowingStateLoss();
                } else {
                    getSupportFragmentManager().beginTransaction().add(R.id.fl_container, fragmentArr[position]).commitAllowingStateLoss();
                }
            } else {
                if (mCurrentIndex >= 0) {
                    getSupportFragmentManager().beginTransaction().show(fragmentArr[position]).hide(fragmentArr[mCurrentIndex]).commitAllowingStateLoss();
                } else {
                    getSupportFragmentManager().beginTransaction().show(fragmentArr[position]).commitAllowingStateLoss();
                }
            }
            mCurrentIndex = position;
        }
    }

    /**
     * 按本地保存的好友状态刷新加好友按钮
     */
    @Override
    public void setAddFriendTextLabel() {
        // When a locally stored copy exists it replaces the field, so its status drives both the
        // label and later clicks.
        UserFriend u = friendDetailsPresenter.getUserLocalUserFriend(userFriend.getUserId());
        if (u == null) {
            setAddFriednLabel(userFriend);
        } else {
            userFriend = u;
            setAddFriednLabel(u);
        }

    }

    /**
     * The parameter shadows the field. Waiting-for-response and accepted both disable the button:
     * listener removed, grey text, drawables cleared, selected state set. Refused only removes the
     * listener. A status matching none of the branches leaves the button as it was.
     */
    private void setAddFriednLabel(UserFriend userFriend) {
        if (userFriend.getStatus().equals(EnumUtil.FriendStatus.F_BE_RESPONSE.name())) {
            mAddFriend.setText(R.string.add_wait_agree);
            mAddFriend.setOnClickListener(null);
            mAddFriend.setTextColor(getResources().getColor(R.color.font_c9));
            mAddFriend.setCompoundDrawables(null, null, null, null);
            mAddFriend.setSelected(true);
        } else if (userFriend.getStatus().equals(EnumUtil.FriendStatus.F_ACCEPT.name())) {
            mAddFriend.setText(R.string.add_already);
            mAddFriend.setOnClickListener(null);
            mAddFriend.setTextColor(getResources().getColor(R.color.font_c9));
            mAddFriend.setCompoundDrawables(null, null, null, null);
            mAddFriend.setSelected(true);
        } else if (userFriend.getStatus().equals(EnumUtil.FriendStatus.F_STRANGE.name())) {
            mAddFriend.setText(R.string.add_friend);
            mAddFriend.setOnClickListener(this);
        } else if (userFriend.getStatus().equals(EnumUtil.FriendStatus.F_BE_HANDLE.name())) {
            mAddFriend.setText(R.string.add_wait);
            mAddFriend.setOnClickListener(this);
        } else if (userFriend.getStatus().equals(EnumUtil.FriendStatus.F_REFUSE.name())) {
            mAddFriend.setText(R.string.add_rejected);
            mAddFriend.setOnClickListener(null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only on the user's own profile, and only when the presenter reports a cached logo, is
        // the avatar reloaded, so returning to this screen shows the cached image.
        if (userLogo != null && null != userFriend && userFriend.getUserId().equals(getBasePresenter().getUserId())) {
            if (friendDetailsPresenter.isUserLogoCache())
                userLogo.setImageBitmap(friendDetailsPresenter.loadUserLogoFromCache(getMyApplication(), friendDetailsPresenter.getUserLogo()));
        }
    }

    @Override
    public UserFriend getUserFriend() {
        // Returns the locally stored copy if setAddFriendTextLabel replaced the Intent's one.
        return userFriend;
    }

}
