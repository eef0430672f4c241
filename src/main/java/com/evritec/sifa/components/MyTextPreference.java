/*
 * Inflates a label-and-value row into itself and configures it from XML: an optional left icon on
 * the label, the label and value texts, and whether the sign view shows. After construction, only
 * the value text can be changed, through setValue.
 */
package com.evritec.sifa.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evritec.sifa.R;

public class MyTextPreference extends LinearLayout{
	
	private TextView pLabel;
	private TextView pValue;
	private TextView pSign;

	public MyTextPreference(Context context) {
		this(context, null);
	}

	public MyTextPreference(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MyTextPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.components_preference_text, this);
		pLabel = (TextView) findViewById(R.id.components_preference_text_label);
		pValue = (TextView) findViewById(R.id.components_preference_text_value);
		pSign = (TextView) findViewById(R.id.components_preference_text_sign);
		
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
				R.styleable.MyTextPreference, defStyle, 0);
		// The icon padding is applied only when an icon attribute exists, so rows without one keep
		// the layout's own padding.
		if (a.getDrawable(1) != null) {
			int ppadding = context.getResources().getDimensionPixelOffset(R.dimen.icon_textview_padding);
			pLabel.setCompoundDrawablePadding(ppadding);
			// Intrinsic bounds size the icon at its own dimensions, placed to the left of the
			// label text.
			Drawable left = a.getDrawable(1);
			pLabel.setCompoundDrawablesWithIntrinsicBounds(left, null, null, null);
		}
		if (a.getString(2) != null) {
			pLabel.setText(a.getString(2));
		}
		// The label and value each keep the layout's text when their attribute is absent.
		if (a.getString(5) != null) {
			pValue.setText(a.getString(5));
		}
		// The sign defaults to visible when attribute 4 is not set.
		pSign.setVisibility(a.getBoolean(4, true) ? View.VISIBLE : View.GONE);
		a.recycle();
		setClickable(true);
	}
	
	public void setValue(String value){
		pValue.setText(value);
	}
	
}
