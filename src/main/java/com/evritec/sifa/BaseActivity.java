package com.evritec.sifa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.evritec.sifa.activity.CompositeIndexActivity;
import com.evritec.sifa.activity.FriendDetailsActivity;
import com.evritec.sifa.activity.LoginActivity;
import com.evritec.sifa.activity.StockActivity;
import com.evritec.sifa.adapter.INotifyFriendListAdapterDataChange;
import com.evritec.sifa.beans.EnumUtil;
import com.evritec.sifa.beans.Stock;
import com.evritec.sifa.beans.UserBoxContent;
import com.evritec.sifa.beans.UserFriend;
import com.evritec.sifa.beans.UserMessage;
import com.evritec.sifa.components.RoundImageView;
import com.evritec.sifa.components.TextViewFixTouchConsume;
import com.evritec.sifa.model.imp.UserFriendModel;
import com.evritec.sifa.services.HttpService;
import com.evritec.sifa.services.NotificationService;
import com.evritec.sifa.services.SoundService;
import com.evritec.sifa.tcp.TcpService;
import com.evritec.sifa.utils.NetUtil;
import com.evritec.sifa.utils.ToastUtil;
import com.evritec.sifa.utils.XLog;
import com.evritec.sifa.volley.ImageResponse;
import com.evritec.user.api.protobuf.member.MemberProPuf;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseActivity extends AppCompatActivity implements View.OnTouchListener, BaseFragment.IGetStockCallback {

    protected final String TAG = this.getClass().getName();
    private BroadcastReceiver mNetStateReceiver = null;
    private BroadcastReceiver mNotificationReceiver = null;
    private boolean netWorkState = false;
    private final BaseHandler mHandler = new BaseHandler(this);

    private VelocityTracker mVelocityTracker;
    private float xDown;
    private float xMove;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsConfig.setAppkey(this, "YOUR_UMENG_APPKEY"); //UMENG
        if (checkUserLogin()) {
            if (!getBasePresenter().isUserLogin()) {
                finish();
                toLoginActivity();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        onNetworkChanged();
        netWorkState = NetUtil.isNetworkConnected(this);
        registerConnectivityReceiver();
        registerNotificationReceiver(); //通知广播
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(getClass().getName()); //UMENG
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterConnectivityReceiver();
        unregisterNotificationReceiver();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(getClass().getName()); //UMENG
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (getBasePresenter() != null) {
            getBasePresenter().cancelTask();
        }
    }

    protected abstract boolean checkUserLogin();

    public abstract BasePresenter getBasePresenter();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        fixInputMethodManagerLeak(this);
        getMyHandler().removeCallbacksAndMessages(null);
        ToastUtil.cancelToast();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        createVelocityTracker(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                xDown = event.getRawX();
                break;
            case MotionEvent.ACTION_MOVE:
                xMove = event.getRawX();
                //活动的距离
                int distanceX = (int) (xMove - xDown);
                //获取顺时速度
                int xSpeed = getScrollVelocity();
                XLog.i("tag", "===> distanceX = "+distanceX + ", xSpeed = " +xSpeed);
                //当滑动的距离大于150时,且x方向的速度大于200时
                if (distanceX > 150 && xSpeed > 200) {
                    XLog.i("tag", "===> is finish");
                    finish();
                    break;
                }else {
                    XLog.i("tag", "===> is not work");
                }
                break;
            case MotionEvent.ACTION_UP:
                recycleVelocityTracker();
                break;
        }
        return true;
    }

    /**
     * 创建用来计算手指滑动速度的对象
     * @param event
     */
    private void createVelocityTracker(MotionEvent event) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
    }

    /**
     * 回收VelocityTracker对象
     */
    private void recycleVelocityTracker() {
        mVelocityTracker.recycle();
        mVelocityTracker = null;
    }

    /**
     * 获取x方向的滑动速度
     * @return
     */
    private int getScrollVelocity() {
        //初始化速度的单位
        mVelocityTracker.computeCurrentVelocity(1000);
        int velocity = (int) mVelocityTracker.getXVelocity();
        return Math.abs(velocity);
    }

    protected View.OnClickListener getNavigationOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseActivity.this.finish();
            }
        };
    }

    public static class BaseHandler extends Handler {

        protected WeakReference<BaseActivity> mActivity;

        public BaseHandler(BaseActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message message) {
            BaseActivity theActivity = mActivity.get();//获取弱引用的成员
            removeMessages(message.what);
            switch (message.what) {
                case -1:
                    if (theActivity != null) {
                        NetUtil.showTimeoutError(theActivity.getMyApplication());
                    }
                    break;
                case -2:
                    if (theActivity != null) {
                        theActivity.onNetworkChanged();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void showTimeoutError() {
        this.getMyHandler().sendEmptyMessage(-1); //发送请求超时消息
    }

    @Override
    public MyApplication getMyApplication() {
        return (MyApplication) this.getApplication();
    }

    public BaseHandler getMyHandler() {
        return mHandler;
    }

    @Override
    public Stock getStock() {
        return this.getIntent().getParcelableExtra("stock");
    }

    protected Intent setStock(Stock stock) {
        Intent intent = new Intent();
        intent.putExtra("stock", stock);
        return intent;
    }

    /**
     * 动态注册广播-服务器推送消息通知
     */
    private void registerNotificationReceiver() {
        if (mNotificationReceiver == null) {
            mNotificationReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (action != null && action.equals("com.evritec.sifa.ACTION_NOTIFICATION")) {
                        UserMessage userMessage = intent.getParcelableExtra("com.evritec.sifa.notification.data");
                        String discussId = intent.getStringExtra("discussId");
                        onNotificationReceive(userMessage, discussId);
                        mNotificationReceiver.abortBroadcast(); //在有序广播中，阻止广播接收者向下传递。
                    }
                }
            };
            IntentFilter mFilter = new IntentFilter();
            mFilter.addAction("com.evritec.sifa.ACTION_NOTIFICATION");
            mFilter.setPriority(1000);
            registerReceiver(mNotificationReceiver, mFilter, HttpService.PERMISSION_NOTIFICATION, null);
        }
    }

    /**
     * 动态注销广播-服务器推送消息通知
     */
    private void unregisterNotificationReceiver() {
        if (mNotificationReceiver != null) {
            this.unregisterReceiver(mNotificationReceiver);
            mNotificationReceiver = null;
        }
    }

    protected void sendVibrator() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        long[] pattern = {100, 400, 100, 400};
        vibrator.vibrate(pattern, -1);
    }

    protected void playNotificationSound() {
        Intent intent = new Intent();
        intent.setClass(this, SoundService.class);
        intent.putExtra("actionCode", 1);
        startService(intent);
    }

    /**
     * 动态注册广播-网络状态改变
     */
    private void registerConnectivityReceiver() {
        if (mNetStateReceiver == null) {
            mNetStateReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (action != null && action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                        boolean state = NetUtil.isNetworkConnected(BaseActivity.this);
                        if (netWorkState != state) {
                            BaseActivity.this.getMyHandler().removeMessages(-2);
                            BaseActivity.this.getMyHandler().sendEmptyMessageDelayed(-2, 500L);
                            netWorkState = state;
                        }
                    }
                }
            };
            IntentFilter mFilter = new IntentFilter();
            mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            this.registerReceiver(mNetStateReceiver, mFilter);
        }
    }

    /**
     * 动态注销广播-网络状态改变
     */
    private void unregisterConnectivityReceiver() {
        if (mNetStateReceiver != null) {
            this.unregisterReceiver(mNetStateReceiver);
            mNetStateReceiver = null;
        }
    }

    protected void onNotificationReceive(UserMessage userMessage, String discussId) {
        sendUserMessageNotification(userMessage, discussId);
    }

    private void sendUserMessageNotification(UserMessage userMessage, String discussId) {
        Intent intent = new Intent();
        intent.setClass(this, NotificationService.class);
        intent.putExtra("actionCode", 1);
        intent.putExtra("com.evritec.sifa.notification.data", userMessage);
        intent.putExtra("discussId", discussId);
        startService(intent);
    }

    public void initMsg(UserFriend to, List<UserBoxContent> userBoxContents, TextViewFixTouchConsume msg) {
        initMsg(to, userBoxContents, msg, null);
    }

    /**
     * 组织讨论消息内容
     *
     * @param to              被回复人
     * @param userBoxContents
     * @param msg
     * @param preText         前驱文本
     */
    public void initMsg(UserFriend to, List<UserBoxContent> userBoxContents, TextViewFixTouchConsume msg, SpannableString preText) {
        msg.setText("");
        if (preText != null) {
            msg.append(preText);
            msg.append("  ");
        }
        if (to != null && to.getUserNickName() != null && to.getUserNickName().length() > 0) {
            msg.append(getNickNameSpStrReply(to));
            msg.setHighlightColor(Color.TRANSPARENT);
            msg.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance()); //设置点击事件响应
        }

        if (userBoxContents != null && userBoxContents.size() > 0) {
            for (int i = 0; i < userBoxContents.size(); i++) {
                UserBoxContent userBoxContent = userBoxContents.get(i);
                if (MemberProPuf.ContentType.USERINFO.name().equals(userBoxContent.getContentType())) { //@某用户
                    if (userBoxContent.getUserFriend() != null && userBoxContent.getUserFriend().getUserNickName() != null && userBoxContent.getUserFriend().getUserNickName().length() > 0) {
                        SpannableString nickNameSpStr = getNickNameSpStrAt(userBoxContent.getUserFriend());
                        msg.append(nickNameSpStr);
                        msg.setHighlightColor(Color.TRANSPARENT);
                        msg.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
                    }
                } else if (MemberProPuf.ContentType.STOCKINFO.name().equals(userBoxContent.getContentType())) {
                    if (userBoxContent.getStock() != null && userBoxContent.getStock().getStockName() != null && userBoxContent.getStock().getStockName().length() > 0) {
                        SpannableString stockSpStr = getStockSpStr(userBoxContent.getStock());
                        msg.append(stockSpStr);
                        msg.setHighlightColor(Color.TRANSPARENT);
                        msg.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
                    }
                } else if (MemberProPuf.ContentType.TEXT.name().equals(userBoxContent.getContentType())) {
                    msg.append(userBoxContent.getContentText());
                }
            }
        }

    }

    public void onNetworkChanged() {
        XLog.d(TAG, ".onNetworkChanged.");
    }

    public Drawable getEditTextErrorIcon() {
        Drawable dr = getResources().getDrawable(R.drawable.icon_prohibited);
        if (dr != null) {
            dr.setBounds(0, 0, 50, 50);
        }
        return dr;
    }

    public void toLoginActivity() {
        Intent intent = new Intent();
        intent.setClass(this, LoginActivity.class);
        startActivity(intent);
    }

    public void toStockActivity(Stock stock) {
        Intent intent = setStock(stock);
        intent.setClass(this, StockActivity.class);
        startActivity(intent);
    }

    public void toCompositeIndexActivity(Stock stock) {
        Intent intent = setStock(stock);
        intent.setClass(this, CompositeIndexActivity.class);
        startActivity(intent);
    }

    private SpannableString getNickNameSpStr(final UserFriend userFriend, boolean hasAt, final String color) {
        String spr = "";
        if (userFriend.getUserId().equals(getBasePresenter().getUserId())) {
            spr = "@" + this.getString(R.string.me) + " ";
        } else {
            spr = "@" + userFriend.getUserNickName() + " ";
        }
        SpannableString nickNameSpStr = new SpannableString(spr);
        nickNameSpStr.setSpan(new ClickableSpan() {

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor(color));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                toFriendDetails(userFriend);
            }
        }, 0, spr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return nickNameSpStr;
    }

    public SpannableString getNickNameSpStrReply(UserFriend userFriend) {
        return getNickNameSpStr(userFriend, false, "#e34c55");
    }

    public SpannableString getNickNameSpStrAt(UserFriend userFriend) {
        return getNickNameSpStr(userFriend, true, "#e34c55");
    }

    public SpannableString getStockSpStr(final Stock stock) {
        SpannableString stockSpStr = new SpannableString("#" + stock.getStockName() + "#");
        stockSpStr.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.purple));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                toStockActivity(stock);
            }
        }, 0, stock.getStockName().length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return stockSpStr;
    }

    public void toFriendDetails(UserFriend userFriend) { //跳转到对应的好友资料
        Intent intent = new Intent();
        intent.putExtra("userFriend", userFriend);
        if (userFriend.getUserId().equals(getBasePresenter().getUserId())) {
            intent.setClass(this, FriendDetailsActivity.class);
        } else {
            UserFriendModel userFriendModel = new UserFriendModel(this);
            UserFriend u = userFriendModel.getUserFriend(userFriend.getUserId());
            if (u != null && u.getStatus() != null &&
                    (u.getStatus().equals(EnumUtil.FriendStatus.F_ACCEPT.name()) || u.getStatus().equals(EnumUtil.FriendStatus.F_BE_HANDLE.name()))) {
                intent.setClass(this, FriendDetailsActivity.class);
            } else {
                intent.setClass(this, FriendDetailsActivity.class);
            }
        }

        startActivity(intent);
    }

    public void downloadUserIconWithCache(List<UserFriend> userFriendList, final INotifyFriendListAdapterDataChange change) {
        if (userFriendList != null) {
            for (int i = 0; i < userFriendList.size(); i++) {
                if (!getBasePresenter().isUserLogoCache(userFriendList.get(i).getUserLogo())) {
                    final MyApplication myApplication = this.getMyApplication();
                    myApplication.getUserQueue().add(
                            new BasePresenter.UserLogoImageRequest(this.getMyApplication(), userFriendList.get(i).getLogo(),
                                    new ImageResponse(this.getMyApplication(), userFriendList.get(i).getUserLogo()) {
                                        @Override
                                        public void onResponse(Bitmap bitmap) {
                                            super.onResponse(bitmap);
                                            change.notifyDataChange();
                                        }
                                    },
                                    new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                        }
                                    })
                    );
                }
            }
        }
    }

    public void initUserIcon(RoundImageView userIcon, UserFriend userFriend) {
        if (userFriend != null && userFriend.getUserLogo() != null && userFriend.getUserLogo().length() != 0) {
            if (getBasePresenter().isUserLogoCache(userFriend.getUserLogo())) {
                Bitmap bitmap = getBasePresenter().loadUserLogoFromCache(this.getMyApplication(), userFriend.getUserLogo());
                if (bitmap != null) {
                    userIcon.setImageBitmap(bitmap);
                    return;
                }
            }
            userIcon.setImageResource(R.drawable.user_icon);
        } else {
            userIcon.setImageResource(R.drawable.user_icon);
        }
    }

    public void initSingleUserIcon(final RoundImageView userIcon, UserFriend userFriend) {
        if (userFriend != null && userFriend.getUserLogo() != null && userFriend.getUserLogo().length() != 0) {
            if (getBasePresenter().isUserLogoCache(userFriend.getUserLogo())) {
                Bitmap bitmap = getBasePresenter().loadUserLogoFromCache(this.getMyApplication(), userFriend.getUserLogo());
                if (bitmap != null) {
                    userIcon.setImageBitmap(bitmap);
                    return;
                }
            }
            userIcon.setImageResource(R.drawable.user_icon);

            if (userFriend.getUserId().equals(getBasePresenter().getUserId())) {
                getBasePresenter().downLoadUserLogo(new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap bitmap) {
                        userIcon.setImageBitmap(bitmap);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        userIcon.setImageResource(R.drawable.user_icon);
                    }
                });
            } else {
                final MyApplication myApplication = this.getMyApplication();
                myApplication.getUserQueue().add(
                        new BasePresenter.UserLogoImageRequest(this.getMyApplication(), userFriend.getLogo(),
                                new ImageResponse(this.getMyApplication(), userFriend.getUserLogo()) {
                                    @Override
                                    public void onResponse(Bitmap bitmap) {
                                        super.onResponse(bitmap);
                                        userIcon.setImageBitmap(bitmap);
                                    }
                                },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError volleyError) {
                                        userIcon.setImageResource(R.drawable.user_icon);
                                    }
                                })
                );
            }
        } else {
            userIcon.setImageResource(R.drawable.user_icon);
        }
    }

    public void startSubscribeTcpServer(int code, ArrayList<Stock> stockList) {
        startSubscribeTcpServer(code, stockList, -1);
    }

    public void startSubscribeTcpServer(int code, ArrayList<Stock> stockList, int kLineType) {
        Intent intent = new Intent();
        intent.setClass(this, TcpService.class);
        intent.putExtra("actionCode", code);
        if (kLineType != -1) {
            intent.putExtra("kLineType", kLineType);
        }
        if (stockList != null && stockList.size() > 0) {
            intent.putParcelableArrayListExtra("stocks", stockList);
        }
        startService(intent);
    }

    public static void fixInputMethodManagerLeak(Context destContext) {
        if (destContext == null) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) destContext.getSystemService(INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }

        String[] arr = new String[]{"mCurRootView", "mServedView", "mNextServedView"};
        for (String param : arr) {
            try {
                Field f = imm.getClass().getDeclaredField(param);
                if (!f.isAccessible()) {
                    f.setAccessible(true);
                }
                Object obj_get = f.get(imm);
                if (obj_get != null && obj_get instanceof View) {
                    View v_get = (View) obj_get;
                    if (v_get.getContext() == destContext) {
                        f.set(imm, null);
                    } else {
                        break;
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }
}
