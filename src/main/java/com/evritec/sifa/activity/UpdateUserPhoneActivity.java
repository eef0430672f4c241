/*
 * Lets the user change their bound phone number using the phone, an SMS code and the account
 * password. The get-code button validates the phone, asks the presenter for a code and starts a
 * 60-step countdown. MyHandler drives that countdown with message 1 once a second, and the button
 * stays detached until resetSendSMS runs. The complete button needs all three checks to pass, then
 * sends the values to the presenter, locks itself and shows a loading dialog. The presenter's
 * failure callbacks unlock both buttons and reset the countdown.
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
import com.evritec.sifa.presenter.UpdateUserPhonePresenter;
import com.evritec.sifa.utils.DialogUtils;
import com.evritec.sifa.utils.ToastUtil;
import com.evritec.sifa.view.ISafetyVerificationView;

public class UpdateUserPhoneActivity extends BaseActivity implements View.OnClickListener, ISafetyVerificationView {
	
	private Toolbar toolbar;
	private TextView mToolbarTitle;
	
	private EditText userPhone;
	private EditText smsCode;
	private TextView getSmsCode;
	private EditText password;
	private TextView complete;
	
	private UpdateUserPhonePresenter updateUserPhonePresenter;
	
	/**
	 * Countdown state shared by MyHandler and resetSendSMS; resetSendSMS restores it to 60.
	 */
	private int second = 60;
	
	private MyHandler mHandler = new MyHandler(this);
	
	private Dialog progressBarDialog;
	
	/**
	 * Reads the activity through mActivity.get(). When that returns null the tick is dropped and
	 * no further message is posted, so the countdown simply stops.
	 */
	private static class MyHandler extends BaseHandler {
		public MyHandler(UpdateUserPhoneActivity activity) {
			super(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			UpdateUserPhoneActivity theActivity = (UpdateUserPhoneActivity) mActivity.get();
			// Removing pending messages with the same code keeps only one chain of one-second
			// ticks alive if message 1 was queued more than once.
			removeMessages(msg.what);
			switch (msg.what) {
			case 1:
				if (theActivity != null) {
					// Trace: the click posts the first tick at once, so 60 becomes 59 and 59 is
					// shown. Each later tick counts down to 1. The tick that reaches 0 calls
					// resetSendSMS instead of posting another.
					theActivity.second--;
					if (theActivity.second > 0) {
						// Shows the remaining count followed by a unit suffix.
						theActivity.getSmsCode.setText(theActivity.second + "秒");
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
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		updateUserPhonePresenter = new UpdateUserPhonePresenter(this);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_user_phone_layout);
		
		initToolBar();
		initView();
		changeTextWhithChangeButtonColor();
	}
	
	private void initToolBar() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle("");
		
		mToolbarTitle = (TextView) findViewById(R.id.toolbar_title);
		mToolbarTitle.setText(R.string.update_user_phone);
		
		setSupportActionBar(toolbar);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		toolbar.setNavigationOnClickListener(getNavigationOnClickListener());
		toolbar.setNavigationIcon(R.mipmap.toolbar_back);
	}
	
	private void initView() {
		userPhone = (EditText) findViewById(R.id.safety_input_phone);
		smsCode = (EditText) findViewById(R.id.register_input_code);
		getSmsCode = (TextView) findViewById(R.id.get_num_sma);
		password = (EditText) findViewById(R.id.input_password);
		complete = (TextView) findViewById(R.id.install_password);
		
		progressBarDialog = DialogUtils.createLoadingDialog(this);
		
		getSmsCode.setOnClickListener(this);
		complete.setOnClickListener(this);
	}
	
	private void changeTextWhithChangeButtonColor() {
		userPhone.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The colour depends only on the phone having exactly 11 characters; a length of
				// 10 or 12 shows the muted colour.
				if (s.length() != 11) {
					complete.setTextColor(getResources().getColor(R.color.update_install_version_color));
				} else {
					complete.setTextColor(getResources().getColor(R.color.white));
				}
				
			}
		});
	}
	
	private boolean checkUserPhone() {
		boolean checkUserPhoneResault = true;
		// A leading 1 followed by ten digits, 11 digits in all. For example, 13800000000 passes,
		// while a number starting with 2 or having 12 digits fails.
		String regEx = "^[1][0-9]{2}[0-9]{8}$";
		if (!userPhone.getText().toString().matches(regEx)) {
			checkUserPhoneResault = false;
			ToastUtil.showLongToCenter(getMyApplication(), getString(R.string.phone_error));
		} else {
			checkUserPhoneResault = true;
			userPhone.setError(null, null);
		}
		return checkUserPhoneResault;
	}
	
	private boolean checkSMSCode() {
		boolean checkSMSCodeResault = true;
		// The code must be exactly four digits, so "12a4" fails the pattern even though its length
		// is 4.
		if (smsCode.getText().length() != 4 || (!smsCode.getText().toString().matches("^[0-9]{4}$"))) {
			checkSMSCodeResault = false;
			ToastUtil.showLongToCenter(getMyApplication(), getString(R.string.sms_code_error));
		} else {
			checkSMSCodeResault = true;
			smsCode.setError(null, null);
		}
		return checkSMSCodeResault;
	}
	
	private boolean checkPwd() {
		boolean checkPwdResault = true;
		// Same 6 to 15 inclusive range as on the password screen.
		if (password.getText().length() < 6 || password.getText().length() > 15) {
			checkPwdResault = false;
			ToastUtil.showLongToCenter(getMyApplication(), getString(R.string.pwd_error));
		} else {
			checkPwdResault = true;
			password.setError(null, null);
		}
		return checkPwdResault;
	}
	
	/**
	 * Restores the counter and label, removes any pending tick and reattaches the listener. It
	 * does not clear the selected state; callers do that.
	 */
	private void resetSendSMS() {
		second = 60;
		mHandler.removeMessages(1);
		getSmsCode.setText(getResources().getString(R.string.get_num_sma));
		getSmsCode.setOnClickListener(this);
	}
	
	@Override
	protected boolean checkUserLogin() {
		return false;
	}
	
	@Override
	public BasePresenter getBasePresenter() {
		return updateUserPhonePresenter;
	}
	
	@Override
	public void hideProgressBarDialog() {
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
		case R.id.get_num_sma:
			if (checkUserPhone()) {
				updateUserPhonePresenter.getVerifyCode(userPhone.getText().toString());
				// Posting with no delay makes the label switch to the countdown right away.
				mHandler.sendEmptyMessage(1);
				getSmsCode.setSelected(true);
				getSmsCode.setOnClickListener(null);
			}
			break;
		case R.id.install_password:
			// The && chain stops at the first failing check, so the user sees one toast at a time.
			if (checkUserPhone() && checkSMSCode() && checkPwd()) {
				updateUserPhonePresenter.updateUserPhone(userPhone.getText().toString(), smsCode.getText().toString(),
						password.getText().toString());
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
		// Unlocks both buttons and stops the countdown so the user can retry with another number.
		complete.setSelected(false);
		complete.setOnClickListener(this);
		getSmsCode.setSelected(false);
		resetSendSMS();
		ToastUtil.showLongToCenter(getMyApplication(), getString(R.string.does_not_exist));
	}
	
	@Override
	public void sendSMSError() {
		// Only the get-code button is restored here; the complete button's state is left as it
		// was.
		ToastUtil.showLongToCenter(getMyApplication(), getString(R.string.send_sms_code_error));
		getSmsCode.setSelected(false);
		resetSendSMS();
	}
	
	@Override
	public void checkSMSCodeFail() {
		ToastUtil.showLongToCenter(getMyApplication(), getString(R.string.check_code_error));
		complete.setSelected(false);
		complete.setOnClickListener(this);
		getSmsCode.setSelected(false);
		resetSendSMS();
	}
	
	@Override
	public void setValidPhone(String phone) {
		complete.setSelected(false);
		complete.setOnClickListener(this);
		getSmsCode.setSelected(false);
		resetSendSMS();
		ToastUtil.showLongToCenter(getMyApplication(), getString(R.string.phone_valid_error));
	}
	
	@Override
	public void toSafetyVerificationSecondStepActivity(String phone) {
		
	}
	
	@Override
	public void toUpdateUserPasswordActivity() {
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
		// Logs out first, then lets the base class open the login screen and finishes this one.
		updateUserPhonePresenter.logout();
		super.toLoginActivity();
		finish();
	}
}
