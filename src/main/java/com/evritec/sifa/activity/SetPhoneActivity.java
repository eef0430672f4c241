/*
 * Lets the user replace their phone number: they type a new number, request an SMS code, then
 * submit number, code and password to SetPhonePresenter, which answers through the ISetPhoneView
 * callbacks. A countdown run by a Handler locks the send-code button for about a minute. The
 * confirm button stays locked after a submission until a failure callback reopens it. Leaving by
 * the toolbar arrow or the back key also asks the presenter to log out.
 */
package com.evritec.sifa.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evritec.sifa.BaseActivity;
import com.evritec.sifa.BasePresenter;
import com.evritec.sifa.R;
import com.evritec.sifa.presenter.SetPhonePresenter;
import com.evritec.sifa.utils.DialogUtils;
import com.evritec.sifa.utils.ToastUtil;
import com.evritec.sifa.view.ISetPhoneView;

/**
 * 修改电话号码界面
 */

public class SetPhoneActivity extends BaseActivity implements View.OnClickListener, ISetPhoneView {
    private SetPhonePresenter setPhonePresenter;
    private EditText userPhone;
    private EditText smsCode;
    private EditText userPwd;
    private TextView sendSMS;
    private TextView mBang;
    /**
     * Seconds left in the send-code countdown; resetSendSMS sets it back to 60, and each tick
     * decrements it before display, so the first label shown is 59.
     */
    private int second = 60;
    private Toolbar toolbar;
    private TextView mToolbarTitle;
    /**
     * Drives the countdown ticks; it is a static nested class that reaches the activity through
     * BaseHandler's mActivity reference, read with get().
     */
    private MyHandler mHandler = new MyHandler(this);
    private Dialog progressBarDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Created before super.onCreate so getBasePresenter already returns it while the base
        // class runs its own onCreate.
        setPhonePresenter = new SetPhonePresenter(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_phone);
        initToolBar();
        initView();
        mBang.setOnClickListener(this);
        sendSMS.setOnClickListener(this);
    }

    private void initToolBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        mToolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        mToolbarTitle.setText(R.string.title_set_phone);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(getNavigationOnClickListener());
        toolbar.setNavigationIcon(R.mipmap.ic_left_back_navigation);
    }

    private void initView() {
        userPhone = (EditText) findViewById(R.id.set_phone_et);
        smsCode = (EditText) findViewById(R.id.yanzhengma_et);
        userPwd = (EditText) findViewById(R.id.login_user_pwd_et);
        sendSMS = (TextView) findViewById(R.id.send_sms_tv);
        mBang = (TextView) findViewById(R.id.confirm_bangding);
        // The loading dialog is built once here and reused by showProgressBarDialog and
        // hideProgressBarDialog.
        progressBarDialog = DialogUtils.createLoadingDialog(this);
        userPwd.setHint(getResources().getString(R.string.set_pwd_hint));
        // Plain text input type without a password variation, so the typed password is shown
        // rather than masked.
        userPwd.setInputType(InputType.TYPE_CLASS_TEXT);
        mBang.setText(getResources().getString(R.string.confirm_two));
    }

    @Override
    protected View.OnClickListener getNavigationOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar arrow logs out and then closes; onBackPressed does the same two
                // steps in the opposite order.
                setPhonePresenter.logout();
                finish();
            }
        };
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setPhonePresenter.logout();
    }

    @Override
    protected boolean checkUserLogin() {
        return true;
    }

    @Override
    public BasePresenter getBasePresenter() {
        return this.setPhonePresenter;
    }

    @Override
    public void hideProgressBarDialog() {
        // The null and isShowing checks make repeated calls do nothing.
        if (progressBarDialog != null && progressBarDialog.isShowing()) {
            progressBarDialog.dismiss();
        }
    }

    public void showProgressBarDialog() {
        if (progressBarDialog != null && !progressBarDialog.isShowing()) {
            progressBarDialog.show();
        }
    }

    @Override
    public void toMainActivity() {
        Intent intent = new Intent();
        intent.setClass(SetPhoneActivity.this, MainActivity.class);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm_bangding:
                // The && chain stops at the first failing check, so only the first invalid field
                // gets an error icon on each tap.
                if (checkUserPhone() && checkSMSCode() && checkPassword()) {
                    setPhonePresenter.getUpdateUserPhone(userPhone.getText().toString(), smsCode.getText().toString(), userPwd.getText().toString());
                    // Detaching the listener and marking the button selected blocks a second
                    // submission; setPhoneExists and checkSMSCodeFail restore both, and
                    // setValidPhone closes the screen.
                    mBang.setOnClickListener(null);
                    mBang.setSelected(true);
                    showProgressBarDialog();
                }
                break;

            case R.id.send_sms_tv:
                if (checkUserPhone()) {
                    setPhonePresenter.getVerifyCodeFromRegister(userPhone.getText().toString());
                    // Starts the countdown with an immediate tick; the send button stays detached
                    // until resetSendSMS runs.
                    mHandler.sendEmptyMessage(1);
                    sendSMS.setOnClickListener(null);
                    sendSMS.setSelected(true);
                }
                break;
        }
    }

    private static class MyHandler extends BaseHandler {
        public MyHandler(SetPhoneActivity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message message) {
            SetPhoneActivity theActivity = (SetPhoneActivity) this.mActivity.get();
            // Clearing queued messages of this kind first keeps a single tick chain alive even if
            // several were posted.
            removeMessages(message.what);
            switch (message.what) {
                case 1:
                    // A null activity posts no follow-up message, so the countdown simply stops.
                    if (theActivity != null) {
                        theActivity.second--;
                        // Starting from 60, the ticks show 59 down to 1 one second apart; the tick
                        // after 1 reaches 0 and resets the button, about 59 seconds after the tap.
                        if (theActivity.second > 0) {
                            theActivity.sendSMS.setTextAppearance(theActivity, R.style.style_sec_tv);
                            theActivity.sendSMS.setText("" + theActivity.second);
                            this.sendEmptyMessageDelayed(message.what, 1000);
                        } else {
                            theActivity.resetSendSMS();
                        }
                    }
                    break;
                default:
                    super.handleMessage(message);
                    break;
            }
        }
    }

    private boolean checkUserPhone() {
        boolean valid = true;
        String userName = userPhone.getText().toString();
        // Accepts exactly 11 digits starting with 1, e.g. 12345678901; spaces, dashes or a leading
        // country prefix fail.
        if (!userName.matches("^[1][0-9]{2}[0-9]{8}$")) {
            userPhone.setError(getString(R.string.illegal_phone_error), getEditTextErrorIcon());
            valid = false;
        } else {
            userPhone.setError(null, null);
        }
        return valid;
    }

    private boolean checkSMSCode() {
        boolean valid = true;
        // Passes only exactly four ASCII digits, e.g. 0427; 427 or 04a7 fail.
        if (smsCode.getText().length() != 4 || (!smsCode.getText().toString().matches("^[0-9]{4}$"))) {
            smsCode.setError(getString(R.string.login_code_error), getEditTextErrorIcon());
            valid = false;
        } else {
            smsCode.setError(null, null);
        }
        return valid;
    }

    private boolean checkPassword() {
        boolean valid = true;

        // Only the length is checked: 6 to 15 characters inclusive, any characters.
        if (userPwd.getText().length() < 6 || userPwd.getText().length() > 15) {
            userPwd.setError(getString(R.string.login_password_error), getEditTextErrorIcon());
            valid = false;
        } else {
            userPwd.setError(null, null);
        }
        return valid;
    }

    @Override
    public void setValidPhone(String userName) {
        // The toast uses the application context because the activity finishes right after showing
        // it.
        ToastUtil.showLong(getMyApplication(), R.string.set_success);
        finish();
    }

    @Override
    public void finishActivity() {
        finish();
    }

    @Override
    public void setPhoneExists() {
        ToastUtil.showLong(getMyApplication(), R.string.phone_exist);
        // Marks the number field, reopens the confirm button and resets the countdown so a new
        // code can be requested at once.
        userPhone.setError(getString(R.string.phone_exist), getEditTextErrorIcon());
        mBang.setOnClickListener(this);
        mBang.setSelected(false);
        resetSendSMS();
    }

    @Override
    public void checkSMSCodeFail() {
        ToastUtil.showLong(getMyApplication(), R.string.yanzhengma_error);
        mBang.setOnClickListener(this);
        mBang.setSelected(false);
        resetSendSMS();
    }

    @Override
    public void sendSMSError() {
        ToastUtil.showLong(getMyApplication(), R.string.sms_send_error);
    }

    private void resetSendSMS() {
        second = 60;
        // Dropping the pending tick stops the countdown from overwriting the restored label one
        // second later.
        mHandler.removeMessages(1);
        sendSMS.setText(getResources().getString(R.string.send_sms_code));
        sendSMS.setTextAppearance(SetPhoneActivity.this, R.style.style_first_tv);
        sendSMS.setOnClickListener(this);
        sendSMS.setSelected(false);
    }
}
