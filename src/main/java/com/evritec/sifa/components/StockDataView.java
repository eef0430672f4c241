/*
 * Inflates a row of two texts and sets each text and its color from XML attributes. Setters change
 * either text or color afterwards. A color attribute is applied only when its matching text
 * attribute is present, so a color given without text is ignored.
 */
package com.evritec.sifa.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evritec.sifa.R;

public class StockDataView extends LinearLayout {
	
	private TextView fText;
	private TextView sValue;

	public StockDataView(Context context) {
		this(context, null);
	}

	public StockDataView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public StockDataView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.components_stock_data, this);
		fText = (TextView) findViewById(R.id.stock_data_ftext);
		sValue = (TextView) findViewById(R.id.stock_data_value);
		
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
				R.styleable.StockDataView, defStyle, 0);
		if(a.getString(0) != null){
			fText.setText(a.getString(0));
			// A color of 0, or no color attribute, keeps the layout's color. Since the attribute
			// is known to be non-zero here, the fallback color in the second read is never used.
			if (a.getColor(1, 0) != 0) {
				fText.setTextColor(a.getColor(1, getContext().getResources()
						.getColor(R.color.fragment_characetr_title)));
			} 
		}
		// The value text follows the same rule: its color at index 3 is read only when its text at
		// index 2 is set.
		if (a.getString(2) != null) {
			sValue.setText(a.getString(2));
			if (a.getColor(3, 0) != 0) {
				sValue.setTextColor(a.getColor(3, getContext().getResources()
						.getColor(R.color.fragment_characetr_title)));
			} 
		}
		a.recycle();
	}
	
	public void setfText(String text){
		fText.setText(text);
	}
	
	public void setsValue(String text){
		sValue.setText(text);
	}
	
	public void setfTextColor(int fTextColor){
		fText.setTextColor(fTextColor);
	}
	
	public void setsValueColor(int sValueColor){
		sValue.setTextColor(sValueColor);
	}
}
