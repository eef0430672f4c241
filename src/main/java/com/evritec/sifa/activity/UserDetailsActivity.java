/*
 * Shows another user's profile, passed in the intent under the key "userFriend". It fills in the
 * avatar, nickname and signature, with a placeholder when there is no signature. It also sets up
 * an add-friend button whose text, background and clickability follow the friend status. That
 * status comes from the locally stored record the presenter returns when one exists, and otherwise
 * from the intent object. Clicking the button asks the presenter to add the friend.
 */
package com.evritec.sifa.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.evritec.sifa.BaseActivity;
import com.evritec.sifa.BasePresenter;
import com.evritec.sifa.R;
import com.evritec.sifa.beans.EnumUtil;
import com.evritec.sifa.beans.UserFriend;
import com.evritec.sifa.components.RoundImageView;
import com.evritec.sifa.presenter.UserDetailsPresenter;
import com.evritec.sifa.view.IUserDetailsView;

public class UserDetailsActivity extends BaseActivity implements View.OnClickListener, IUserDetailsView {
	
	private Toolbar toolbar;
	private TextView mToolbarTitle;
	
	private RoundImageView userLogo;
	private TextView mUserName;
	private TextView mUserSign;
	private TextView mAddFriend;
	
	private UserDetailsPresenter userDetailsPresenter;
	private UserFriend userFriend;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		userDetailsPresenter = new UserDetailsPresenter(this);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_details_layout);
		
		// Callers must supply a UserFriend under this key. It is dereferenced without a null check
		// below, starting with initToolBar, which needs it for the title, so it has to be read
		// first.
		userFriend = getIntent().getParcelableExtra("userFriend");
		
		initToolBar();
		
		userLogo = (RoundImageView) findViewById(R.id.user_logo);
		mUserName = (TextView) findViewById(R.id.user_name);
		mUserSign = (TextView) findViewById(R.id.user_signature);
		mAddFriend = (TextView) findViewById(R.id.add_friend);
		// The image view is tagged with the user id before initSingleUserIcon is given the view
		// and the friend.
		userLogo.setTag(userFriend.getUserId());
		initSingleUserIcon(userLogo, userFriend);
		mUserName.setText(userFriend.getUserNickName());
		// A null or empty signature shows the placeholder string instead.
		if (userFriend.getUserSign() == null || userFriend.getUserSign().length() == 0) {
			mUserSign.setText(R.string.none_signature);
		}else {
			mUserSign.setText(userFriend.getUserSign());
		}
		
		setAddFriendTextLabel();
		
	}
	
	private void initToolBar() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle("");
		
		mToolbarTitle = (TextView) findViewById(R.id.toolbar_title);
		mToolbarTitle.setText(userFriend.getUserNickName());
		
		setSupportActionBar(toolbar);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		toolbar.setNavigationOnClickListener(getNavigationOnClickListener());
		toolbar.setNavigationIcon(R.mipmap.toolbar_back_white);
	}
	
	@Override
	protected boolean checkUserLogin() {
		return true;
	}

	
	@Override
	public BasePresenter getBasePresenter() {
		return userDetailsPresenter;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_friend:
			userDetailsPresenter.addFriend(userFriend);
			break;
		}
	}
	
	@Override
	public void setAddFriendTextLabel() {
		// The local record is preferred over the intent copy because it may hold a newer status.
		UserFriend u = userDetailsPresenter.getUserLocalUserFriend(userFriend.getUserId());
		if (u == null) {
			setAddFriednLabel(userFriend);
		}else {
			setAddFriednLabel(u);
		}
	}
	
	private void setAddFriednLabel(UserFriend userFriend){
		// Statuses are matched by enum name. Only F_STRANGE and F_BE_HANDLE keep the button
		// clickable, and only F_STRANGE uses the drawable background. Any other status leaves the
		// button as the layout defined it.
		if (userFriend.getStatus().equals(EnumUtil.FriendStatus.F_BE_RESPONSE.name())) {
			mAddFriend.setText(R.string.wait_accept);
			mAddFriend.setOnClickListener(null);
			mAddFriend.setBackgroundColor(Color.parseColor("#1f4a7b"));
		}else if (userFriend.getStatus().equals(EnumUtil.FriendStatus.F_ACCEPT.name())) {
			mAddFriend.setText(R.string.has_friends);
			mAddFriend.setOnClickListener(null);
			mAddFriend.setBackgroundColor(Color.parseColor("#1f4a7b"));
		}else if (userFriend.getStatus().equals(EnumUtil.FriendStatus.F_STRANGE.name())) {
			mAddFriend.setText(R.string.add_friends);
			mAddFriend.setOnClickListener(this);
			mAddFriend.setBackgroundResource(R.drawable.shape_view_add_friends);
		}else if (userFriend.getStatus().equals(EnumUtil.FriendStatus.F_BE_HANDLE.name())) {
			mAddFriend.setText(R.string.add_check);
			mAddFriend.setOnClickListener(this);
			mAddFriend.setBackgroundColor(Color.parseColor("#1f4a7b"));
		}else if (userFriend.getStatus().equals(EnumUtil.FriendStatus.F_REFUSE.name())) {
			mAddFriend.setText(R.string.refuse);
			mAddFriend.setOnClickListener(null);
			mAddFriend.setBackgroundColor(Color.parseColor("#1f4a7b"));
		}
	}
}
