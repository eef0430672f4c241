/*
 * Shows a full-width popup with two option buttons and a cancel button. The caller supplies both
 * option labels and one click listener shared by the two options, so that listener must tell them
 * apart by the clicked view. Cancel only dismisses the popup. Releasing a touch above the inner
 * panel also dismisses it.
 */
package com.evritec.sifa.components;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.evritec.sifa.R;

public class SingleChoicePopupWindow extends PopupWindow {

	private Button popBtn1, popBtn2, popBtnCancel;
	private View mMenuView;

	public SingleChoicePopupWindow(Activity context, String[] arrs,
			View.OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.components_popwin_singlechoice,
				null, false);
		popBtn1 = (Button) mMenuView.findViewById(R.id.pop_btn_1);
		popBtn2 = (Button) mMenuView.findViewById(R.id.pop_btn_2);
		// arrs needs at least two entries; a shorter array throws here, and any extra entries are
		// ignored.
		popBtn1.setText(arrs[0]);
		popBtn2.setText(arrs[1]);
		popBtnCancel = (Button) mMenuView.findViewById(R.id.pop_btn_cancel);
		popBtnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		popBtn1.setOnClickListener(itemsOnClick);
		popBtn2.setOnClickListener(itemsOnClick);
		this.setContentView(mMenuView);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setAnimationStyle(android.R.style.Animation_Dialog);
		ColorDrawable dw = new ColorDrawable(0x3f000000);
		// The popup background is filled with this fixed color.
		this.setBackgroundDrawable(dw);
		// Touching above the menu panel dismisses the popup
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				// getTop is measured relative to mMenuView, the same frame as event.getY(). With
				// the panel top at 400 px, a release at y = 150 dismisses the popup and one at y =
				// 500 does not.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Every touch is consumed, including touches on or below the panel that do not
				// dismiss it.
				return true;
			}
		});

	}

}
