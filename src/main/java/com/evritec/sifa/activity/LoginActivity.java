/*
 * Signs a user in, either with a phone number and password or through the WeChat SDK. onCreate
 * builds the views, both presenters and the IWXAPI handle, and routes every button click into
 * onClick. The password path checks the phone number and then the password on the device. It then
 * hands both to UserLoginPresenter, locks the login button and shows the loading dialog. The
 * presenters steer what follows through the view callbacks below: the error toast, navigation, TCP
 * service start, hiding the dialog and finishing. Validation failures and showUserPwdError unlock
 * the button again.
 */
package com.evritec.sifa.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evritec.sifa.BaseActivity;
import com.evritec.sifa.BasePresenter;
import com.evritec.sifa.R;
import com.evritec.sifa.presenter.UserLoginPresenter;
import com.evritec.sifa.presenter.WxLoginPresenter;
import com.evritec.sifa.tcp.TcpService;
import com.evritec.sifa.utils.DialogUtils;
import com.evritec.sifa.utils.ToastUtil;
import com.evritec.sifa.view.IUserLoginView;
import com.evritec.sifa.view.IWxLoginView;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class LoginActivity extends BaseActivity implements View.OnClickListener, IUserLoginView, IWxLoginView {

    private EditText mUserPhone;
    private EditText mUserPwd;
    private TextView mUserLogin;
    private TextView mUserRegister;
    private TextView mUserForgetpwd;

    private TextView mToolbarTitle;

    /**
     * Created once in onCreate; the show and hide methods below check isShowing, so repeated calls
     * never stack or double-dismiss it.
     */
    private Dialog progressBarDialog;

    private UserLoginPresenter userPresenter;

    private WxLoginPresenter mWxLoginPresenter;

    /**
     * Built in onCreate and returned by getApi, through which the WeChat presenter reaches the
     * SDK.
     */
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Created before the views are looked up, so getBasePresenter already returns a presenter
        // during onCreate.
        userPresenter = new UserLoginPresenter(this);
        initToolBar();
        mUserPhone = (EditText) findViewById(R.id.user_phone);
        mUserPwd = (EditText) findViewById(R.id.user_pwd);
        mUserLogin = (TextView) findViewById(R.id.user_login);
        mUserRegister = (TextView) findViewById(R.id.user_register);
        mUserForgetpwd = (TextView) findViewById(R.id.user_forgetpwd);
        progressBarDialog = DialogUtils.createLoadingDialog(this);
        mUserLogin.setOnClickListener(this);
        mUserRegister.setOnClickListener(this);
        mUserForgetpwd.setOnClickListener(this);
        mWxLoginPresenter = new WxLoginPresenter(this);
        // Created against the application context rather than this activity, with the SDK's
        // signature check turned off.
        api = WXAPIFactory.createWXAPI(getMyApplication(), "WX_APP_ID_PLACEHOLDER", false);
        findViewById(R.id.user_wx_login).setOnClickListener(this);
        changeTextWhithChangeButtonColor();

    }

    /**
     * Only the phone field is watched, and only the login button's text colour changes; the button
     * stays clickable either way.
     */
    private void changeTextWhithChangeButtonColor() {
        mUserPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // TextUtils.isEmpty is true for null or zero length, so clearing the field returns
                // the button to the grey colour.
                if (TextUtils.isEmpty(s)) {
                    mUserLogin.setTextColor(getResources().getColor(R.color.whiteGray));
                } else {
                    mUserLogin.setTextColor(getResources().getColor(R.color.orange));
                }
            }
        });
    }

    /**
     * 初始化ToolBar
     */
    private void initToolBar() {
        mToolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        mToolbarTitle.setText(R.string.login);
    }

    /**
     * Answers false for this screen, the same as MainActivity.
     */
    @Override
    protected boolean checkUserLogin() {
        return false;
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first, and the presenter's logout is called afterwards.
        super.onBackPressed();
        userPresenter.logout();
    }

    @Override
    public BasePresenter getBasePresenter() {
        return userPresenter;
    }

    /**
     * The presenter's failure callback; it restores the listener removed in onClick so the user
     * can submit again.
     */
    @Override
    public void showUserPwdError() {
        ToastUtil.showLongToCenter(getMyApplication(), getString(R.string.pwd_error));
        mUserLogin.setSelected(false);
        mUserLogin.setOnClickListener(this);
    }

    @Override
    public void finishActivity() {
        finish();
    }

    @Override
    public void toSetPhoneActivity() {
        Intent intent = new Intent();
        intent.setClass(this, SetPhoneActivity.class);
        startActivity(intent);
    }

    @Override
    public void toMainActivity() {
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        startActivity(intent);
    }

    @Override
    public void hideProgressBarDialog() {
        if (progressBarDialog != null && progressBarDialog.isShowing()) {
            progressBarDialog.dismiss();
        }
    }


    /**
     * Only shows when not already showing, so a second tap cannot open a second dialog.
     */
    public void showProgressBarDialog() {
        if (progressBarDialog != null && !progressBarDialog.isShowing()) {
            progressBarDialog.show();
        }
    }

    @Override
    public void startTcpSever() {
        Intent intent = new Intent();
        intent.setClass(this, TcpService.class);
        // TcpService reads the "actionCode" extra; MainActivity passes 2 with a stock list through
        // the inherited startSubscribeTcpServer instead.
        intent.putExtra("actionCode", 1);
        startService(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_login:
                // Short-circuit order: the password is checked only when the phone passes, so at
                // most one format toast appears per tap.
                if (checkUserPhone() && checkPwd()) {
                    userPresenter.login(mUserPhone.getText().toString(), mUserPwd.getText().toString());
                    // Marking the button selected and dropping its listener blocks repeat
                    // submissions while the request is pending.
                    mUserLogin.setSelected(true);
                    mUserLogin.setOnClickListener(null);
                    showProgressBarDialog();
                }
                break;
            case R.id.user_register:
                Intent intent = new Intent();
                intent.setClass(this, RegisterActivity.class);
                startActivity(intent);
                break;
            case R.id.user_forgetpwd:
                Intent intent1 = new Intent();
                intent1.setClass(this, ForgetPasswordActivity.class);
                startActivity(intent1);
                break;
            case R.id.user_wx_login:
                // isBang false: WXEntryActivity registers or logs in the WeChat user.
                getMyApplication().setIsBang(false);
                mWxLoginPresenter.loginByWeChat();
                break;
        }
    }

    @Override
    public IWXAPI getApi() {
        return api;
    }

    /**
     * On failure this also resets the button state and listener, leaving the button usable
     * whatever state it was in.
     */
    private boolean checkUserPhone() {
        boolean isSuc = false;
        // Requires exactly 11 digits with a leading 1: "13812345678" passes, while "2381234567"
        // (wrong first digit, 10 digits) and "1381234567a" fail.
        if (!mUserPhone.getText().toString().matches("^[1][0-9]{2}[0-9]{8}$")) {
            mUserLogin.setSelected(false);
            mUserLogin.setOnClickListener(this);
            ToastUtil.showLongToCenter(getApplication(), getString(R.string.phone_format_error));
        } else {
            isSuc = true;
            mUserPhone.setError(null, null);
        }
        return isSuc;
    }

    private boolean checkPwd() {
        boolean isSuc = false;
        // Bounds are inclusive and count characters: "abc12" (5) fails, "abc123" (6) passes, and
        // 15 characters pass while 16 fail.
        if (mUserPwd.getText().length() >= 6 && mUserPwd.getText().length() <= 15) {
            isSuc = true;
            mUserPwd.setError(null, null);
        } else {
            mUserLogin.setSelected(false);
            mUserLogin.setOnClickListener(this);
            ToastUtil.showLongToCenter(getApplication(), getString(R.string.pwd_format_error));
        }
        return isSuc;
    }

}
