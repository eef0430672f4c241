/*
 * Shows a message with two buttons that share one click listener, which must tell them apart by
 * the clicked view. The views are looked up only in onCreate, so the message setter only works
 * once the dialog has been created.
 */
package com.evritec.sifa.components;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evritec.sifa.R;

public class TipsDialog extends Dialog{

	TextView tipsText;
	TextView cancleBtn;
	TextView sureBtn;
	
	View.OnClickListener listener;

	public TipsDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Uses the dim dialog theme. The theme-only constructor leaves listener null, so both buttons
	 * then get no click handling.
	 */
	public TipsDialog(Context context, View.OnClickListener cancelClickListener) {
		this(context,R.style.Theme_Dim_Dialog);
		this.listener = cancelClickListener;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.components_alert_dialog);
		initView();
	}
	
	private void initView(){
		tipsText = (TextView) findViewById(R.id.components_alert_dialog_info);
		cancleBtn = (TextView) findViewById(R.id.components_alert_dialog_cancle);
		sureBtn = (TextView) findViewById(R.id.components_alert_dialog_sure);
		cancleBtn.setOnClickListener(listener);
		sureBtn.setOnClickListener(listener);
	}
	
	public void setTipsText(String msg){
		// Before onCreate, tipsText is still null, so text set early is dropped rather than kept
		// for later.
		if(tipsText != null){
			tipsText.setText(msg);
		}
	}
	

}
