/*
 * Password reset page: the user enters a phone number, asks for an SMS code, then submits the code
 * and a new password through ForgetPasswordPresenter, which answers through the
 * IForgetPasswordView callbacks. The countdown starts only when a code is requested for a phone
 * that passes the check. A static MyHandler lowers the shared second field once a second. Each
 * button is locked by removing its listener while a request or the countdown runs, and is unlocked
 * again by resetSendSMS and the result callbacks.
 */
package com.evritec.sifa.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evritec.sifa.BaseActivity;
import com.evritec.sifa.BasePresenter;
import com.evritec.sifa.presenter.ForgetPasswordPresenter;
import com.evritec.sifa.utils.DialogUtils;
import com.evritec.sifa.utils.ToastUtil;
import com.evritec.sifa.view.IForgetPasswordView;

import io.rong.imkit.R;

public class ForgetPasswordActivity extends BaseActivity implements
        View.OnClickListener, IForgetPasswordView {

    /** 发送验证码等待时间 */
    private int second = 60;
    private EditText userPhone;
    private EditText userPwd;
    private EditText smsCode;

    private TextView sendSMS;
    private TextView complete;
    private Dialog progressBarDialog;
    private Toolbar toolbar;
    private TextView mToolbarTitle;
    /** 添加的Presenter */
    private ForgetPasswordPresenter mForgetPasswordPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        mForgetPasswordPresenter = new ForgetPasswordPresenter(this);
        initView();
        initToolBar();
    }

    /**
     * 初始化Toolbar
     */
    private void initToolBar() {
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitle("");
        mToolbarTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        mToolbarTitle.setText(R.string.title_forget_password);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(getNavigationOnClickListener());
        toolbar.setNavigationIcon(R.mipmap.ic_nav_back);
    }

    /**
     * 初始化页面
     */
    private void initView() {
        userPhone = (EditText) findViewById(R.id.user_phone);
        smsCode = (EditText) findViewById(R.id.sms_code);
        userPwd = (EditText) findViewById(R.id.user_pwd);
        sendSMS = (TextView) findViewById(R.id.send_sms_code);
        complete = (TextView) findViewById(R.id.forget);
        // Relabels the layout for this page: the password field asks for the new password and the
        // button gets the submit text.
        userPwd.setHint(getResources().getString(R.string.hint_new_password));
        complete.setText(getResources().getString(
                R.string.forget_password_submit));
        progressBarDialog = DialogUtils.createLoadingDialog(this);
        sendSMS.setOnClickListener(this);
        complete.setOnClickListener(this);
    }

    /**
     * Empty: this page does nothing for this callback, and the same holds for setPhoneExists and
     * checkSMSCodeFail.
     */
    @Override
    public void setValidPhone(String phone) {
    }

    @Override
    public void finishActivity() {
        finish();
    }

    @Override
    public void setPhoneExists() {
    }

    @Override
    public void checkSMSCodeFail() {
    }

    @Override
    public void sendSMSError() {
        // 获取验证码失败
        ToastUtil.showLongToCenter(getMyApplication(),
                getString(R.string.get_sms_code_fail));
        // Stops the countdown and unlocks both buttons so the user can try again.
        resetSendSMS();
        complete.setOnClickListener(this);
        complete.setSelected(false);
    }

    @Override
    public void updatePasswordFail() {
        // 修改密码失败提示
        ToastUtil.showLongToCenter(getMyApplication(),
                getString(R.string.update_password_fail));
        resetSendSMS();
        complete.setOnClickListener(this);
        complete.setSelected(false);
    }

    @Override
    public void updatePasswordSucccess() {
        // 修改密码成功提示
        ToastUtil.showLongToCenter(getMyApplication(),
                getString(R.string.update_password_success));
        // Success resets the buttons exactly as failure does and leaves the page open.
        resetSendSMS();
        complete.setOnClickListener(this);
        complete.setSelected(false);
    }

    @Override
    public void hideProgressBarDialog() {
        // Checking isShowing means repeated calls never show or dismiss the dialog twice.
        if (progressBarDialog != null && progressBarDialog.isShowing()) {
            progressBarDialog.dismiss();
        }
    }

    public void showProgressBarDialog() {
        if (progressBarDialog != null && !progressBarDialog.isShowing()) {
            progressBarDialog.show();
        }
    }

    /**
     * 验证手机号
     */
    private boolean checkUserPhone() {
        boolean result = false;
        // Accepts exactly 11 digits starting with 1: a 1 followed by ten digits passes, while ten
        // digits or a leading 2 fail. Failure only shows a toast and sets no error on the field.
        if (!userPhone.getText().toString().matches("^[1][0-9]{2}[0-9]{8}$")) {
            ToastUtil.showLongToCenter(getMyApplication(),
                    getString(R.string.phone_number_error));
        } else {
            userPhone.setError(null, null);
            result = true;
        }
        return result;
    }

    /**
     * 验证短信验证码
     */
    private boolean checkSMSCode() {
        boolean result = false;
        // Exactly four digits, so "0123" passes and "12a4" fails; failure shows a toast.
        if (smsCode.getText().length() != 4
                || !smsCode.getText().toString().matches("^[0-9]{4}$")) {
            ToastUtil.showLongToCenter(getMyApplication(),
                    getString(R.string.sms_code_format_error));
        } else {
            smsCode.setError(null, null);
            result = true;
        }
        return result;
    }

    /**
     * 验证密码
     */
    private boolean checkPwd() {
        boolean result = false;
        // Accepts 6 to 15 characters inclusive, so 5 characters fail and 15 pass.
        if (userPwd.getText().length() < 6 || userPwd.getText().length() > 15) {
            ToastUtil.showLongToCenter(getMyApplication(),
                    getString(R.string.password_length_error));
        } else {
            userPwd.setError(null, null);
            result = true;
        }
        return result;

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.send_sms_code:
            // The code request and the countdown start only for a phone that passes the check; the
            // button stays locked until resetSendSMS.
            if (checkUserPhone()) {
                mForgetPasswordPresenter.getVerifyCode(userPhone.getText()
                        .toString());
                mHandler.sendEmptyMessage(1);
                sendSMS.setOnClickListener(null);
                sendSMS.setSelected(true);
            }
            break;
        case R.id.forget:
            // The checks run in the order phone, code, password and stop at the first failure. The
            // submit button stays locked until one of the result callbacks unlocks it.
            if (checkUserPhone() && checkSMSCode() && checkPwd()) {
                // 修改密码请求
                mForgetPasswordPresenter.getUpdataUserPasswordRequest(userPhone
                        .getText().toString(), smsCode.getText().toString(),
                        userPwd.getText().toString());
                showProgressBarDialog();
                complete.setOnClickListener(null);
                complete.setSelected(true);
            }
            break;
        default:
            break;
        }
    }

    @Override
    protected boolean checkUserLogin() {

        return false;
    }

    @Override
    public BasePresenter getBasePresenter() {
        return mForgetPasswordPresenter;
    }

    private static class MyHandler extends
            com.evritec.sifa.BaseActivity.BaseHandler {
        public MyHandler(ForgetPasswordActivity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ForgetPasswordActivity theActivity = (ForgetPasswordActivity) mActivity
                    .get();
            // Dropping queued ticks with the same what keeps only one countdown running. A null
            // activity drops the tick, and the label shows just the remaining seconds, such as
            // "59".
            removeMessages(msg.what);
            switch (msg.what) {
            case 1:
                if (theActivity != null) {
                    --theActivity.second;
                    if (theActivity.second > 0) {
                        theActivity.sendSMS.setTextAppearance(theActivity,
                                R.style.sms_button_counting_style);
                        theActivity.sendSMS.setText(theActivity.second + "");
                        sendEmptyMessageDelayed(msg.what, 1000);
                    } else {
                        theActivity.resetSendSMS();
                    }
                }
                break;
            default:
                super.handleMessage(msg);
                break;
            }
        }
    }

    private void resetSendSMS() {
        // Returns the resend button to idle: 60 seconds, no pending ticks, normal text and style,
        // clickable and unselected.
        second = 60;
        mHandler.removeMessages(1);
        sendSMS.setText(getResources()
                .getString(R.string.get_sms_code));
        sendSMS.setTextAppearance(ForgetPasswordActivity.this,
                R.style.sms_button_normal_style);
        sendSMS.setOnClickListener(this);
        sendSMS.setSelected(false);
    }

    /**
     * Created with the other fields when the activity object is constructed, so it exists before
     * any click can send a tick.
     */
    private MyHandler mHandler = new MyHandler(this);
}
