/*
 * Shows the "me" tab: the signed-in user's nickname, account code, friend count and avatar, or a
 * login prompt when nobody is signed in. The fragment keeps one root view across onCreateView
 * calls and rebinds its contents in every onResume, so changes made on other screens appear when
 * the user comes back. Taps go either to the presenter or straight to other activities, and the
 * presenter can call back into toLoginActiviy or toFriendDetailsActivity to leave this screen.
 */
package com.evritec.sifa.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evritec.sifa.BaseFragment;
import com.evritec.sifa.BasePresenter;
import com.evritec.sifa.R;
import com.evritec.sifa.activity.FriendDetailsActivity;
import com.evritec.sifa.activity.LoginActivity;
import com.evritec.sifa.activity.MyFriendActivity;
import com.evritec.sifa.activity.MySettingsActivity;
import com.evritec.sifa.beans.UserFriend;
import com.evritec.sifa.components.MyTextPreference;
import com.evritec.sifa.components.RoundImageView;
import com.evritec.sifa.model.imp.UserFriendModel;
import com.evritec.sifa.presenter.UserInfoPresenter;
import com.evritec.sifa.view.IUserInfoView;
import com.evritec.sifa.volley.ImageResponse;

public class UserInfoFragment extends BaseFragment implements IUserInfoView,View.OnClickListener {

    /**
     * Created in onCreate, before any view exists; every profile value shown on this screen is
     * read from it.
     */
    private UserInfoPresenter userInfoPresenter = null;

    /**
     * Inflated once and reused, so the widget fields below stay bound to the same views for the
     * life of the fragment.
     */
    private View rootView;
    private TextView toolbarTitle;

    private RelativeLayout userInfoContainer;        //用户信息容器
    private RoundImageView userLogo;    //用户logo
    private TextView userNickName;
    private TextView userAccount;

    private MyTextPreference myFriend;  //我的好友
    private MyTextPreference myGolds;   //我的金币
    private MyTextPreference myHall;    //我的大厅
    private MyTextPreference inviteFriends; //邀请好友
    private MyTextPreference feedBackMessage;   //意见反馈
    private MyTextPreference clearCache;        //清空缓存
    private MyTextPreference mySettings;    //我的设置


    @Override
    public BasePresenter getBasePresenter() {
        return userInfoPresenter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userInfoPresenter = new UserInfoPresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The first call inflates the layout and wires click listeners; later calls reuse the same
        // view tree and keep its current contents.
        if (rootView == null){
            View view = inflater.inflate(R.layout.fragment_user_info, container, false);
            toolbarTitle = (TextView) view.findViewById(R.id.toolbar_title);

            userInfoContainer = (RelativeLayout) view.findViewById(R.id.user_info_container);
            userLogo = (RoundImageView) view.findViewById(R.id.user_logo);        //用户logo
            userNickName = (TextView) view.findViewById(R.id.user_nickname);      //用户昵称
            userAccount = (TextView) view.findViewById(R.id.user_account);      //用户账号

            myFriend = (MyTextPreference) view.findViewById(R.id.my_friend);        //我的好友
            myGolds = (MyTextPreference) view.findViewById(R.id.my_golds);          //我的金币
            myHall = (MyTextPreference) view.findViewById(R.id.my_hall);            //我的大厅
            inviteFriends = (MyTextPreference) view.findViewById(R.id.invite_friends);  //邀请好友
            feedBackMessage = (MyTextPreference) view.findViewById(R.id.feedback_message);  //意见反馈
            clearCache = (MyTextPreference) view.findViewById(R.id.clear_cache);        //清空缓存
            mySettings = (MyTextPreference) view.findViewById(R.id.my_settings);        //我的设置

            userInfoContainer.setOnClickListener(this);
            myFriend.setOnClickListener(this);
            myGolds.setOnClickListener(this);
            myHall.setOnClickListener(this);
            inviteFriends.setOnClickListener(this);
            feedBackMessage.setOnClickListener(this);
            clearCache.setOnClickListener(this);
            mySettings.setOnClickListener(this);

            rootView = view;
        }else{
            // A view can have only one parent, so the cached root is removed from its old
            // container before it is returned again.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent!=null){
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The toolbar title is set once here, because the root view, and so the title, is reused.
        toolbarTitle.setText(R.string.tag_me);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so logging in or out elsewhere is shown as soon as the tab is
        // visible again.
        initUserInfo();
    }

    public void initUserInfo() {
        // Signed-out state: default avatar, friend count 0, a not-logged-in label in place of the
        // nickname, and the account line hidden.
        if (!userInfoPresenter.isUserLogin()) {
            setUserLogoDefault();
            myFriend.setValue(String.valueOf(0));
            userNickName.setText(R.string.user_login_no);
            userAccount.setVisibility(View.GONE);
        }else{
            userNickName.setText(userInfoPresenter.getUserNickName());
            userAccount.setVisibility(View.VISIBLE);
            userAccount.setText(String.format(getString(R.string.code_format), userInfoPresenter.getUserCode()));
            // The friend count comes from a local UserFriendModel built on the activity, not from
            // the presenter.
            myFriend.setValue(String.valueOf(new UserFriendModel(getActivity()).getUserFriendCount()));
            String iconUrl = userInfoPresenter.getUserLogo();
            if (iconUrl != null && iconUrl.length()>0) {
                //判断是否有缓存
                if (!userInfoPresenter.isUserLogoCache()){
                    // The default image is shown only when no cached logo exists, so a cached
                    // avatar is not replaced by the placeholder while the download runs.
                    setUserLogoDefault();
                }
                userInfoPresenter.downLoadUserLogo(new ImageResponse(getMyApplication(),iconUrl){
                    @Override
                    public void onResponse(Bitmap bitmap) {
                        super.onResponse(bitmap);
                        // A null bitmap leaves whatever image is already showing.
                        if (bitmap!=null) {
                            userLogo.setImageBitmap(bitmap);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // A failed download always falls back to the default image, even if a
                        // cached avatar was shown.
                        setUserLogoDefault();
                    }
                });
            }else{
                setUserLogoDefault();
            }
        }
    }

    private void setUserLogoDefault(){
        userLogo.setImageResource(R.drawable.default_image);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.user_info_container:
                // The presenter decides what a tap on the profile header does, and answers through
                // toLoginActiviy or toFriendDetailsActivity.
                userInfoPresenter.onUserClick();
                break;
            case R.id.my_friend:
                Intent intent = new Intent();
                intent.setClass(getActivity(), MyFriendActivity.class);
                startActivity(intent);
                break;
            case R.id.my_settings:
                Intent intent1 = new Intent();
                intent1.setClass(getActivity(), MySettingsActivity.class);
                startActivity(intent1);
                break;
        }
    }

    @Override
    public void toLoginActiviy() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), LoginActivity.class);
        startActivity(intent);
    }

    @Override
    public void toFriendDetailsActivity() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), FriendDetailsActivity.class);
        // Builds a UserFriend from the signed-in user's own profile, so the friend-details screen
        // shows the current user.
        UserFriend userFriend = new UserFriend();
        userFriend.setUserId(userInfoPresenter.getUserId());
        userFriend.setUserSex(userInfoPresenter.getUserSex());
        userFriend.setUserLogo(userInfoPresenter.getUserLogo());
        userFriend.setUserNickName(userInfoPresenter.getUserNickName());
        userFriend.setUserSign(userInfoPresenter.getUserSign());
        intent.putExtra("userFriend",userFriend);
        startActivity(intent);
    }
}
