/*
 * Private-message tab. On each resume it checks login state through its presenter. A logged-in
 * user on a network with a non-empty RongCloud token gets a conversation-list child fragment, and
 * a logged-out user gets a placeholder. Register and login taps are passed to the hosting activity
 * through MyCallBack. The send-message button opens friend selection for a chat.
 */
package com.evritec.sifa.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evritec.sifa.BaseFragment;
import com.evritec.sifa.BasePresenter;
import com.evritec.sifa.BaseView;
import com.evritec.sifa.R;
import com.evritec.sifa.activity.SelectFriendActivity;
import com.evritec.sifa.presenter.LetterPresenter;
import com.evritec.sifa.utils.NetUtil;

import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imlib.model.Conversation;

public class LetterFragment extends BaseFragment implements View.OnClickListener,BaseView {

    private LetterPresenter letterPresenter;

    private ConversationListFragment conversationListFragment;

    private RelativeLayout noDataLayout;
    private ImageView tipsNoLoginLogoShow;
    private TextView tipsNoLoginTextOne;
    private TextView tipsNoLoginTextTwo;
    private TextView noDataRegister;
    private TextView noDataLogin;
    private LinearLayout sendMessageContainer;
    private TextView sendMessage;

    /**
     * Set from the hosting activity in onAttach and used only for the register and login buttons.
     */
    private MyCallBack mCallBack;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement MyCallBack; any other activity makes this cast throw
        // ClassCastException.
        mCallBack = (MyCallBack) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        letterPresenter = new LetterPresenter(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_letter, container, false);
        noDataLayout = (RelativeLayout)rootView.findViewById(R.id.no_data_layout);
        tipsNoLoginLogoShow = (ImageView)rootView.findViewById(R.id.login_out_logo_show);
        tipsNoLoginTextOne = (TextView)rootView.findViewById(R.id.tips_no_login_text_one);
        tipsNoLoginTextTwo = (TextView)rootView.findViewById(R.id.tips_no_login_text_two);
        noDataRegister = (TextView)rootView.findViewById(R.id.no_data_register);
        noDataLogin = (TextView)rootView.findViewById(R.id.no_data_login);
        sendMessageContainer = (LinearLayout)rootView.findViewById(R.id.send_message_container);
        sendMessage = (TextView)rootView.findViewById(R.id.send_message);

        sendMessageContainer.setOnClickListener(this);
        noDataRegister.setOnClickListener(this);
        noDataLogin.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Runs on every onResume, so the screen follows login changes made in other activities. When
     * the user is logged in but offline or has no token, the placeholder is hidden and no
     * conversation list is added.
     */
    private void initView(){
        if(letterPresenter.isUserLogin()){
            noDataLayout.setVisibility(View.GONE);
            if(NetUtil.isNetworkConnected(getMyApplication())){
                // A null or empty token both skip setup; getRongyunToken is called twice.
                if(letterPresenter.getRongyunToken() != null && letterPresenter.getRongyunToken().length() > 0){
                    initRongIM();
                    enterFragment();
                }
            }
        }else{
            noDataLayout.setVisibility(View.VISIBLE);
            tipsNoLoginTextTwo.setVisibility(View.GONE);
            tipsNoLoginLogoShow.setImageResource(R.mipmap.ic_tips_no_login_letter);
            // The logged-out placeholder uses a letter-specific icon and text and hides the second
            // tip line.
            tipsNoLoginTextOne.setText(getResources().getString(R.string.tips_no_login_letter));
        }
    }

    private void initRongIM(){
        conversationListFragment = new ConversationListFragment();
        // replace rather than add, so repeated resumes swap in a new list instead of stacking
        // lists in the container. commitAllowingStateLoss lets the commit run even after state has
        // been saved.
        getChildFragmentManager().beginTransaction().replace(R.id.conversationList_container, conversationListFragment).commitAllowingStateLoss();
    }

    private void enterFragment(){
        Uri uri = Uri.parse("rong://" + getMyApplication().getApplicationInfo().packageName).buildUpon()
                .appendPath("conversationlist")
                .appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "false") //设置私聊会话是否聚合显示
                .appendQueryParameter(Conversation.ConversationType.GROUP.getName(), "true")//群组
                .appendQueryParameter(Conversation.ConversationType.DISCUSSION.getName(), "false")//讨论组
                .appendQueryParameter(Conversation.ConversationType.SYSTEM.getName(), "false")//系统
                .build();
        // setUri runs only if initRongIM has created the list.
        if(conversationListFragment != null) {
            conversationListFragment.setUri(uri);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.send_message_container:
                Intent intent = new Intent();
                intent.setClass(getActivity(), SelectFriendActivity.class);
                // The "chat" action tells SelectFriendActivity why it was opened.
                intent.putExtra("action", "chat");
                startActivity(intent);
                break;
            case R.id.no_data_register:
                if(mCallBack != null){
                    mCallBack.toRegisterActivity();
                }
                break;
            case R.id.no_data_login:
                if(mCallBack != null){
                    mCallBack.toLoginActivity();
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        initView();
    }

    @Override
    public BasePresenter getBasePresenter() {
        return null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The child list is removed only while the user is logged in, the same state in which
        // initView adds it.
        if (letterPresenter.isUserLogin()){
            if(conversationListFragment != null){
                getChildFragmentManager().beginTransaction().remove(conversationListFragment).commitAllowingStateLoss();
            }
        }

    }

    /**
     * Implemented by the hosting activity to open the register or login screens.
     */
    public interface MyCallBack{
        public void toRegisterActivity();
        public void toLoginActivity();
    }

}
