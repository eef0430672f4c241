/*
 * Lets a signed-in user set a new password. A text watcher recolours the complete button as the
 * password length changes. Clicking the button checks that the length is within 6–15, sends the
 * password to UpdateUserPasswordPresenter, locks the button and shows a loading dialog. The
 * presenter answers through the ISafetyVerificationView callbacks: sendSMSError unlocks the
 * button, and toLoginActivity logs out and leaves the screen.
 */
package com.evritec.sifa.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evritec.sifa.BaseActivity;
import com.evritec.sifa.BasePresenter;
import com.evritec.sifa.R;
import com.evritec.sifa.presenter.UpdateUserPasswordPresenter;
import com.evritec.sifa.utils.DialogUtils;
import com.evritec.sifa.utils.ToastUtil;
import com.evritec.sifa.view.ISafetyVerificationView;

public class UpdateUserPasswordActivity extends BaseActivity implements View.OnClickListener, ISafetyVerificationView {
	
	private Toolbar toolbar;
	private TextView mToolbarTitle;
	
	private EditText password;
	private TextView complete;
	
	private UpdateUserPasswordPresenter updateUserPasswordPresenter;
	
	private Dialog progressBarDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The presenter is built before super.onCreate so that it is already non-null when the
		// base class's onCreate runs.
		updateUserPasswordPresenter = new UpdateUserPasswordPresenter(this);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_user_password_layout);
		
		initToolBar();
		initView();
		// Must run after initView, because the watcher uses the password and complete fields that
		// initView looks up.
		changeTextWhithChangeButtonColor();
	}
	
	private void changeTextWhithChangeButtonColor(){
		password.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Only the lower bound drives the colour. For example, 5 characters show the muted
				// colour and 6 or more show white, even past the 15-character limit that checkPwd
				// enforces.
				if (s.length() < 6) {
					complete.setTextColor(getResources().getColor(R.color.update_install_version_color));
				} else {
					complete.setTextColor(getResources().getColor(R.color.white));
				}
			}
		});
	}
	
	private void initToolBar() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle("");
		
		mToolbarTitle = (TextView) findViewById(R.id.toolbar_title);
		mToolbarTitle.setText(R.string.update_user_password);
		
		setSupportActionBar(toolbar);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		toolbar.setNavigationOnClickListener(getNavigationOnClickListener());
		toolbar.setNavigationIcon(R.mipmap.toolbar_back);
	}
	
	private void initView() {
		password = (EditText) findViewById(R.id.input_password);
		complete = (TextView) findViewById(R.id.install_password);
		
		// Created once here and reused by showProgressBarDialog and hideProgressBarDialog.
		progressBarDialog = DialogUtils.createLoadingDialog(this);
		
		complete.setOnClickListener(this);
	}
	
	/**
	 * Accepts lengths 6 to 15 inclusive, so 16 characters fail. On failure it deselects the
	 * button, reattaches the click listener and shows a toast.
	 */
	private boolean checkPwd() {
		boolean checkPwdResault = true;
		if (password.getText().length() < 6 || password.getText().length() > 15) {
			checkPwdResault = false;
			complete.setSelected(false);
			complete.setOnClickListener(this);
			ToastUtil.showLongToCenter(getApplication(), getString(R.string.pwd_error));
		} else {
			checkPwdResault = true;
			password.setError(null, null);
		}
		return checkPwdResault;
	}
	
	@Override
	protected boolean checkUserLogin() {
		return false;
	}
	
	@Override
	public BasePresenter getBasePresenter() {
		return updateUserPasswordPresenter;
	}
	
	@Override
	public void hideProgressBarDialog() {
		// The isShowing guards let show and hide be called repeatedly without error.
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.install_password:
			if (checkPwd()) {
				// After the request goes out, the button is selected and its listener removed,
				// which blocks a second submit. Only a callback that reattaches the listener, such
				// as sendSMSError, unlocks it.
				updateUserPasswordPresenter.updateUserPassword(password.getText().toString());
				complete.setSelected(true);
				complete.setOnClickListener(null);
				this.showProgressBarDialog();
			}
			break;
		}
		
	}
	
	@Override
	public void finishActivity() {
		finish();
	}
	
	@Override
	public void setPhoneExists() {
		
	}
	
	@Override
	public void sendSMSError() {
		// Undoes the lock set in onClick so the user can submit again.
		complete.setSelected(false);
		complete.setOnClickListener(this);
		ToastUtil.showLongToCenter(getMyApplication(), getString(R.string.does_not_exist));
	}
	
	@Override
	public void checkSMSCodeFail() {
		
	}
	
	@Override
	public void setValidPhone(String phone) {
		
	}
	
	@Override
	public void toSafetyVerificationSecondStepActivity(String phone) {
		
	}
	
	@Override
	public void toUpdateUserPasswordActivity() {
		// Starts a fresh instance of this same screen and finishes the current one.
		Intent intent = new Intent();
		intent.setClass(this, UpdateUserPasswordActivity.class);
		startActivity(intent);
		finish();
	}
	
	@Override
	public void toUpdateUsrePhoneActivity() {
		Intent intent = new Intent();
		intent.setClass(this, UpdateUserPhoneActivity.class);
		startActivity(intent);
		finish();
	}
	
	public void toLoginActivity(){
		// Logs out through the presenter before the base class opens the login screen. finish then
		// removes this screen from the back stack.
		updateUserPasswordPresenter.logout();
		super.toLoginActivity();
		finish();
	}
}
