/*
 * Second step of a phone safety check: it shows the phone number passed in the intent, takes a
 * four-digit SMS code, hands it to the presenter for checking, and lets the user request a fresh
 * code behind a 60-second countdown. While a request is pending, each button is marked selected
 * and loses its click listener. The presenter's view callbacks restore the buttons, show errors or
 * move on to the password or phone update screens. The countdown runs on MyHandler, which posts
 * message 1 to itself once a second and decrements the shared second field until resetSendSMS
 * restores it.
 */
package com.evritec.sifa.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evritec.sifa.BaseActivity;
import com.evritec.sifa.BasePresenter;
import com.evritec.sifa.R;
import com.evritec.sifa.presenter.SafetyVerificationFirstStepPresenter;
import com.evritec.sifa.utils.DialogUtils;
import com.evritec.sifa.utils.ToastUtil;
import com.evritec.sifa.view.ISafetyVerificationView;

/**
 * 输入验证码
 */
public class SafetyVerificationSecondStepActivity extends BaseActivity
        implements View.OnClickListener, ISafetyVerificationView {

    private Toolbar toolbar;
    private TextView mToolbarTitle;
    private EditText safetyInput;
    private TextView safetyVerifivation;
    private TextView getSmsCodAgain;
    private TextView safetyTips;

    /**
     * Does both jobs on this screen: checking the entered code and sending a new one. initData
     * gives it the update type from the intent.
     */
    private SafetyVerificationFirstStepPresenter safetyVerificationFirstStepPresenter;
    private String phone;
    private String updateType;

    private Dialog progressBarDialog;
    /**
     * Seconds left before another code may be requested. Only MyHandler decrements it, and
     * resetSendSMS sets it back to 60.
     */
    private int second = 60;
    private MyHandler mHandler = new MyHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Built before super.onCreate so that getBasePresenter already has a value while the base
        // class runs its own onCreate.
        safetyVerificationFirstStepPresenter = new SafetyVerificationFirstStepPresenter(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.second_step_safety_verification);
        initToolBar();
        initView();
        // Must follow initView, because the watcher it adds uses safetyInput and
        // safetyVerifivation, which initView looks up.
        changeTextWhithChangeButtonColor();

    }

    /**
     * 修改按钮字体颜色
     */
    private void changeTextWhithChangeButtonColor() {
        safetyInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the button colour changes here, and only exactly four characters turn it
                // white. Clicks are still accepted at any length and are filtered by checkSMSCode.
                if (s.length() != 4) {
                    safetyVerifivation.setTextColor(getResources().getColor(R.color.gray));
                } else {
                    safetyVerifivation.setTextColor(getResources().getColor(R.color.white));
                }
            }
        });


    }

    private void initToolBar() {
        toolbar = (Toolbar) findViewById(R.id.tl_toolbar);
        toolbar.setTitle("");
        mToolbarTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        mToolbarTitle.setText(R.string.safety_verify);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(getNavigationOnClickListener());
        toolbar.setNavigationIcon(R.mipmap.ic_back);
    }

    private void initView() {
        safetyTips = (TextView) findViewById(R.id.safety_tips_from_sms);
        safetyInput = (EditText) findViewById(R.id.et_safety_input);
        safetyVerifivation = (TextView) findViewById(R.id.safety_verification);
        getSmsCodAgain = (TextView) findViewById(R.id.get_sms_cod_again);
        // Created once and reused. The show and hide methods below only toggle it.
        progressBarDialog = DialogUtils.createLoadingDialog(this);
        initData();
    }

    private void initData() {
        phone = getIntent().getStringExtra("Phone");
        updateType = getIntent().getStringExtra("UpdateType");
        // The hint text wraps the phone number from the intent, padded by two spaces on each side.
        safetyTips.setText(getString(R.string.input_safety_code_hint) + "  " + phone + "  " + getString(R.string.safe_verify_content));
        safetyTips.setHint(R.string.safety_code_hint);
        safetyVerifivation.setText(R.string.safety_verify_test);
        getSmsCodAgain.setText(R.string.get_sms_code_again);
        safetyVerificationFirstStepPresenter.setUpdateType(updateType);
        safetyVerifivation.setOnClickListener(this);
        getSmsCodAgain.setOnClickListener(this);
    }

    @Override
    protected boolean checkUserLogin() {
        return true;
    }

    @Override
    public BasePresenter getBasePresenter() {
        return safetyVerificationFirstStepPresenter;
    }


    @Override
    public void hideProgressBarDialog() {
        if (progressBarDialog != null && progressBarDialog.isShowing())
            progressBarDialog.dismiss();
    }

    public void showProgressBarDialog() {
        // The isShowing check stops a second tap from showing the same dialog twice.
        if (progressBarDialog != null && !progressBarDialog.isShowing()) {
            progressBarDialog.show();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.safety_verification:    //检查验证码
                if (checkSMSCode()) {
                    safetyVerificationFirstStepPresenter.checkVerifyCode(phone, safetyInput.getText().toString());
                    // Marks the button busy and removes its listener so the code cannot be
                    // submitted again. It is enabled again by checkSMSCodeFail, setValidPhone or
                    // setPhoneExists.
                    safetyVerifivation.setSelected(true);
                    safetyVerifivation.setOnClickListener(null);
                    showProgressBarDialog();
                }

                break;
            case R.id.get_sms_cod_again:    //发送短信验证码
                safetyVerificationFirstStepPresenter.getVerifyCode(phone);
                // Starts the countdown right away. The first tick shows 59 at once rather than
                // waiting a second.
                mHandler.sendEmptyMessage(1);
                getSmsCodAgain.setSelected(true);
                getSmsCodAgain.setOnClickListener(null);
                break;
        }
    }

    @Override
    public void finishActivity() {
        finish();
    }

    @Override
    public void setPhoneExists() {
        getSmsCodAgain.setSelected(false);
        getSmsCodAgain.setOnClickListener(this);
        safetyVerifivation.setSelected(false);
        safetyVerifivation.setOnClickListener(this);
    }

    @Override
    public void sendSMSError() {
        ToastUtil.showLongToCenter(getMyApplication(), getString(R.string.sende_sms_error));
        getSmsCodAgain.setSelected(false);
        getSmsCodAgain.setOnClickListener(this);
        // Stops the countdown and restores the label, so the user can ask for a code again at
        // once.
        resetSendSMS();
    }

    @Override
    public void checkSMSCodeFail() {
        ToastUtil.showLongToCenter(getMyApplication(), getString(R.string.check_sms_error));
        safetyVerifivation.setSelected(false);
        safetyVerifivation.setOnClickListener(this);
    }

    @Override
    public void setValidPhone(String phone) {
        safetyVerifivation.setSelected(false);
        safetyVerifivation.setOnClickListener(this);
    }

    @Override
    public void toSafetyVerificationSecondStepActivity(String phone) {
        // Opens another instance of this same screen for the given number, carrying the current
        // update type forward. This one is not finished.
        Intent intent = new Intent();
        intent.setClass(SafetyVerificationSecondStepActivity.this, SafetyVerificationSecondStepActivity.class);
        intent.putExtra("Phone", phone);
        intent.putExtra("UpdateType", updateType);
        startActivity(intent);
    }

    @Override
    public void toUpdateUserPasswordActivity() {
        Intent intent = new Intent();
        intent.setClass(SafetyVerificationSecondStepActivity.this, UpdateUserPasswordActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void toUpdateUsrePhoneActivity() {
        Intent intent = new Intent();
        intent.setClass(SafetyVerificationSecondStepActivity.this, UpdateUserPhoneActivity.class);
        startActivity(intent);
        finish();
    }
    /**
     * 检查验证码完整性，长度和输入项正确性
     *
     * @return
     */
    private boolean checkSMSCode() {
        boolean result = false;
        // Accepts exactly four ASCII digits. For example, "1234" passes, "12a4" fails the pattern
        // and "123" fails the length.
        if (safetyInput.getText().length() == 4 && safetyInput.getText().toString().matches("^[0-9]{4}$")) {
            safetyInput.setError(null, null);
            result = true;
        } else {
            // On bad input the button is enabled again, because onClick disables it only after
            // this check succeeds.
            safetyVerifivation.setSelected(false);
            safetyVerifivation.setOnClickListener(this);
            ToastUtil.showLongToCenter(getApplication(), getString(R.string.safety_verification_error_hint));
        }
        return result;
    }

    /**
     * 重置获取SMSCode
     */
    private void resetSendSMS() {
        second = 60;
        // Drops any pending tick so that a countdown already running stops before the label is
        // reset.
        mHandler.removeMessages(1);
        getSmsCodAgain.setText(getResources().getString(R.string.get_sms_code));
        getSmsCodAgain.setTextAppearance(this, R.style.sms_button_normal_style);
        getSmsCodAgain.setOnClickListener(this);
    }

    private static class MyHandler extends BaseHandler {
        public MyHandler(SafetyVerificationSecondStepActivity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // get() may return null, and then a tick does nothing and no further tick is
            // scheduled.
            SafetyVerificationSecondStepActivity theActivity = (SafetyVerificationSecondStepActivity) mActivity.get();
            // Clears any queued duplicate of this message, so that two chains cannot run at once
            // and make the countdown go twice as fast.
            removeMessages(msg.what);
            switch (msg.what) {
                case 1:
                    if (theActivity != null) {
                        theActivity.second--;
                        // Starting from 60, the ticks show 59 down to 1, one per second. The tick
                        // that reaches 0 calls resetSendSMS, which sets second back to 60.
                        if (theActivity.second > 0) {
                            theActivity.getSmsCodAgain.setText(theActivity.second + theActivity.getResources().getString(R.string.get_second_code));
                            sendEmptyMessageDelayed(msg.what, 1000);
                        } else {
                            theActivity.resetSendSMS();
                        }
                    }
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }
}
