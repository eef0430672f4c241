/*
 * Shows the signed-in user's settings screen: the phone row and the WeChat row get their text from
 * MySettingsPresenter, and that text is refreshed on every resume. Taps on the rows are sent
 * through onClick by view id. They open the shared verification screen (for phone or password),
 * the about screen, log the user out, or start WeChat binding through WxLoginPresenter. The
 * presenter is created before super.onCreate, and the IWXAPI object must be registered in
 * initWXLoginApi before binding can use it through getApi.
 */
package com.evritec.sifa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.evritec.sifa.BaseActivity;
import com.evritec.sifa.BasePresenter;
import com.evritec.sifa.R;
import com.evritec.sifa.components.MyTextPreference;
import com.evritec.sifa.presenter.MySettingsPresenter;
import com.evritec.sifa.presenter.WxLoginPresenter;
import com.evritec.sifa.utils.ToastUtil;
import com.evritec.sifa.view.IMySettingsView;
import com.evritec.sifa.view.IWxLoginView;
import com.evritec.user.api.protobuf.member.MemberProPuf;

/**
 * 我的  设置界面
 */
public class MySettingsActivity extends BaseActivity implements View.OnClickListener, IMySettingsView,IWxLoginView {

    /**
     * Supplies the phone number, the WeChat binding state and the login state, and performs
     * logout; getBasePresenter hands this same instance to the base class.
     */
    private MySettingsPresenter mySettingsPresenter = null;

    private Toolbar toolbar;
    private TextView mToolbarTitle;
    //微信登陆对象
    private IWXAPI api;

    /**
     * Built with this activity as its view, so it can reach the registered IWXAPI through getApi.
     */
    private WxLoginPresenter mWxLoginPresenter;

    private MyTextPreference userPhone;//手机
    private MyTextPreference wxAccount;
    private MyTextPreference updatePwd;
    private MyTextPreference userNotification;
    private MyTextPreference userAbout;

    private TextView mUserLogout;//注销登录

    protected void onCreate(Bundle savedInstanceState) {
        // Created before super.onCreate, so getBasePresenter already returns a non-null presenter
        // while the base class is creating the activity.
        mySettingsPresenter = new MySettingsPresenter(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        initToolBar();
        initWXLoginApi();
        mUserLogout = (TextView)findViewById(R.id.user_logout);

        userPhone = (MyTextPreference)findViewById(R.id.userPhone);
        wxAccount = (MyTextPreference)findViewById(R.id.wxAccount);
        updatePwd = (MyTextPreference)findViewById(R.id.updatePwd);
        userNotification = (MyTextPreference)findViewById(R.id.userNotification);
        userAbout = (MyTextPreference)findViewById(R.id.userAbout);

        // Every row shares this activity as listener, so the action taken depends only on the view
        // id checked in onClick.
        userPhone.setOnClickListener(this);
        wxAccount.setOnClickListener(this);
        updatePwd.setOnClickListener(this);
        userNotification.setOnClickListener(this);
        userAbout.setOnClickListener(this);
        mUserLogout.setOnClickListener(this);
    }

    private void initToolBar(){
        //toolbar  removed：标题居中时，去掉该属性
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The built-in title is blanked so that only the separate centred TextView shows the
        // screen title.
        toolbar.setTitle("");
        //居中
        mToolbarTitle = (TextView)findViewById(R.id.toolbar_title);
        mToolbarTitle.setText(R.string.title_settings);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(getNavigationOnClickListener());
        toolbar.setNavigationIcon(R.drawable.ic_back);
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Running this on each resume, not only in onCreate, lets the rows show changes made in
        // screens opened from here, such as a phone number updated through verification.
        initViews();
    }

    private void initViews(){
        String phone = mySettingsPresenter.getUserPhone();
        //填值
        if (phone != null && phone.length() > 0) {
            userPhone.setValue(phone);
        } else {
            userPhone.setValue(getString(R.string.settings_phone_add));
        }

        String wx = mySettingsPresenter.getUserWxAccount();
        if (wx != null && wx.length() > 0) {//微信
            // Only the exact name of R_YES counts as bound and shows the "remove" label; any other
            // string, or null, falls back to the "add" label.
            if(wx.equals(MemberProPuf.IsRegisted.R_YES.name())){
                wxAccount.setValue(getString(R.string.settings_weixin_remove));
            } else {
                wxAccount.setValue(getString(R.string.settings_phone_add));
            }
        } else {//微信
            wxAccount.setValue(getString(R.string.settings_phone_add));
        }
    }

    //初始化微信授权登陆
    private void initWXLoginApi() {
        mWxLoginPresenter = new WxLoginPresenter(this);
        //微信绑定设置
        api = WXAPIFactory.createWXAPI(this.getMyApplication(), "YOUR_WX_APP_ID", false);
        api.registerApp("YOUR_WX_APP_ID");
    }

    @Override
    protected boolean checkUserLogin() {
        // Answers true to the base class's login check hook; the stock add screen answers false.
        return true;
    }

    @Override
    public BasePresenter getBasePresenter() {
        return mySettingsPresenter;
    }

    @Override
    public void onClick(View view){
        userPhone = (MyTextPreference)findViewById(R.id.userPhone);
        wxAccount = (MyTextPreference)findViewById(R.id.wxAccount);
        updatePwd = (MyTextPreference)findViewById(R.id.updatePwd);
        userNotification = (MyTextPreference)findViewById(R.id.userNotification);
        userAbout = (MyTextPreference)findViewById(R.id.userAbout);
        Intent intent;
        switch(view.getId()){
            case R.id.user_logout://注销
                // After logout the app returns to MainActivity; this activity is not finished
                // here.
                mySettingsPresenter.logout();
                intent = new Intent();
                intent.setClass(MySettingsActivity.this, MainActivity.class);
                startActivity(intent);
                break;
            case R.id.userPhone://手机
                intent = new Intent();
                intent.setClass(this, SafetyVerificationFirstStepActivity.class);
                // The same verification screen handles both phone and password changes, and the
                // UpdateType extra (a CheckType name) tells it which one to run.
                intent.putExtra("UpdateType", MemberProPuf.CheckType.CHECK_PHONE.name());
                startActivity(intent);
                break;
            case R.id.wxAccount:
                //微信认证
                if(MemberProPuf.IsRegisted.R_YES.name().equals(mySettingsPresenter.getUserWxAccount())){
                    //已绑定 toast 提示用户
                    ToastUtil.showShortToCenter(getApplicationContext(),getResources().getString(R.string.settings_weixin_hint));
                } else {//跳转微信平台登陆

                    // Binding starts only for a logged-in user; otherwise the tap does nothing.
                    // The application's IsBang flag is set to true before loginByWeChat runs.
                    if(mySettingsPresenter.isUserLogin()){
                        this.getMyApplication().setIsBang(true);
                        mWxLoginPresenter.loginByWeChat();
                    }
                }
                break;
            case R.id.updatePwd://修改密码
                intent = new Intent();
                intent.setClass(this, SafetyVerificationFirstStepActivity.class);
                intent.putExtra("UpdateType",MemberProPuf.CheckType.CHECK_PASSWORD.name());
                startActivity(intent);
                break;
            case R.id.userAbout://关于
                intent = new Intent();
                intent.setClass(this, AboutActivity.class);
                startActivity(intent);

                break;
            default:
                break;
        }
    }

    @Override
    public IWXAPI getApi() {
        // Returns the registered API object that WeChat binding uses; it is null until onCreate
        // has called initWXLoginApi.
        return api;
    }
}
