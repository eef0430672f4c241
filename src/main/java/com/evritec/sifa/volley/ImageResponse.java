package com.evritec.sifa.volley;

import android.graphics.Bitmap;

import com.android.volley.Response;
import com.evritec.sifa.MyApplication;
import com.evritec.sifa.utils.MD5;

public class ImageResponse implements Response.Listener<Bitmap> {

    private MyApplication myApplication;
    private String key;

    public ImageResponse(MyApplication application, String id) {
        myApplication = application;
        key = MD5.crypt(id);
    }

    @Override
    public void onResponse(Bitmap bitmap) {
        if (bitmap != null && !myApplication.getImageCacheManager().containsKey(key)) {
            myApplication.getImageCacheManager().putBitmap(key, bitmap);
        }
    }

}
