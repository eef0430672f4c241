/*
 * Compound view that inflates a row of three text views from item_five_buy_sale. Their initial
 * texts, and the colors of the first and third, come from FiveSaleView XML attributes. Setters
 * change the texts later in code, and the middle text's style can also be changed in code.
 */
package com.evritec.sifa.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evritec.sifa.R;

public class FiveSaleView extends LinearLayout {

    private TextView fText;
    private TextView sText;
    private TextView tText;

    public FiveSaleView(Context context) {
        this(context, null);
    }

    public FiveSaleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FiveSaleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating into this view attaches the row layout as a child, so the findViewById lookups
        // below resolve within it.
        inflater.inflate(R.layout.item_five_buy_sale,this);
        //获得控件
        fText = (TextView)findViewById(R.id.fText);
        sText = (TextView)findViewById(R.id.sText);
        tText = (TextView)findViewById(R.id.tText);

        // The code-only constructors pass null attrs and a zero default style, so no attribute is
        // found and the texts from the layout stay unchanged.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs,R.styleable.FiveSaleView,defStyleAttr,0);

        //用TypedArray也就是数组将属性取出来，如果不为空就将值设置进去
        if(a.getString(R.styleable.FiveSaleView_fText) != null){
            fText.setText(a.getString(R.styleable.FiveSaleView_fText));
            // A color of 0, which is fully transparent, counts as unset. A color is applied only
            // when the matching text attribute is also present.
            if (a.getColor(R.styleable.FiveSaleView_fText_color, 0) != 0)
                fText.setTextColor(a.getColor(R.styleable.FiveSaleView_fText_color, getResources().getColor(R.color.secondary_text_default_material_light)));
        }

        // The middle text has no color attribute; its look is changed through setsTextStyle
        // instead.
        if(a.getString(R.styleable.FiveSaleView_sText) != null){
            sText.setText(a.getString(R.styleable.FiveSaleView_sText));
        }

        if(a.getString(R.styleable.FiveSaleView_tText) != null){
            tText.setText(a.getString(R.styleable.FiveSaleView_tText));
            if (a.getColor(R.styleable.FiveSaleView_tText_color, 0) != 0)
                tText.setTextColor(a.getColor(R.styleable.FiveSaleView_tText_color, getResources().getColor(R.color.secondary_text_default_material_light)));
        }
        //TypedArray用完一定要recycle,这是规范
        a.recycle();
    }

    public void setfText(String fText) {
        this.fText.setText(fText);
    }

    public void setsText(String sText) {
        this.sText.setText(sText);
    }

    public void settText(String tText) {
        this.tText.setText(tText);
    }

    /**
     * resid is a text appearance style resource, applied through the Context-based overload of
     * setTextAppearance.
     */
    public void setsTextStyle(int resid) {
        this.sText.setTextAppearance(getContext(), resid);
    }
}
