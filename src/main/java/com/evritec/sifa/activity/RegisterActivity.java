/*
 * Runs the first registration step: the user enters a phone number, ticks the agreement box and
 * taps the send button. That tap asks UserRegisterPresenter for a verification code and disables
 * the button. The presenter answers through the IUserRegisterView callbacks. Some report an error
 * and call resetSendSMS to re-enable the button; others open another screen and close this one.
 * MyHandler runs a once-per-second countdown on message 1 that rewrites the button label until
 * second reaches zero, then also ends in resetSendSMS. The second field and mHandler are shared by
 * the handler and resetSendSMS, which must stop the countdown whenever it restores the button.
 */
package com.evritec.sifa.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.evritec.sifa.BaseActivity;
import com.evritec.sifa.BasePresenter;
import com.evritec.sifa.R;
import com.evritec.sifa.presenter.UserRegisterPresenter;
import com.evritec.sifa.utils.DialogUtils;
import com.evritec.sifa.utils.ToastUtil;
import com.evritec.sifa.view.IUserRegisterView;

public class RegisterActivity extends BaseActivity implements View.OnClickListener,IUserRegisterView {
    private TextView mRegister;
    private TextView mToolbarTitle;
    private Toolbar toolbar;
    private TextView mUserRegisterText,sendSMS;
    private EditText mUserPhone;
    private CheckBox mUserRegisterCheck;
    private UserRegisterPresenter mUserRegisterPresenter;
    private Dialog progressBarDialog;
    /**
     * Seconds left in the resend countdown; resetSendSMS sets it back to 60, and each message 1
     * lowers it by one.
     */
    private int second = 60;
    /**
     * Passing the activity lets handleMessage read it back through mActivity.get().
     */
    private MyHandler mHandler = new MyHandler(this);
    private static class MyHandler extends BaseActivity.BaseHandler {
        public MyHandler(RegisterActivity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // The activity can come back null; case 1 checks this before touching any field or
            // view.
            RegisterActivity theActivity = (RegisterActivity) mActivity.get();
            // Dropping other pending copies of this message keeps only one tick queued, so the
            // countdown never runs faster than once per second.
            removeMessages(msg.what);
            switch (msg.what) {
                case 1:
                    if(theActivity == null) return;
                    theActivity.second --;
                    // Example: with second at 60, the first tick leaves 59, shows the 59-second
                    // label and queues the next tick; the tick that brings it to 0 restores the
                    // button instead of rescheduling.
                    if (theActivity.second > 0) {
                        theActivity.sendSMS.setTextAppearance(theActivity,R.style.NoFIllNoCorTextStyle);
                        theActivity.sendSMS.setText(theActivity.second + "秒后可"+theActivity.getResources().getString(R.string.send_again));
                        sendEmptyMessageDelayed(msg.what, 1000);
                    } else {
                        theActivity.resetSendSMS();
                    }
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initToolBar();
        mUserPhone = (EditText) findViewById(R.id.et_mobile);
        sendSMS = (TextView) findViewById(R.id.sendSMS);
        mUserRegisterText = (TextView) findViewById(R.id.user_register_text);
        mUserRegisterCheck = (CheckBox) findViewById(R.id.user_register_check);
        progressBarDialog = DialogUtils.createLoadingDialog(this);
        sendSMS.setOnClickListener(this);
        mUserRegisterText.setOnClickListener(this);
        mUserRegisterPresenter = new UserRegisterPresenter(this);
        // Greys the send button text while the phone field is empty and restores the normal color
        // once it has any text; this only changes color, and the number is still validated in
        // onClick.
        mUserPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s)){
                    sendSMS.setTextColor(getResources().getColor(R.color.noCor));
                } else{
                    sendSMS.setTextColor(getResources().getColor(R.color.defaultCor));
                }
            }
        });
    }

    private void initToolBar() {
        toolbar = (Toolbar)findViewById(R.id.toolbar_id);
        toolbar.setTitle("");
        toolbar.setBackgroundResource(android.R.color.transparent);
        mToolbarTitle = (TextView)findViewById(R.id.toolbar_title);
        mToolbarTitle.setText(R.string.registerTitle);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(getNavigationOnClickListener());
        toolbar.setNavigationIcon(R.drawable.back_click_cor);
    }

    @Override
    protected boolean checkUserLogin() {
        return false;
    }

    @Override
    public BasePresenter getBasePresenter() {
        return mUserRegisterPresenter;
    }

    @Override
    public void setValidPhone(String validPhone){
        ToastUtil.showLongToCenter(getMyApplication(), getString(R.string.phone_have_register));
        finish();
    }

    @Override
    public void hideProgressBarDialog() {
        if (progressBarDialog != null && progressBarDialog.isShowing()) progressBarDialog.dismiss();
    }

    @Override
    public void finishActivity() {
        finish();
    }

    @Override
    public void setPhoneExists() {
        ToastUtil.showLongToCenter(getMyApplication(),getString(R.string.usr_had));
        // Restoring the button lets the user try again with another number.
        resetSendSMS();
    }

    @Override
    public void checkSMSCodeFail(){
        ToastUtil.showLongToCenter(getMyApplication(),getString(R.string.sms_verification_code_mismatch));
        // mRegister is never assigned in this class, so it is only reattached when set elsewhere.
        if (mRegister != null) mRegister.setOnClickListener(this);
        resetSendSMS();
    }

    @Override
    public void sendSMSError(){
        ToastUtil.showLongToCenter(getMyApplication(),getString(R.string.send_error));
        resetSendSMS();
    }

    /**
     * Accepts exactly 11 digits starting with 1: 13800000000 passes, while 1380000000 (10 digits)
     * or 23800000000 fail and show a toast.
     */
    private boolean checkUserPhone() {
        boolean flag = true;
        if (!mUserPhone.getText().toString().matches("^[1][0-9]{2}[0-9]{8}$")) {
            ToastUtil.showLongToCenter(getMyApplication(), getString(R.string.setPhoneError));
            flag = false;
        } else {
            mUserPhone.setError(null, null);
        }
        return flag;
    }
    private boolean checkRegisterCheck(){
        boolean flag = true;
        if (!mUserRegisterCheck.isChecked()) {
            ToastUtil.showLongToCenter(getMyApplication(), getString(R.string.userPermission));
            flag = false;
        } else {
            mUserRegisterCheck.setError(null, null);
        }
        return flag;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sendSMS:
                // The phone is checked first, and && skips the agreement check and its toast when
                // the phone is invalid, so at most one toast appears per tap.
                if (checkUserPhone() && checkRegisterCheck()) {
                    mUserRegisterPresenter.getVerifyCodeFromRegister(mUserPhone.getText().toString());
                    sendSMS.setText(getResources().getString(R.string.is_sensSMS));
                    sendSMS.setTextAppearance(this, R.style.NoFIllNoCorTextStyle);
                    // Clearing the listener and selecting the view block repeat taps until
                    // resetSendSMS restores both.
                    sendSMS.setOnClickListener(null);
                    sendSMS.setSelected(true);
                }
                break;
        }
    }

    /**
     * Returns the send button to its idle state; removing message 1 stops a running countdown so a
     * late tick cannot overwrite the label after the reset.
     */
    private void resetSendSMS() {
        second = 60;
        mHandler.removeMessages(1);
        sendSMS.setText(getResources().getString(R.string.send));
        sendSMS.setTextAppearance(this, R.style.defaultCorTextStyle);
        sendSMS.setOnClickListener(this);
        sendSMS.setSelected(false);
    }

    @Override
    public void toMainActivity() {
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        startActivity(intent);
        // Finishing after the new screen starts removes registration from the back stack.
        finish();
    }

    @Override
    public void toSetPhoneActivity() {
        Intent intent = new Intent();
        intent.setClass(this, SetPhoneActivity.class);
        startActivity(intent);
        finish();
    }
}
