package com.evritec.sifa.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.evritec.sifa.BaseService;
import com.evritec.sifa.activity.MyFriendActivity;
import com.evritec.sifa.activity.StockMessageActivity;
import com.evritec.sifa.beans.EnumUtil;
import com.evritec.sifa.beans.UserBoxContent;
import com.evritec.sifa.beans.UserMessage;
import com.evritec.sifa.presenter.NotificationServicePresenter;
import com.evritec.sifa.view.INotificationView;
import com.evritec.user.api.protobuf.member.MemberProPuf.ContentType;

import java.util.List;

/**
 * Posts a status-bar notification for a pushed message (actionCode 1, extras
 * "com.evritec.sifa.notification.data" and "discussId"); tapping it opens the message's thread,
 * or the friend list for a friend request.
 */
public class NotificationService extends BaseService implements INotificationView {

    private static final String CHANNEL_ID = "sifa_messages";

    private NotificationServicePresenter mPresenter;

    @Override
    public void onCreate() {
        mPresenter = new NotificationServicePresenter(this);
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getIntExtra("actionCode", 0) == 1) {
            UserMessage userMessage = intent.getParcelableExtra("com.evritec.sifa.notification.data");
            if (userMessage != null) {
                showNotification(userMessage, intent.getStringExtra("discussId"));
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onNetworkChanged() {
    }

    private void showNotification(UserMessage userMessage, String discussId) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }

        Intent target = new Intent();
        String type = userMessage.getMessageType();
        if (EnumUtil.MessageType.ADD_FRIEND.name().equals(type)
                || EnumUtil.MessageType.ADD_FRIEND_ACCEPT.name().equals(type)) {
            target.setClass(this, MyFriendActivity.class);
        } else {
            target.setClass(this, StockMessageActivity.class);
            target.putExtra("stock", userMessage.getStock());
            target.putExtra("userMessage", userMessage);
            target.putExtra("discussId", discussId);
        }
        target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        int notificationId = userMessage.getMessageId() != null
                ? userMessage.getMessageId().hashCode() : (int) System.currentTimeMillis();
        int pendingFlags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= 23) {
            pendingFlags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, target, pendingFlags);

        String title = getApplicationInfo().loadLabel(getPackageManager()).toString();
        if (userMessage.getFrom() != null && userMessage.getFrom().getUserNickName() != null) {
            title = userMessage.getFrom().getUserNickName();
        }

        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            if (manager.getNotificationChannel(CHANNEL_ID) == null) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        getApplicationInfo().loadLabel(getPackageManager()), NotificationManager.IMPORTANCE_DEFAULT));
            }
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        int icon = getApplicationInfo().icon != 0 ? getApplicationInfo().icon : android.R.drawable.stat_notify_chat;
        builder.setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(getContentText(userMessage.getUserBoxContentList()))
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        manager.notify(notificationId, builder.build());
    }

    /**
     * The message text: plain text as it is, users as "@nickname", stocks by name.
     */
    private static String getContentText(List<UserBoxContent> contents) {
        StringBuilder text = new StringBuilder();
        if (contents != null) {
            for (UserBoxContent content : contents) {
                if (ContentType.USERINFO.name().equals(content.getContentType()) && content.getUserFriend() != null
                        && content.getUserFriend().getUserNickName() != null) {
                    text.append('@').append(content.getUserFriend().getUserNickName()).append(' ');
                } else if (ContentType.STOCKINFO.name().equals(content.getContentType()) && content.getStock() != null
                        && content.getStock().getStockName() != null) {
                    text.append(content.getStock().getStockName());
                } else if (content.getContentText() != null) {
                    text.append(content.getContentText());
                }
            }
        }
        return text.toString();
    }
}
