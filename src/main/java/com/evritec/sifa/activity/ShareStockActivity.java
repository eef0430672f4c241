/*
 * Shows a screenshot whose file path arrives in the launching Intent's "path" extra, and shares it
 * to WeChat either into a chat session or onto the timeline. onCreate decodes the file once into a
 * Bitmap that serves as both the preview and the source of the share thumbnail, while the full
 * image is sent by file path. onDestroy recycles that Bitmap. The screen closes on its close
 * button or whenever it is paused.
 */
package com.evritec.sifa.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.evritec.sifa.BaseActivity;
import com.evritec.sifa.BasePresenter;
import com.evritec.sifa.R;
import com.evritec.sifa.utils.WXUtils;

/**
 * 用户股票分享界面
 */

public class ShareStockActivity extends BaseActivity implements View.OnClickListener {
    private ImageView close;
    private ImageView stockScreenshot;
    private TextView shareStockToWx;
    private TextView shareStockToPyq;
    private IWXAPI api;
    /**
     * Stays null when the file cannot be decoded; wxShare then returns without sending anything.
     */
    private Bitmap bitmap = null;
    private String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_stock);
        close = (ImageView) findViewById(R.id.iv_share_stock_close);
        stockScreenshot = (ImageView) findViewById(R.id.iv_share_stock_screenshot);
        shareStockToWx = (TextView) findViewById(R.id.tv_share_stock_to_wx);
        shareStockToPyq = (TextView) findViewById(R.id.tv_share_stock_to_pyq);
        // The same app id string is passed both when creating the API object and when registering
        // it.
        api = WXAPIFactory.createWXAPI(getMyApplication(), "YOUR_WX_APP_ID", false);
        api.registerApp("YOUR_WX_APP_ID");
        path = getIntent().getStringExtra("path");
        bitmap = BitmapFactory.decodeFile(path);
        stockScreenshot.setImageBitmap(bitmap);
        shareStockToWx.setOnClickListener(this);
        shareStockToPyq.setOnClickListener(this);
        close.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        api.unregisterApp();
        // Recycling frees the pixel memory now; the isRecycled guard keeps a second pass from
        // touching an already recycled Bitmap.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Finishing on every pause closes the screen as soon as another activity comes to the
        // front, such as WeChat after a share, so it is not there on return.
        finish();
    }

    private void wxShare(int flag) {
        if (bitmap == null) {
            return;
        }
        WXImageObject imgObj = new WXImageObject();
        imgObj.setImagePath(path);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        int THUMB_SIZE = 150;
        // The thumbnail is forced to 150x150 whatever the aspect ratio, so a 1080x1920 screenshot
        // is squashed into a square.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
        msg.thumbData = WXUtils.bmpToByteArray(thumbBmp, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = WXUtils.buildTransaction("img");
        req.message = msg;
        // A flag of 0 or below sends to a chat session and 1 or above posts to the timeline;
        // onClick passes 0 for the chat button and 1 for the timeline button.
        req.scene = flag <= 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        api.sendReq(req);
    }

    @Override
    protected boolean checkUserLogin() {
        return false;
    }

    @Override
    public BasePresenter getBasePresenter() {
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_share_stock_close:
                this.finish();
                break;
            case R.id.tv_share_stock_to_wx:
                wxShare(0);
                break;
            case R.id.tv_share_stock_to_pyq:
                wxShare(1);
                break;
        }

    }
}
