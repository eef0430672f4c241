/*
 * Builds a settings-style row by inflating a fixed layout into itself, then sets the label text
 * and shows or hides the sign view from XML attributes. The image can be changed later through the
 * setIcon overloads. Every overload writes to the same RoundImageView, so the last call wins.
 */
package com.evritec.sifa.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evritec.sifa.R;

public class MyImagePreference extends LinearLayout {

	private TextView pLabel;
	private RoundImageView pValue;
	private TextView pSign;

	public MyImagePreference(Context context) {
		this(context, null);
	}

	public MyImagePreference(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * The other two constructors funnel here. The child lookups run after inflation, so each id
	 * must exist in the inflated layout or the later setText and setImage calls fail on null.
	 */
	public MyImagePreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.components_preference_image, this);
		pLabel = (TextView) findViewById(R.id.components_preference_image_label);
		pValue = (RoundImageView) findViewById(R.id.components_preference_image_value);
		pSign = (TextView) findViewById(R.id.components_preference_image_sign);

		TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
				R.styleable.MyImagePreference, defStyle, 0);
		// A missing label attribute leaves whatever text the layout already shows.
		if (a.getString(0) != null) {
			pLabel.setText(a.getString(0));
		}
		// The sign stays visible unless attribute 1 is explicitly false.
		pSign.setVisibility(a.getBoolean(1, true) ? View.VISIBLE : View.GONE);
		// Recycle only after the last attribute read.
		a.recycle();
		setClickable(true);
	}
	
	public void setIcon(Drawable icon){
		pValue.setImageDrawable(icon);
	}
	
	public void setIcon(int iconRes){
		pValue.setImageResource(iconRes);
	}
	
	public void setIcon(Bitmap bitmap){
		pValue.setImageBitmap(bitmap);
	}

}
