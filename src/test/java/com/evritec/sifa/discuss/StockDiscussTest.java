package com.evritec.sifa.discuss;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentManager;
import android.widget.ListView;
import android.widget.ScrollView;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.evritec.app.api.protobuf.base.BaseAgreementProPuf;
import com.evritec.app.api.protobuf.stockbaseInfo.StockCodeInfoProPuf;
import com.evritec.sifa.AppTest;
import com.evritec.sifa.R;
import com.evritec.sifa.activity.LoginActivity;
import com.evritec.sifa.activity.MainActivity;
import com.evritec.sifa.activity.MessageActivity;
import com.evritec.sifa.activity.StockMessageActivity;
import com.evritec.sifa.activity.MyFriendActivity;
import com.evritec.sifa.activity.SelectFriendActivity;
import com.evritec.sifa.activity.SelectStockActivity;
import com.evritec.sifa.activity.ShareStockActivity;
import com.evritec.sifa.utils.FileUtils;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import org.robolectric.shadows.ShadowToast;
import android.graphics.BitmapFactory;
import com.evritec.sifa.activity.StockActivity;
import com.evritec.sifa.beans.Stock;
import com.evritec.sifa.fragments.ReviewFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.evritec.sifa.stubs.MemberServer;
import com.evritec.sifa.stubs.Relay;
import com.evritec.sifa.utils.SharedPreferencesUtil;
import com.evritec.user.api.protobuf.member.MemberProPuf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import cn.trinea.android.view.autoscrollviewpager.RecyclingPagerAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StockDiscussTest extends AppTest {
    /** The other users' comments carry times before this device's clock (set at its login). */
    private static long createTime = System.currentTimeMillis() - 600000;

    @Test
    public void tickerTurnsTheNewestCommentsAndTakesPushedOnes() throws Exception {
        MemberServer.User me = user("13150000001", "ticker-me");
        MemberServer.User other = user("13150000002", "ticker-other");
        for (int i = 1; i <= 9; i++) {
            comment(other, "SZ", "300789", "t" + i);
        }
        login(me);
        StockActivity stock = openStock("SZ", "300789", "云帆智能");
        final ViewPager pager = (ViewPager) stock.findViewById(R.id.viewpager);
        waitFor("ticker", () -> pager.getAdapter() != null);
        // the newest 8 of the stand-in, oldest first: t2 .. t9
        assertEquals("t2", page(pager));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertEquals("t3", page(pager));
        waitFor("discussion subscription", () -> subscribed(me));
        comment(other, "SZ", "300789", "pushed");
        waitFor("pushed comment", () -> page(pager).contains("pushed"));
    }


    @Test
    public void discussionShowsHotAndNewestPagesBothWaysAndTakesPushes() throws Exception {
        MemberServer.User me = user("13150000003", "read-me");
        MemberServer.User other = user("13150000004", "read-other");
        for (int i = 1; i <= 32; i++) {
            comment(other, "SZ", "000456", "r" + i);
        }
        discuss("SZ000456", "r5").approvers.add(other.id); // liked, so hot
        login(me);
        ReviewFragment review = openReview(openStock("SZ", "000456", "东岳材料"));
        final ListView hot = (ListView) review.getView().findViewById(R.id.layout_stock_wonderful_comments_list);
        final ListView newest = (ListView) review.getView().findViewById(R.id.layout_stock_news_comments_list);
        final PullToRefreshScrollView scroll = (PullToRefreshScrollView) review.getView().findViewById(R.id.pull_refresh_scrollview);
        waitFor("hot and newest", () -> count(hot) > 0 && count(newest) >= 30);
        assertEquals("r5", row(hot, 0));
        assertEquals("r32", row(newest, 0));
        assertEquals("r3", row(newest, 29));
        // older by pulling up
        pull(scroll, false);
        waitFor("older page", () -> "r1".equals(row(newest, 31)) && !scroll.isRefreshing());
        assertEquals("r2", row(newest, 30));
        // newer by pulling down: the relay lost the subscription, so nothing is pushed
        for (Relay.Session s : standIns.relay().sessions()) {
            if (me.id.equals(s.userId)) s.discussions = null;
        }
        comment(other, "SZ", "000456", "r33");
        pull(scroll, true);
        waitFor("newer comment", () -> "r33".equals(row(newest, 0)));
        // live: the newest load subscribes again
        waitFor("discussion subscription", () -> subscribed(me));
        comment(other, "SZ", "000456", "r34");
        waitFor("pushed comment", () -> "r34".equals(row(newest, 0)));
        assertEquals("r33", row(newest, 1));
        // offline a pull closes at once
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        pull(scroll, false);
        pump();
        assertFalse(scroll.isRefreshing());
    }

    @Test
    public void likeAndUnlikeFollowTheStandInCount() throws Exception {
        MemberServer.User me = user("13150000005", "like-me");
        MemberServer.User other = user("13150000006", "like-other");
        comment(other, "SZ", "300215", "like this");
        MemberServer.Discuss d = discuss("SZ300215", "like this");
        d.approvers.add(other.id);
        login(me);
        ReviewFragment review = openReview(openStock("SZ", "300215", "青禾医药"));
        final ListView newest = (ListView) review.getView().findViewById(R.id.layout_stock_news_comments_list);
        waitFor("newest", () -> "like this".equals(row(newest, 0)));
        assertEquals("1", rowView(newest, 0, R.id.approved_count));
        rowView(newest, 0).findViewById(R.id.approved_icon).performClick();
        waitFor("liked", () -> "2".equals(rowView(newest, 0, R.id.approved_count)));
        assertTrue(d.approvers.contains(me.id));
        rowView(newest, 0).findViewById(R.id.approved_icon).performClick();
        waitFor("unliked", () -> "1".equals(rowView(newest, 0, R.id.approved_count)));
        assertFalse(d.approvers.contains(me.id));
    }

    @Test
    public void tappingACommentRepliesAndTappingOwnResets() throws Exception {
        MemberServer.User me = user("13150000007", "reply-me");
        MemberServer.User other = user("13150000008", "reply-other");
        comment(other, "SH", "600123", "reply to me");
        login(me);
        ReviewFragment review = openReview(openStock("SH", "600123", "华星科技"));
        final ListView newest = (ListView) review.getView().findViewById(R.id.layout_stock_news_comments_list);
        EditText box = (EditText) review.getView().findViewById(R.id.send_msg);
        waitFor("newest", () -> "reply to me".equals(row(newest, 0)));
        newest.performItemClick(rowView(newest, 0), 0, 0);
        assertEquals(app.getString(R.string.reply_hint, "reply-other"), box.getHint().toString());
        box.setText("agreed");
        review.getView().findViewById(R.id.send_discuss).performClick();
        waitFor("reply stored", () -> last("SH600123").content.get(0).getContentText().equals("agreed"));
        MemberServer.Discuss reply = last("SH600123");
        assertEquals(MemberProPuf.MessageType.REPLY, reply.type);
        assertEquals(other.id, reply.toId);
        assertEquals("reply to me", reply.parent.content.get(0).getContentText());
        waitFor("own reply shown", () -> row(newest, 0).endsWith("agreed"));
        // tapping one's own comment resets the target
        newest.performItemClick(rowView(newest, 0), 0, 0);
        assertEquals(app.getString(R.string.to_login_to_input), box.getHint().toString());
    }

    @Test
    public void postsACommentWithFriendAndStock() throws Exception {
        MemberServer.User me = user("13150000009", "post-me");
        MemberServer.User friend = user("13150000010", "postfriend");
        post(MemberProPuf.SendAddFriendReq.newBuilder().setRequest(request(BaseAgreementProPuf.ActionAPI.SEND_ADD_FRIEND))
                .setUserToken(friend.token).setFriendId(me.id).build());
        post(MemberProPuf.SendAddFriendReq.newBuilder().setRequest(request(BaseAgreementProPuf.ActionAPI.SEND_ADD_FRIEND))
                .setUserToken(me.token).setFriendId(friend.id).build());
        comment(friend, "SZ", "300215", "first");
        friend.sign = "steady";
        login(me);
        start(MyFriendActivity.class); // brings the friend list to the device
        ReviewFragment review = openReview(openStock("SZ", "300215", "青禾医药"));
        StockActivity stock = (StockActivity) review.getActivity();
        final ListView newest = (ListView) review.getView().findViewById(R.id.layout_stock_news_comments_list);
        waitFor("newest", () -> count(newest) > 0);
        int before = standIns.members().discusses().size();
        // send with an empty box: nothing goes out
        review.getView().findViewById(R.id.send_discuss).performClick();
        pump();
        assertEquals(before, standIns.members().discusses().size());
        EditText box = (EditText) review.getView().findViewById(R.id.send_msg);
        box.setText("ask ");
        review.getView().findViewById(R.id.send_at).performClick();
        Intent pick = shadowOf(stock).peekNextStartedActivityForResult().intent;
        SelectFriendActivity friends = next(SelectFriendActivity.class);
        ExpandableListView list = (ExpandableListView) friends.findViewById(R.id.lv_contacts);
        waitFor("friends", () -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() > 0);
        list.expandGroup(0);
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
        shadowOf(stock).receiveResult(pick, shadowOf(friends).getResultCode(), shadowOf(friends).getResultIntent());
        assertEquals("ask @postfriend ", box.getText().toString());
        pickStock(stock, box, "600123");
        assertEquals("ask @postfriend #华星科技#", box.getText().toString());
        box.append(" now");
        review.getView().findViewById(R.id.send_discuss).performClick();
        waitFor("stored", () -> standIns.members().discusses().size() > before);
        MemberServer.Discuss d = last("SZ300215");
        assertEquals(me.id, d.fromId);
        assertEquals("ask ", d.content.get(0).getContentText());
        assertEquals(friend.id, d.content.get(1).getUserInfo().getUserInfo().getUserId());
        assertEquals("steady", d.content.get(1).getUserInfo().getUserInfo().getUserSign());
        assertEquals(" ", d.content.get(2).getContentText());
        assertEquals("600123", d.content.get(3).getStockBaseInfo().getStockCode());
        assertEquals(" now", d.content.get(d.content.size() - 1).getContentText());
        boolean told = false;
        for (MemberServer.Message m : standIns.members().messagesOf(friend.id)) {
            told |= m.type == MemberProPuf.MessageType.AT && m.fromId.equals(me.id);
        }
        assertTrue(told);
        assertEquals("", box.getText().toString());
        waitFor("shown on top", () -> row(newest, 0).endsWith("now"));
    }

    @Test
    public void aVisitorTappingTheBoxGoesToLogin() throws Exception {
        comment(user("13150000011", "visitor-other"), "SH", "601234", "hello visitors");
        start(MainActivity.class);
        waitFor("visitor login", () -> app.isLogin());
        ReviewFragment review = openReview(openStock("SH", "601234", "长河银行"));
        review.getView().findViewById(R.id.send_msg).performClick();
        next(LoginActivity.class);
    }

    @Test
    public void sharesAStockScreenshotToAChatAndToMoments() throws Exception {
        start(MainActivity.class);
        waitFor("visitor login", () -> app.isLogin());
        int[] scenes = {SendMessageToWX.Req.WXSceneSession, SendMessageToWX.Req.WXSceneTimeline};
        int[] buttons = {R.id.tv_share_stock_to_wx, R.id.tv_share_stock_to_pyq};
        for (int i = 0; i < 2; i++) {
            StockActivity stock = openStock("SZ", "300789", "云帆智能");
            stock.findViewById(R.id.action_share).performClick();
            ShareStockActivity share = next(ShareStockActivity.class);
            share.findViewById(buttons[i]).performClick();
            SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastReq;
            assertEquals(scenes[i], req.scene);
            assertEquals(share.getIntent().getStringExtra("path"), ((WXImageObject) req.message.mediaObject).imagePath);
            assertTrue(new java.io.File(((WXImageObject) req.message.mediaObject).imagePath).exists());
            assertEquals(150, BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length).getWidth());
        }
    }

    @Test
    public void aMissingScreenshotIsToldAndNotShared() throws Exception {
        start(MainActivity.class);
        waitFor("visitor login", () -> app.isLogin());
        // a plain file where the screenshot folder should be: the screenshot can't be written
        java.io.File dir = new java.io.File(FileUtils.getFileAddress(0, app.getString(io.rong.imkit.R.string.app_name), app));
        for (java.io.File f : dir.listFiles()) f.delete();
        dir.delete();
        assertTrue(dir.createNewFile());
        StockActivity stock = openStock("SZ", "300789", "云帆智能");
        stock.findViewById(R.id.action_share).performClick();
        pump();
        assertEquals(app.getString(R.string.generate_share_image_fail), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void unreadBadgeOnMyStockOpensItsDiscussion() throws Exception {
        MemberServer.User me = user("13150000012", "badge-me");
        MemberServer.User other = user("13150000013", "badge-other");
        comment(other, "SZ", "000456", "seen");
        login(me);
        StockActivity stock = openStock("SZ", "000456", "东岳材料");
        final ViewPager pager = (ViewPager) stock.findViewById(R.id.viewpager);
        waitFor("ticker read", () -> pager.getAdapter() != null); // what is read is no longer new
        stock.findViewById(R.id.action_select).performClick(); // add to my stocks
        pump();
        standIns.members().addUserStock(me.id, "SZ000456");
        comment(other, "SZ", "000456", "unread 1");
        comment(other, "SZ", "000456", "unread 2");
        MainActivity main = start(MainActivity.class);
        final ListView list = (ListView) main.findViewById(R.id.stockList);
        waitFor("badge", () -> "2".equals(badge(list, "东岳材料")));
        badgeRow(list, "东岳材料").findViewById(R.id.item_discuss_container).performClick();
        StockActivity opened = next(StockActivity.class);
        final FragmentManager fm = opened.getSupportFragmentManager();
        waitFor("discussion", () -> fm.findFragmentById(R.id.stock_layout) instanceof ReviewFragment
                && fm.findFragmentById(R.id.stock_layout).isVisible());
        assertEquals("", badge(list, "东岳材料"));
    }

    @Test
    public void leavingTheDiscussionWhileItsHotListLoadsKeepsTheAppRunning() throws Exception {
        MemberServer.User me = user("13150000016", "leave-me");
        comment(me, "SZ", "300789", "hot here");
        discuss("SZ300789", "hot here").approvers.add(me.id);
        login(me);
        ActivityController<StockActivity> screen = Robolectric.buildActivity(StockActivity.class, stockIntent("SZ", "300789", "云帆智能")).setup();
        ReviewFragment review = openReview(screen.get());
        final ListView hot = (ListView) review.getView().findViewById(R.id.layout_stock_wonderful_comments_list);
        waitFor("hot", () -> count(hot) > 0);
        pull((PullToRefreshScrollView) review.getView().findViewById(R.id.pull_refresh_scrollview), true);
        screen.pause().stop().destroy();
        waitFor("the hot list's answer", this::answered);
    }

    @Test
    public void threadFromAMessagePollsRepliesAndSendsOne() throws Exception {
        MemberServer.User me = user("13150000014", "thread-me");
        MemberServer.User other = user("13150000015", "thread-other");
        comment(me, "SH", "601234", "my view");
        post(MemberProPuf.SendStockDiscussReq.newBuilder().setRequest(request(BaseAgreementProPuf.ActionAPI.SEND_STOCK_DISCUSS))
                .setUserToken(other.token).setUserDiscuss(MemberProPuf.UserDiscuss.newBuilder()
                        .setStockInfo(StockCodeInfoProPuf.StockBaseInfo.newBuilder().setStockCode("601234").setExchange(StockCodeInfoProPuf.Exchange.SH))
                        .setMessageType(MemberProPuf.MessageType.REPLY)
                        .setParentUserDiscuss(MemberProPuf.UserDiscuss.newBuilder().setDiscussId(String.valueOf(last("SH601234").id)))
                        .addContent(MemberProPuf.UserBoxContent.newBuilder().setContentType(MemberProPuf.ContentType.TEXT).setContentText("not so sure"))
                        .setCreateTime(String.valueOf(++createTime))).build());
        standIns.members().addUserStock(me.id, "SH601234");
        login(me);
        // the message banner on my stocks, then the message's row: its thread
        MainActivity main = start(MainActivity.class);
        final ListView stocks = (ListView) main.findViewById(R.id.stockList);
        waitFor("message banner", () -> stocks.getAdapter() != null && stocks.getHeaderViewsCount() > 0
                && stocks.getAdapter().getView(0, null, stocks).findViewById(R.id.layout_message).getVisibility() == View.VISIBLE);
        stocks.getAdapter().getView(0, null, stocks).findViewById(R.id.layout_message).performClick();
        ListView messages = (ListView) next(MessageActivity.class).findViewById(R.id.message_list);
        messages.performItemClick(rowView(messages, 0), 0, 0);
        StockMessageActivity thread = next(StockMessageActivity.class);
        final ListView list = (ListView) thread.findViewById(R.id.messageList);
        EditText box = (EditText) thread.findViewById(R.id.message);
        assertEquals("长河银行", ((TextView) thread.findViewById(R.id.title)).getText().toString());
        assertEquals(app.getString(R.string.reply_hint, "thread-other"), box.getHint().toString());
        waitFor("the thread", () -> threadRow(list, 1).endsWith("not so sure"));
        assertTrue(threadRow(list, 2), threadRow(list, 2).endsWith("my view"));
        assertEquals(app.getString(R.string.me), ((TextView) rowView(list, count(list) - 2).findViewById(R.id.userName)).getText().toString());
        // a new comment comes with the screen's 10 s poll
        comment(other, "SH", "601234", "polled");
        waitWhileTimeRuns("polled comment", () -> threadRow(list, 1).endsWith("polled"));
        // send with an empty box: nothing goes out
        int before = standIns.members().discusses().size();
        thread.findViewById(R.id.sendDiscuss).performClick();
        pump();
        assertEquals(before, standIns.members().discusses().size());
        box.setText("thanks ");
        pickStock(thread, box, "600123");
        box.append(" or ");
        pickStock(thread, box, "601234");
        thread.findViewById(R.id.sendDiscuss).performClick();
        waitFor("reply stored", () -> standIns.members().discusses().size() > before);
        MemberServer.Discuss reply = last("SH601234");
        assertEquals(me.id, reply.fromId);
        assertEquals(MemberProPuf.MessageType.REPLY, reply.type);
        assertEquals(other.id, reply.toId);
        assertEquals("thanks ", reply.content.get(0).getContentText());
        assertEquals("600123", reply.content.get(1).getStockBaseInfo().getStockCode());
        assertEquals(" or ", reply.content.get(2).getContentText());
        assertEquals("601234", reply.content.get(3).getStockBaseInfo().getStockCode());
        assertEquals("", box.getText().toString());
        waitFor("own reply shown", () -> threadRow(list, 1).contains("thanks"));
    }

    /** The text of the n-th last row of a thread. */
    private static String threadRow(ListView list, int n) {
        if (count(list) < n) return "";
        return rowView(list, count(list) - n, R.id.msg);
    }

    /* ------------------------------------------------------------------ helpers -- */

    private static MemberServer.User user(String phone, String nick) {
        MemberServer.User u = standIns.members().userByPhone(phone);
        return u != null ? u : standIns.members().addUser(phone, "pass1315", nick);
    }

    /** Logs in through LoginActivity over the visitor start. */
    private MainActivity login(final MemberServer.User u) throws Exception {
        MainActivity main = start(MainActivity.class);
        waitFor("visitor login", () -> app.isLogin());
        LoginActivity login = start(LoginActivity.class);
        ((EditText) login.findViewById(R.id.user_phone)).setText(u.phone);
        ((EditText) login.findViewById(R.id.user_pwd)).setText(u.password);
        login.findViewById(R.id.user_login).performClick();
        waitFor("login", () -> u.id.equals(SharedPreferencesUtil.getDefaultUser(app)));
        waitFor("relay authentication", () -> {
            for (Relay.Session s : standIns.relay().sessions()) {
                if (s.authenticated && u.id.equals(s.userId)) return true;
            }
            return false;
        });
        return main;
    }

    private boolean subscribed(MemberServer.User u) {
        for (Relay.Session s : standIns.relay().sessions()) {
            if (u.id.equals(s.userId) && s.discussions != null) return true;
        }
        return false;
    }

    private StockActivity openStock(String market, String code, String name) {
        return start(StockActivity.class, stockIntent(market, code, name));
    }

    private Intent stockIntent(String market, String code, String name) {
        Stock s = new Stock();
        s.setSource(market);
        s.setStockCode(code);
        s.setStockName(name);
        s.setStockType("A");
        s.setStatus("normal");
        Intent i = new Intent(app, StockActivity.class);
        i.putExtra("stock", s);
        return i;
    }

    /** Types '#' into the box, as the user does, and picks the stock with this code. */
    private void pickStock(Activity host, EditText box, String code) throws Exception {
        box.append("#");
        Intent pick = shadowOf(host).peekNextStartedActivityForResult().intent;
        SelectStockActivity stocks = next(SelectStockActivity.class);
        ListView stockList = (ListView) stocks.findViewById(R.id.stock_list);
        firstEditText(stocks.findViewById(R.id.fragment_search)).setText(code);
        waitFor("stocks", () -> stockList.getAdapter() != null && stockList.getAdapter().getCount() > 0);
        stockList.performItemClick(null, 0, 0);
        shadowOf(host).receiveResult(pick, shadowOf(stocks).getResultCode(), shadowOf(stocks).getResultIntent());
    }

    /** The text the ticker shows on its current page. */
    private static String page(ViewPager pager) {
        View v = ((RecyclingPagerAdapter) pager.getAdapter()).getView(pager.getCurrentItem(), null, pager);
        return ((TextView) v.findViewById(R.id.message_msg)).getText().toString();
    }

    private ReviewFragment openReview(StockActivity stock) throws Exception {
        final ViewPager pager = (ViewPager) stock.findViewById(R.id.viewpager);
        waitFor("ticker", () -> pager.getAdapter() != null && pager.getChildCount() > 0);
        pager.getChildAt(0).performClick();
        final FragmentManager fm = stock.getSupportFragmentManager();
        waitFor("discussion", () -> fm.findFragmentById(R.id.stock_layout) instanceof ReviewFragment
                && fm.findFragmentById(R.id.stock_layout).isVisible());
        return (ReviewFragment) fm.findFragmentById(R.id.stock_layout);
    }

    /** A pull as the scroll view reports it when released: refreshing, then the listener. */
    @SuppressWarnings("unchecked")
    private static void pull(PullToRefreshScrollView v, boolean down) throws Exception {
        v.setRefreshing(false);
        Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        f.setAccessible(true);
        PullToRefreshBase.OnRefreshListener2<ScrollView> l = (PullToRefreshBase.OnRefreshListener2<ScrollView>) f.get(v);
        if (down) l.onPullDownToRefresh(v);
        else l.onPullUpToRefresh(v);
    }

    private static EditText firstEditText(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = firstEditText(((ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }

    private static View badgeRow(ListView list, String name) {
        for (int i = list.getHeaderViewsCount(); list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            TextView n = (TextView) v.findViewById(R.id.item_stock_name);
            if (n != null && name.equals(n.getText().toString())) return v;
        }
        return null;
    }

    /** The unread badge of a row of my stocks, null without the row. */
    private static String badge(ListView list, String name) {
        View v = badgeRow(list, name);
        return v == null ? null : ((TextView) v.findViewById(R.id.stock_discuss_count)).getText().toString();
    }

    private static int count(ListView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    private static View rowView(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    private static String rowView(ListView list, int i, int id) {
        return ((TextView) rowView(list, i).findViewById(id)).getText().toString();
    }

    /** The text of a comment row as shown. */
    private static String row(ListView list, int i) {
        if (i < 0 || i >= count(list)) return null;
        return rowView(list, i, R.id.message_content);
    }

    private static MemberServer.Discuss discuss(String stockKey, String text) {
        for (MemberServer.Discuss d : standIns.members().discusses()) {
            if (d.stockKey.equals(stockKey) && !d.content.isEmpty() && text.equals(d.content.get(0).getContentText())) return d;
        }
        throw new AssertionError("no comment " + text);
    }

    private static MemberServer.Discuss last(String stockKey) {
        MemberServer.Discuss last = null;
        for (MemberServer.Discuss d : standIns.members().discusses()) {
            if (d.stockKey.equals(stockKey)) last = d;
        }
        return last;
    }

    /** Another user's comment, sent to the member stand-in as that user's app would. */
    static void comment(MemberServer.User from, String market, String code, String text) throws Exception {
        MemberProPuf.SendStockDiscussReq req = MemberProPuf.SendStockDiscussReq.newBuilder()
                .setRequest(request(BaseAgreementProPuf.ActionAPI.SEND_STOCK_DISCUSS))
                .setUserToken(from.token)
                .setUserDiscuss(MemberProPuf.UserDiscuss.newBuilder()
                        .setStockInfo(StockCodeInfoProPuf.StockBaseInfo.newBuilder().setStockCode(code)
                                .setExchange(StockCodeInfoProPuf.Exchange.valueOf(market)))
                        .setMessageType(MemberProPuf.MessageType.COMMENT)
                        .addContent(MemberProPuf.UserBoxContent.newBuilder().setContentType(MemberProPuf.ContentType.TEXT).setContentText(text))
                        .setCreateTime(String.valueOf(++createTime)))
                .build();
        post(req);
    }

    private static BaseAgreementProPuf.Request request(BaseAgreementProPuf.ActionAPI api) {
        return BaseAgreementProPuf.Request.newBuilder().setApi(api).build();
    }

    /** Posts a request to the member stand-in as another user's app would; the answer must be OK. */
    private static void post(com.google.protobuf.MessageLite req) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + MemberServer.PORT + MemberServer.PATH).openConnection();
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        try (OutputStream out = c.getOutputStream()) {
            out.write(req.toByteArray());
        }
        try (InputStream in = c.getInputStream()) {
            // every *Resp carries its Response in field 1
            BaseAgreementProPuf.MiniResponse resp = BaseAgreementProPuf.MiniResponse.parseFrom(in);
            assertEquals(BaseAgreementProPuf.ResultCode.OK, resp.getResponse().getRetCode());
        }
    }
}
