/*
 * Feeds PhotoModel items into a three-column grid of RadioPhotoItem cells whose square size is
 * computed from the screen width. The four-argument constructor sizes the cells and stores the
 * click callback, which each newly created cell receives; getView reuses recycled cells and
 * rebinds them to the photo at the requested position.
 */
package com.evritec.sifa.photoselector.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.evritec.sifa.photoselector.R;
import com.evritec.sifa.photoselector.model.PhotoModel;

import java.util.ArrayList;

public class RadioPhotoSelectorAdapter extends MBaseAdapter<PhotoModel> {


    private int horizentalNum = 3;//--每行显示3个图片

    private int itemWidth;
    private AbsListView.LayoutParams itemLayoutParams;
    private RadioPhotoItem.MyOnClickListener myOnClickListener;

    public RadioPhotoSelectorAdapter(Context context, ArrayList<PhotoModel> models) {
        super(context, models);
    }

    public RadioPhotoSelectorAdapter(Context context, ArrayList<PhotoModel> models, int screenWidth, RadioPhotoItem.MyOnClickListener myOnClickListener) {
        this(context, models);
        setItemWidth(screenWidth);
        this.myOnClickListener = myOnClickListener;
    }

    /**
     * 设置图片的宽高，每行3张图片
     * screenWidth 屏幕宽度
     */
    public void setItemWidth(int screenWidth) {
        int horizentalSpace = context.getResources().getDimensionPixelSize(R.dimen.sticky_item_horizontalSpacing);
        // Two gaps sit between three columns; for example a 1080 px screen with 6 px spacing gives
        // (1080 - 2*6) / 3 = 356 px, integer division dropping any remainder.
        itemWidth = (screenWidth - (horizentalNum - 1) * horizentalSpace) / horizentalNum;
        itemLayoutParams = new AbsListView.LayoutParams(itemWidth, itemWidth);
    }

    @Override
    public View getView(int position, View itemView, ViewGroup parent) {
        RadioPhotoItem item;
        // Only views that are RadioPhotoItem are reused; anything else is replaced by a new cell
        // with the square layout params.
        if (itemView != null && itemView instanceof RadioPhotoItem) {
            item = (RadioPhotoItem) itemView;
        } else {
            item = new RadioPhotoItem(context,myOnClickListener);
            item.setLayoutParams(itemLayoutParams);
            itemView = item;
        }
        item.setImageDrawable(models.get(position));
        return itemView;
    }

}
