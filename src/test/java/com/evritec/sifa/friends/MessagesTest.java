/*
 * Robolectric tests of the messaging screens: the login overlays a visitor sees, the notification
 * list of mentions, replies and comments paged in both directions, the message-centre banner on
 * the stocks page, how a pushed message is signalled depending on which screen is in front, and
 * private chat through RongIM. Each test seeds users, discussions or friend requests on the
 * MemberServer, logs in, drives the real activities and fragments, and polls with waitFor because
 * their loads finish asynchronously. Three local helpers read a TextView's clickable spans, find
 * the first list header in a view tree, and name the activity a click started.
 */
package com.evritec.sifa.friends;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.evritec.sifa.R;
import com.evritec.sifa.activity.AddFriendActivity;
import com.evritec.sifa.activity.FriendDetailsActivity;
import com.evritec.sifa.activity.MainActivity;
import com.evritec.sifa.activity.MessageActivity;
import com.evritec.sifa.activity.MyFriendActivity;
import com.evritec.sifa.activity.RegisterActivity;
import com.evritec.sifa.activity.SelectFriendActivity;
import com.evritec.sifa.activity.StockActivity;
import com.evritec.sifa.activity.StockMessageActivity;
import com.evritec.sifa.fragments.FriendFragment;
import com.evritec.sifa.fragments.LetterFragment;
import com.evritec.sifa.fragments.NotificationFragment;
import com.evritec.sifa.services.SoundService;
import com.evritec.sifa.stubs.MemberServer;
import com.evritec.user.api.protobuf.member.MemberProPuf;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.rong.imkit.ConversationActivity;
import io.rong.imkit.RongIM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MessagesTest extends FriendTestBase {

    /**
     * The TextView's text must be Spanned, or the cast throws; the result holds every
     * ClickableSpan over the whole text, in the order getSpans returns them.
     */
    private static List<ClickableSpan> spans(TextView t) {
        Spanned s = (Spanned) t.getText();
        return Arrays.asList(s.getSpans(0, s.length(), ClickableSpan.class));
    }

    /** The header of the first list with one (the My Stocks list's header). */
    private static View header(View v) {
        // The search is depth-first: a ListView with at least one header returns the adapter's
        // view at position 0, which is its first header because a header-wrapping adapter puts
        // headers before the items.
        if (v instanceof ListView && ((ListView) v).getHeaderViewsCount() > 0) {
            return ((ListView) v).getAdapter().getView(0, null, (ListView) v);
        }
        // Otherwise it recurses into the children in order, so the first matching list in layout
        // order wins; it returns null when no list has a header.
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View h = header(((android.view.ViewGroup) v).getChildAt(i));
                if (h != null) return h;
            }
        }
        return null;
    }

    private String startedScreen() {
        // Pending work is pumped first so that a click's startActivity has run; the intent is then
        // taken off the shadow's queue, so repeated calls see each started screen once, and null
        // means nothing was started.
        pump();
        Intent i = shadowOf(app).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    @Test
    public void visitorSeesTheLoginOverlayOnFriendsNotificationsAndLetters() throws Exception {
        MainActivity main = start(MainActivity.class);
        waitFor("visitor login", () -> app.isLogin());
        FriendFragment friends = messagePage(main, FriendFragment.class);
        assertEquals(View.VISIBLE, friends.getView().findViewById(R.id.no_login_layout).getVisibility());
        friends.getView().findViewById(R.id.no_data_register).performClick();
        next(RegisterActivity.class);
        assertEquals(View.VISIBLE, messagePage(main, NotificationFragment.class).getView().findViewById(R.id.no_login_layout).getVisibility());
        // A visitor's letters page shows the no-data layout rather than the no-login one.
        assertEquals(View.VISIBLE, messagePage(main, LetterFragment.class).getView().findViewById(R.id.no_data_layout).getVisibility());
    }

    @Test
    public void notificationsListMentionsRepliesAndCommentsPagedBothWays() throws Exception {
        MemberServer.User me = newUser("小亮"), b = newUser("吴十");
        say(me, "600123", "我的看法", null, null);
        String mine = null;
        // This scans every discussion for the one posted by me, and its id becomes the parent of
        // both the reply and the comment.
        for (MemberServer.Discuss d : standIns.members().discusses()) if (d.fromId.equals(me.id)) mine = String.valueOf(d.id);
        // 31 mentions make the first page of 30 leave one over for the older-page pull.
        for (int i = 0; i < 31; i++) say(b, "600123", "提到" + i, me, null);
        say(b, "600123", "回复你", null, mine);
        // The comment goes out as a raw SendStockDiscussReq with message type COMMENT, whose
        // parent is me's discussion.
        MemberProPuf.UserDiscuss.Builder comment = MemberProPuf.UserDiscuss.newBuilder().setStockInfo(stock("600123"))
                .setMessageType(MemberProPuf.MessageType.COMMENT).setParentUserDiscuss(MemberProPuf.UserDiscuss.newBuilder().setDiscussId(mine))
                .addContent(MemberProPuf.UserBoxContent.newBuilder().setContentType(MemberProPuf.ContentType.TEXT).setContentText("评论你"));
        member(MemberProPuf.SendStockDiscussReq.newBuilder().setRequest(api(com.evritec.app.api.protobuf.base.BaseAgreementProPuf.ActionAPI.SEND_STOCK_DISCUSS))
                .setUserToken(b.token).setUserDiscuss(comment).build(), MemberProPuf.SendStockDiscussResp.parser());
        loginAs(me);
        NotificationFragment page = messagePage(start(MainActivity.class), NotificationFragment.class);
        PullToRefreshBase<?> pull = (PullToRefreshBase<?>) page.getView().findViewById(R.id.comment_list);
        ListView list = (ListView) pull.getRefreshableView();
        // Only data rows are counted, by subtracting header and footer views from the wrapped
        // adapter's count.
        waitFor("first 30", () -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 30);
        pull(pull, false);
        // 30 already shown plus the 31st mention, the reply and the comment: 31 + 1 + 1 = 33.
        waitFor("older ones", () -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 33);
        say(b, "600123", "又提到", me, null);
        // A refresh from the top (true) fetches the mention posted after loading: 33 + 1 = 34.
        pull(pull, true);
        waitFor("the newest", () -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 34);
        List<String> texts = new ArrayList<>();
        for (View row : rows(list)) {
            TextView t = (TextView) row.findViewById(R.id.comment_content);
            if (t != null) texts.add(t.getText().toString());
        }
        // Rows run newest first: the latest mention, then the comment and the reply, with the
        // first mention ("提到0") last at index 33.
        assertTrue(texts.get(0), texts.get(0).contains("又提到"));
        assertTrue(texts.get(1), texts.get(1).contains("评论你"));
        assertTrue(texts.get(2), texts.get(2).contains("回复你"));
        assertTrue(texts.get(33), texts.get(33).contains("提到0"));
        // the spans of a mention: the stock opens its screen, the user their profile
        TextView mention = (TextView) rows(list).get(list.getHeaderViewsCount()).findViewById(R.id.comment_content);
        List<String> screens = new ArrayList<>();
        for (ClickableSpan s : spans(mention)) {
            // Each click is followed at once by reading the next started screen, so screens lines
            // up with spans.
            s.onClick(mention);
            screens.add(startedScreen());
        }
        assertTrue(screens.toString(), screens.contains(StockActivity.class.getName()));
        assertTrue(screens.toString(), screens.contains(FriendDetailsActivity.class.getName()));
    }

    @Test
    public void messageCentreFromTheBannerOpensRequestsAndThreads() throws Exception {
        MemberServer.User me = newUser("小芳"), b = newUser("郑一");
        // b's friend request and b's mention give me two unread messages.
        member(MemberProPuf.SendAddFriendReq.newBuilder().setRequest(api(com.evritec.app.api.protobuf.base.BaseAgreementProPuf.ActionAPI.SEND_ADD_FRIEND))
                .setUserToken(b.token).setFriendId(me.id).build(), MemberProPuf.SendAddFriendResp.parser());
        say(b, "600123", "你好", me, null);
        standIns.members().addUserStock(me.id, "SH600123");
        loginAs(me);
        MainActivity main = start(MainActivity.class);
        View[] banner = new View[1];
        // The banner is looked up again on each poll, because the stock fragment's list and its
        // header may appear only after loading.
        waitFor("banner", () -> {
            View h = header(main.getSupportFragmentManager().findFragmentByTag("stock").getView());
            banner[0] = h == null ? null : h.findViewById(R.id.layout_message);
            return banner[0] != null && banner[0].getVisibility() == View.VISIBLE;
        });
        assertEquals(main.getString(R.string.message_count, "2"), ((TextView) banner[0].findViewById(R.id.tv_message_count)).getText().toString());
        banner[0].performClick();
        MessageActivity centre = next(MessageActivity.class);
        // Opening the centre marks me's messages opened on the MemberServer; every one must be
        // opened before the list is checked.
        waitFor("opened on the stand-in", () -> {
            for (MemberServer.Message m : standIns.members().messagesOf(me.id)) if (!m.opened) return false;
            return true;
        });
        ListView list = (ListView) centre.findViewById(R.id.message_list);
        assertEquals(2, list.getAdapter().getCount());
        List<View> rows = rows(list);
        // No row order is assumed: the friend request is the row whose validation-info layout is
        // visible, and the other row is the mention thread.
        int request = rows.get(0).findViewById(R.id.message_item_valid_info_layout).getVisibility() == View.VISIBLE ? 0 : 1;
        list.performItemClick(rows.get(request), request, request);
        assertEquals(MyFriendActivity.class.getName(), startedScreen());
        list.performItemClick(rows.get(1 - request), 1 - request, 1 - request);
        assertEquals(StockMessageActivity.class.getName(), startedScreen());
    }

    @Test
    public void pushedMessageSoundsOnMainNotifiesElsewhereAndVibratesOnItsThread() throws Exception {
        MemberServer.User me = newUser("小强"), b = newUser("冯二");
        loginAs(me);
        // The controller is kept so that MainActivity can be paused and stopped later.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        pump();
        waitFor("logged in", () -> app.isLogin());
        // The main looper's clock is advanced ten seconds so that delayed polling work runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        waitFor("the first poll answered", this::answered); // it records the messages already there
        say(b, "600123", "听到吗", me, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // With MainActivity in front, a new message starts SoundService and posts no notification.
        waitFor("sound", () -> isRunning(SoundService.class));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(nm).getAllNotifications().size());

        // With MainActivity stopped and another activity up, the next message posts a system
        // notification instead.
        main.pause().stop();
        ActivityController<MyFriendActivity> other = Robolectric.buildActivity(MyFriendActivity.class).setup();
        say(b, "600123", "看这里", me, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        waitFor("notification", () -> shadowOf(nm).getAllNotifications().size() == 1);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(b.nickName, shadowOf(n).getContentTitle().toString());
        // The notification text is the message followed by "@", my nickname and a space.
        assertEquals("看这里@" + me.nickName + " ", shadowOf(n).getContentText().toString());
        // The notification's content intent targets the thread screen and is reused below to open
        // that very thread.
        Intent thread = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(StockMessageActivity.class.getName(), thread.getComponent().getClassName());

        other.pause().stop();
        ActivityController<StockMessageActivity> open = Robolectric.buildActivity(StockMessageActivity.class, thread).setup();
        pump();
        say(b, "600123", "再看", me, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Vibrator v = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        // Either a running vibration or a recorded duration is accepted, so a vibration that has
        // already ended still passes.
        waitFor("vibrated", () -> shadowOf(v).isVibrating() || shadowOf(v).getMilliseconds() > 0);
        // The count stays at one: a message on the thread that is open posts no new notification.
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        open.pause().stop();
    }

    @Test
    public void conversationsAndPrivateChat() throws Exception {
        MemberServer.User me = newUser("小龙"), f = newUser("陈三");
        loginAs(me);
        MainActivity main = start(MainActivity.class);
        LetterFragment letters = messagePage(main, LetterFragment.class);
        // the picker with no friends offers to add one
        letters.getView().findViewById(R.id.send_message_container).performClick();
        SelectFriendActivity select = next(SelectFriendActivity.class);
        select.findViewById(R.id.tv_add_friend).performClick();
        next(AddFriendActivity.class);

        // Only now does me get a friend, after the empty picker has been checked.
        befriend(f, me);
        MyFriendActivity mine = myFriends(1);
        android.widget.ExpandableListView list = (android.widget.ExpandableListView) mine.findViewById(R.id.my_friend_list);
        // The position is flat: group 0's own row is 0, so its first child is 1, passed with id 0.
        list.performItemClick(list.getExpandableListAdapter().getChildView(0, 0, false, null, list), 1, 0);
        FriendDetailsActivity details = next(FriendDetailsActivity.class);
        details.findViewById(R.id.tv_signature).performClick();
        ConversationActivity chat = next(ConversationActivity.class);
        ((EditText) chat.getWindow().getDecorView().findViewWithTag("rong_input")).setText("晚上好");
        ((Button) chat.getWindow().getDecorView().findViewWithTag("rong_send")).performClick();
        // The chat kit runs as me, and the sent text is among the messages stored for f.
        assertEquals(me.id, RongIM.getInstance().getCurrentUserId());
        assertTrue(RongIM.getInstance().getMessages(f.id).toString(), RongIM.getInstance().getMessages(f.id).toString().contains("晚上好"));

        LetterFragment again = messagePage(start(MainActivity.class), LetterFragment.class);
        // The conversation list is the root view of the letters page's first child fragment.
        ListView conversations = (ListView) again.getChildFragmentManager().getFragments().get(0).getView();
        assertEquals(1, conversations.getAdapter().getCount());
        // The row's first child shows the friend's nickname.
        assertTrue(((TextView) ((android.view.ViewGroup) rows(conversations).get(0)).getChildAt(0)).getText().toString().contains(f.nickName));
    }
}
