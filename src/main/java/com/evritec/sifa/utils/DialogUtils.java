/*
 * Builds the app's dialogs: a loading dialog whose image spins with a rotation animation, and a
 * TipsDialog wired to the caller's click listener.
 */
package com.evritec.sifa.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evritec.sifa.R;
import com.evritec.sifa.components.TipsDialog;

public class DialogUtils {

	public static Dialog createLoadingDialog(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.loading_dialog, null);
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
		ImageView loadingImage = (ImageView) v.findViewById(R.id.img);
		Animation loadingAnimation = AnimationUtils.loadAnimation(
				context, R.anim.dialog_prgressbar_roate_anim);
		// The animation starts on the inflated image here, so the caller only has to show the
		// returned dialog.
		loadingImage.startAnimation(loadingAnimation);
		Dialog loadingDialog = new Dialog(context,
				R.style.loaddialog);
		layout.setGravity(Gravity.CENTER);
		// The back key and outside taps cannot dismiss it, so the caller must dismiss it when
		// loading ends.
		loadingDialog.setCancelable(false);
		loadingDialog.setContentView(v);
		return loadingDialog;
	}
	public static TipsDialog createTipsDialog(Context context,View.OnClickListener onClickListener) {
		return new TipsDialog(context, onClickListener);
	}
}
