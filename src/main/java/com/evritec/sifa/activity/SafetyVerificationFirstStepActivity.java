/*
 * Runs the first step of a security check before the user changes a password or phone number, in
 * one of two modes: typing the account password or using the stored phone number. The mode lives
 * in verifivationType. setSafetyTips rebuilds the input field, labels and length limit for the
 * current mode, and the secondary button toggles between the modes. Tapping verify disables the
 * button, validates the input locally and passes the mode and input to
 * SafetyVerificationFirstStepPresenter. Local check failures and the failure callbacks re-enable
 * the button. The success callbacks open the second step or the password or phone update screen,
 * carrying on the UpdateType value received at launch.
 */
package com.evritec.sifa.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evritec.sifa.BaseActivity;
import com.evritec.sifa.BasePresenter;
import com.evritec.sifa.R;
import com.evritec.sifa.presenter.MySettingsPresenter;
import com.evritec.sifa.presenter.SafetyVerificationFirstStepPresenter;
import com.evritec.sifa.utils.DialogUtils;
import com.evritec.sifa.utils.ToastUtil;
import com.evritec.sifa.view.IMySettingsView;
import com.evritec.sifa.view.ISafetyVerificationView;
import com.evritec.user.api.protobuf.member.MemberProPuf.CheckType;

public class SafetyVerificationFirstStepActivity extends BaseActivity implements View.OnClickListener,IMySettingsView,ISafetyVerificationView {
    private TextView mToolbarTitle,safetyTips,safetyVerifivation,otherWay2Verifivation;
    private Toolbar toolbar;
    private SafetyVerificationFirstStepPresenter safetyVerificationFirstStepPresenter;
    private Dialog progressBarDialog;
    private EditText safetyInput;
    private MySettingsPresenter mySettingsPresenter = null;
    /**
     * After initData, verifivationType is always the name of either CHECK_PASSWORD or CHECK_PHONE,
     * since onClick only swaps between those two.
     */
    private String phone, updateType,verifivationType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Built before super.onCreate so getBasePresenter already returns a non-null presenter
        // while the base class's onCreate runs.
        safetyVerificationFirstStepPresenter = new SafetyVerificationFirstStepPresenter(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.safety_verification_first);
        initToolBar();
        initView();
    }

    private void initToolBar() {
        toolbar = (Toolbar)findViewById(R.id.toolbar_id);
        toolbar.setTitle("");
        mToolbarTitle = (TextView)findViewById(R.id.toolbar_title);
        mToolbarTitle.setText(R.string.safetyCheck);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(getNavigationOnClickListener());
        toolbar.setNavigationIcon(R.drawable.back_b_cor);
    }

    private void initView() {
        safetyTips = (TextView) findViewById(R.id.safetyTips);
        safetyInput = (EditText) findViewById(R.id.safetyInput);
        safetyVerifivation = (TextView) findViewById(R.id.safetyVerifivation);
        otherWay2Verifivation = (TextView) findViewById(R.id.otherWay2Verifivation);
        progressBarDialog = DialogUtils.createLoadingDialog(this);
        initData();
        setSafetyTips();
    }

    private void initData(){
        mySettingsPresenter = new MySettingsPresenter(this);
        phone = mySettingsPresenter.getUserPhone();
        // Taken from the launching intent, given to the presenter and later forwarded unchanged to
        // the second step; it is null when the caller sets no such extra.
        updateType = getIntent().getStringExtra("UpdateType");
        // Password entry is the starting mode.
        verifivationType = CheckType.CHECK_PASSWORD.name();
        safetyVerificationFirstStepPresenter.setUpdateType(updateType);
        safetyVerifivation.setOnClickListener(this);
        otherWay2Verifivation.setOnClickListener(this);
    }

    private void setSafetyTips(){
        // Each branch fully rewrites the input state, so toggling modes never leaves the other
        // mode's text, hint or limit behind.
        if(verifivationType.equals(CheckType.CHECK_PASSWORD.name())){
            safetyInput.setEnabled(true);
            safetyInput.setText("");
            safetyInput.setHint(R.string.input_psw);
            // Password mode caps typing at 15 characters; checkPwd separately requires at least 6.
            safetyInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
            safetyTips.setText(getString(R.string.safetyInput)+getString(R.string.safetyVerifivation)+getString(R.string.safetyTips));
            safetyTips.setHint(R.string.input_psw);
            safetyVerifivation.setText(R.string.verifivationPsw);
            otherWay2Verifivation.setText(R.string.otherWay);
        } else if(verifivationType.equals(CheckType.CHECK_PHONE.name())){
            // Phone mode shows the stored number read-only, yet onClick still checks it against
            // the phone pattern before sending.
            safetyInput.setEnabled(false);
            safetyInput.setText(phone);
            safetyInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
            safetyTips.setText(getString(R.string.safetyInput)+getString(R.string.safetyPhoneMessage)+getString(R.string.safetyTips));
            safetyTips.setHint(R.string.hint_msg);
            safetyVerifivation.setText(R.string.send);
            otherWay2Verifivation.setText(R.string.otherPhone);
        }
        otherWay2Verifivation.setTextColor(getResources().getColor(R.color.colorPrimary));
        // Every call adds another watcher, including each mode toggle; they all apply the same
        // color rule, so the visible result is unchanged.
        changeTextWhithChangeButtonColor();
    }

    private void changeTextWhithChangeButtonColor(){
        safetyInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty input greys the verify text, and any text restores the normal color; the
                // watcher also fires on the setText calls in setSafetyTips once it is attached.
                if (TextUtils.isEmpty(s)){
                    safetyVerifivation.setTextColor(getResources().getColor(R.color.noCor));
                } else{
                    safetyVerifivation.setTextColor(getResources().getColor(R.color.defaultCor));
                }
            }
        });
    }

    /**
     * Accepts 6 to 15 characters inclusive: 5 fails, 6 and 15 pass. On failure it undoes the
     * disabling done in onClick so the user can retry.
     */
    private boolean checkPwd() {
        boolean flag = false;
        if ((safetyInput.getText().length() < 6) || (safetyInput.getText().length() > 15)) {
            safetyVerifivation.setSelected(false);
            safetyVerifivation.setOnClickListener(this);
            ToastUtil.showLongToCenter(getApplication(), getString(R.string.passwordError));
        } else {
            safetyInput.setError(null, null);
            flag = true;
        }
        return flag;
    }

    private boolean checkUserPhone() {
        boolean flag = false;
        // Same 11-digit pattern as registration: 1 followed by ten more digits.
        if (!safetyInput.getText().toString().matches("^[1][0-9]{2}[0-9]{8}$")) {
            safetyVerifivation.setSelected(false);
            safetyVerifivation.setOnClickListener(this);
            ToastUtil.showLongToCenter(getApplication(), getString(R.string.setPhoneError));
        } else {
            safetyInput.setError(null, null);
            flag = true;
        }
        return flag;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.safetyVerifivation:
                // disable first; a failed check re-enables the button
                safetyVerifivation.setSelected(true);
                safetyVerifivation.setOnClickListener(null);
                if(verifivationType.equals(CheckType.CHECK_PASSWORD.name())){
                    if (checkPwd()) {
                        safetyVerificationFirstStepPresenter.safetyVerificationFirstStep(verifivationType,safetyInput.getText().toString());
                        // Only password mode shows the loading dialog; the presenter's
                        // hideProgressBarDialog callback is what closes it.
                        showProgressBarDialog();
                    }
                } else if(verifivationType.equals(CheckType.CHECK_PHONE.name())) {
                    if (checkUserPhone()) {
                        safetyVerificationFirstStepPresenter.safetyVerificationFirstStep(verifivationType,safetyInput.getText().toString());
                    }
                }
                break;
            case R.id.otherWay2Verifivation:
                // Switches to the other mode and rebuilds the screen for it; the verify button's
                // state is left as it was.
                if(verifivationType.equals(CheckType.CHECK_PASSWORD.name())){
                    verifivationType = CheckType.CHECK_PHONE.name();
                } else if(verifivationType.equals(CheckType.CHECK_PHONE.name())) {
                    verifivationType = CheckType.CHECK_PASSWORD.name();
                }
                setSafetyTips();
                break;
        }
    }

    @Override
    public void hideProgressBarDialog() {
        if (progressBarDialog != null && progressBarDialog.isShowing()) progressBarDialog.dismiss();
    }

    public void showProgressBarDialog() {
        if (progressBarDialog != null && !progressBarDialog.isShowing())progressBarDialog.show();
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
    public void finishActivity() {
        finish();
    }

    /**
     * setPhoneExists, sendSMSError and checkSMSCodeFail each re-enable the verify button disabled
     * in onClick; this one does so without a message.
     */
    @Override
    public void setPhoneExists() {
        safetyVerifivation.setSelected(false);
        safetyVerifivation.setOnClickListener(this);
    }

    @Override
    public void sendSMSError(){
        safetyVerifivation.setSelected(false);
        safetyVerifivation.setOnClickListener(this);
        ToastUtil.showLongToCenter(getMyApplication(),getString(R.string.send_error));
    }

    @Override
    public void checkSMSCodeFail(){
        safetyVerifivation.setSelected(false);
        safetyVerifivation.setOnClickListener(this);
        ToastUtil.showLongToCenter(getMyApplication(),getString(R.string.app_expired_msg));
    }

    @Override
    public void setValidPhone(String validPhone){}

    /**
     * Does not finish, so going back from the second step returns here; the password and phone
     * update callbacks below finish this screen.
     */
    @Override
    public void toSafetyVerificationSecondStepActivity(String mobile) {
        Intent intent = new Intent();
        intent.setClass(this,SafetyVerificationSecondStepActivity.class);
        // The second step receives the number supplied by the presenter, plus the same UpdateType
        // this screen was launched with.
        intent.putExtra("Phone",mobile);
        intent.putExtra("UpdateType",updateType);
        startActivity(intent);
    }

    @Override
    public void toUpdateUserPasswordActivity() {
        Intent intent = new Intent();
        intent.setClass(this,UpdateUserPasswordActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void toUpdateUsrePhoneActivity() {
        Intent intent = new Intent();
        intent.setClass(this,UpdateUserPhoneActivity.class);
        startActivity(intent);
        finish();
    }
}
