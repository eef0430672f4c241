/*
 * A grid cell that shows one photo thumbnail and hands that photo to a caller-supplied callback
 * when tapped. setImageDrawable stores the photo and loads it from its local path, so the click
 * listener forwards whichever photo was bound last, which matters when the adapter reuses the cell
 * for another position.
 */
package com.evritec.sifa.photoselector.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evritec.sifa.photoselector.R;
import com.evritec.sifa.photoselector.model.PhotoModel;

public class RadioPhotoItem extends LinearLayout {

    private Context context;
    private PhotoModel photo;
    private ImageView ivPhoto;
    private OnItemClickListener listener;
    private MyOnClickListener myOnClickListener;

    public RadioPhotoItem(Context context,MyOnClickListener myOnClickListener) {
        super(context);
        this.context = context;
        this.myOnClickListener = myOnClickListener;

        LayoutInflater.from(context).inflate(R.layout.layout_radio_photo_item, this, true);
        ivPhoto = (ImageView) findViewById(R.id.iv_photo_lpsi);
        listener = new OnItemClickListener();
        ivPhoto.setOnClickListener(listener);
    }

    /**
     * @param photo 图片
     */
    public void setImageDrawable(PhotoModel photo) {
        this.photo = photo;
        ImageLoader.getInstance().displayImage("file://" + photo.getOriginalPath(), ivPhoto);
    }


    public class OnItemClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            myOnClickListener.startActivityForResultByItem(photo);
        }
    }

    /**
     * Implemented by the screen that owns the grid; it receives the photo whose cell was tapped.
     */
    public interface MyOnClickListener {
        void startActivityForResultByItem(PhotoModel photo);
    }
}
