package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the RongCloud IM kit's RongIM: not the real SDK. A small chat kept in this
 * process: connect accepts any non-empty token ("rong:&lt;userId&gt;" stands for that user, any
 * other token for itself), startPrivateChat opens {@link ConversationActivity}, and messages
 * typed there are kept in memory per conversation of the connected user.
 */
public class RongIM {

    /** Supplies names (used as conversation titles) and portraits for user ids. */
    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    private static final String TOKEN_PREFIX = "rong:";
    private static final RongIM INSTANCE = new RongIM();

    private Context appContext;
    private RongIMClient client;
    private UserInfoProvider userInfoProvider;
    private boolean cacheUserInfo;
    private UserInfo currentUserInfo;
    private final Map<String, UserInfo> userInfoCache = new HashMap<String, UserInfo>();
    /** Titles given to startPrivateChat, by target id. */
    private final Map<String, String> chatTitles = new HashMap<String, String>();
    /** Conversations by owner (the connected user id, "" when none) then target id. */
    private final Map<String, Map<String, Conversation>> conversations =
            new HashMap<String, Map<String, Conversation>>();
    /** Message lines by owner then target id. */
    private final Map<String, Map<String, List<String>>> messages =
            new HashMap<String, Map<String, List<String>>>();

    private RongIM() {
    }

    public static void init(Context context) {
        if (context != null) {
            INSTANCE.appContext = context.getApplicationContext() != null
                    ? context.getApplicationContext() : context;
        }
    }

    public static RongIM getInstance() {
        return INSTANCE;
    }

    /**
     * Connects synchronously: onSuccess with the user id the token stands for, or onError with
     * PARAMETER_ERROR for a null or empty token (and null is returned).
     */
    public static RongIMClient connect(String token, RongIMClient.ConnectCallback callback) {
        if (token == null || token.length() == 0) {
            if (callback != null) {
                callback.onError(RongIMClient.ErrorCode.PARAMETER_ERROR);
            }
            return null;
        }
        String userId = token.startsWith(TOKEN_PREFIX) ? token.substring(TOKEN_PREFIX.length()) : token;
        RongIMClient newClient = new RongIMClient(userId);
        synchronized (INSTANCE) {
            INSTANCE.client = newClient;
        }
        if (callback != null) {
            callback.onSuccess(userId);
        }
        return newClient;
    }

    /** The connection, or null while not connected. */
    public synchronized RongIMClient getRongIMClient() {
        return client;
    }

    public synchronized void disconnect(boolean isReceivePush) {
        client = null;
    }

    public synchronized void disconnect() {
        client = null;
    }

    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        synchronized (INSTANCE) {
            INSTANCE.userInfoProvider = provider;
            INSTANCE.cacheUserInfo = isCacheUserInfo;
            INSTANCE.userInfoCache.clear();
        }
    }

    public synchronized void refreshUserInfoCache(UserInfo userInfo) {
        if (userInfo != null && userInfo.getUserId() != null) {
            userInfoCache.put(userInfo.getUserId(), userInfo);
        }
    }

    public synchronized void setCurrentUserInfo(UserInfo userInfo) {
        currentUserInfo = userInfo;
        refreshUserInfoCache(userInfo);
    }

    /** Opens the one-to-one conversation screen with that user, titled {@code title}. */
    public void startPrivateChat(Context context, String targetUserId, String title) {
        if (context == null || targetUserId == null || targetUserId.length() == 0) {
            return;
        }
        synchronized (this) {
            if (title != null && title.length() > 0) {
                chatTitles.put(targetUserId, title);
            }
        }
        Uri uri = Uri.parse("rong://" + context.getPackageName()).buildUpon()
                .appendPath("conversation")
                .appendPath(Conversation.ConversationType.PRIVATE.getName())
                .appendQueryParameter("targetId", targetUserId)
                .appendQueryParameter("title", title == null ? "" : title)
                .build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setClass(context, ConversationActivity.class);
        intent.putExtra(ConversationActivity.EXTRA_TARGET_ID, targetUserId);
        intent.putExtra(ConversationActivity.EXTRA_TITLE, title);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    // ---- the in-process chat (used by the stand-in's own screens) ----

    /** The connected user's id, or null while not connected. */
    public synchronized String getCurrentUserId() {
        return client == null ? null : client.getCurrentUserId();
    }

    /** The connected user's conversations, latest first. */
    public synchronized List<Conversation> getConversationList() {
        Map<String, Conversation> map = conversations.get(owner());
        List<Conversation> list = map == null
                ? new ArrayList<Conversation>() : new ArrayList<Conversation>(map.values());
        Collections.sort(list, new Comparator<Conversation>() {
            @Override
            public int compare(Conversation a, Conversation b) {
                return a.getSentTime() == b.getSentTime() ? 0 : (a.getSentTime() > b.getSentTime() ? -1 : 1);
            }
        });
        return list;
    }

    /** Message lines ("name: text") of the conversation with that user, oldest first. */
    public synchronized List<String> getMessages(String targetId) {
        Map<String, List<String>> map = messages.get(owner());
        List<String> list = map == null ? null : map.get(targetId);
        return list == null ? new ArrayList<String>() : new ArrayList<String>(list);
    }

    /** Keeps a text message sent by the current user to {@code targetId}. */
    public synchronized void sendTextMessage(String targetId, String text) {
        if (targetId == null || text == null || text.length() == 0) {
            return;
        }
        String owner = owner();
        Map<String, Conversation> convs = conversations.get(owner);
        if (convs == null) {
            convs = new HashMap<String, Conversation>();
            conversations.put(owner, convs);
        }
        Conversation conv = convs.get(targetId);
        if (conv == null) {
            conv = new Conversation(Conversation.ConversationType.PRIVATE, targetId, getTitle(targetId));
            convs.put(targetId, conv);
        }
        Map<String, List<String>> msgs = messages.get(owner);
        if (msgs == null) {
            msgs = new HashMap<String, List<String>>();
            messages.put(owner, msgs);
        }
        List<String> lines = msgs.get(targetId);
        if (lines == null) {
            lines = new ArrayList<String>();
            msgs.put(targetId, lines);
        }
        String me = owner.length() == 0 ? "me" : getName(owner, owner);
        lines.add(me + ": " + text);
        conv.setLatestText(text);
        conv.setConversationTitle(getTitle(targetId));
        long now = System.currentTimeMillis();
        conv.setSentTime(Math.max(now, lastSentTime + 1));
        lastSentTime = conv.getSentTime();
    }

    private long lastSentTime;

    /** Title of the conversation with that user: the provider's name, else the title given to startPrivateChat, else the id. */
    public synchronized String getTitle(String targetId) {
        String title = chatTitles.get(targetId);
        return getName(targetId, title != null ? title : targetId);
    }

    private String getName(String userId, String fallback) {
        UserInfo info = userInfoCache.get(userId);
        if (info == null && currentUserInfo != null && userId.equals(currentUserInfo.getUserId())) {
            info = currentUserInfo;
        }
        if (info == null && userInfoProvider != null) {
            info = userInfoProvider.getUserInfo(userId);
            if (info != null && cacheUserInfo) {
                userInfoCache.put(userId, info);
            }
        }
        if (info != null && info.getName() != null && info.getName().length() > 0) {
            return info.getName();
        }
        return fallback;
    }

    private String owner() {
        return client == null ? "" : client.getCurrentUserId();
    }
}
