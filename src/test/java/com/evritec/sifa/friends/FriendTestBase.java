package com.evritec.sifa.friends;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TextView;

import com.evritec.app.api.protobuf.base.BaseAgreementProPuf;
import com.evritec.app.api.protobuf.stockbaseInfo.StockCodeInfoProPuf;
import com.evritec.sifa.AppTest;
import com.evritec.sifa.R;
import com.evritec.sifa.activity.LoginActivity;
import com.evritec.sifa.activity.MainActivity;
import com.evritec.sifa.activity.MyFriendActivity;
import com.evritec.sifa.model.imp.UserFriendModel;
import com.evritec.sifa.stubs.MemberServer;
import com.evritec.sifa.utils.SharedPreferencesUtil;
import com.evritec.user.api.protobuf.member.MemberProPuf;
import com.google.protobuf.Message;
import com.google.protobuf.Parser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.time.Duration;
import java.net.HttpURLConnection;
import java.net.URL;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static org.robolectric.Shadows.shadowOf;

/** Two or more people on the member stand-in; the tests act as each in turn through LoginActivity. */
public abstract class FriendTestBase extends AppTest {
    static final String PASSWORD = "pass1316";
    private static final AtomicInteger SEQ = new AtomicInteger((int) (System.nanoTime() % 1000000));

    /** A registered user with a fresh 1316 phone number. */
    MemberServer.User newUser(String nickName) {
        String phone = String.format("1316%07d", SEQ.incrementAndGet() % 10000000);
        return standIns.members().addUser(phone, PASSWORD, nickName);
    }

    /** Logs in through LoginActivity and drops the screens it asked for. */
    void loginAs(MemberServer.User u) throws Exception {
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = c.get();
        ((EditText) login.findViewById(R.id.user_phone)).setText(u.phone);
        ((EditText) login.findViewById(R.id.user_pwd)).setText(PASSWORD);
        login.findViewById(R.id.user_login).performClick();
        waitFor("login of " + u.nickName, () -> login.isFinishing()
                && u.id.equals(SharedPreferencesUtil.getDefaultUser(app)));
        c.pause().stop().destroy();
        pump();
        shadowOf(app).clearNextStartedActivities();
    }

    /** The other person acting through the member protocol with their own token. */
    public static <T extends Message> T member(Message req, Parser<T> parser) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + MemberServer.PORT + MemberServer.PATH).openConnection();
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        c.getOutputStream().write(req.toByteArray());
        try (InputStream in = c.getInputStream()) {
            return parser.parseFrom(in);
        }
    }

    public static BaseAgreementProPuf.Request api(BaseAgreementProPuf.ActionAPI api) {
        return BaseAgreementProPuf.Request.newBuilder().setApi(api).build();
    }

    /** a asks b, b accepts: they are friends on the stand-in. */
    public static void befriend(MemberServer.User a, MemberServer.User b) throws Exception {
        member(MemberProPuf.SendAddFriendReq.newBuilder().setRequest(api(BaseAgreementProPuf.ActionAPI.SEND_ADD_FRIEND))
                .setUserToken(a.token).setFriendId(b.id).build(), MemberProPuf.SendAddFriendResp.parser());
        member(MemberProPuf.HandleAddFriendReq.newBuilder().setRequest(api(BaseAgreementProPuf.ActionAPI.HANDLE_ADD_FRIEND))
                .setUserToken(b.token).setFriendId(a.id).setHandleType(MemberProPuf.HandleType.H_ACCEPT).build(),
                MemberProPuf.HandleAddFriendResp.parser());
    }

    static StockCodeInfoProPuf.StockBaseInfo stock(String code) {
        return StockCodeInfoProPuf.StockBaseInfo.newBuilder().setExchange(StockCodeInfoProPuf.Exchange.SH).setStockCode(code).build();
    }

    /** "from" writes on a stock's discussion: text, then @at when given; a reply when parentId is given. */
    static void say(MemberServer.User from, String code, String text, MemberServer.User at, String parentId) throws Exception {
        MemberProPuf.UserDiscuss.Builder d = MemberProPuf.UserDiscuss.newBuilder().setStockInfo(stock(code))
                .setMessageType(parentId != null ? MemberProPuf.MessageType.REPLY : at != null ? MemberProPuf.MessageType.AT : MemberProPuf.MessageType.COMMENT)
                .addContent(MemberProPuf.UserBoxContent.newBuilder().setContentType(MemberProPuf.ContentType.TEXT).setContentText(text));
        if (at != null) {
            d.addContent(MemberProPuf.UserBoxContent.newBuilder().setContentType(MemberProPuf.ContentType.USERINFO)
                    .setUserInfo(MemberProPuf.UserFriend.newBuilder().setUserInfo(MemberProPuf.UserInfo.newBuilder().setUserId(at.id).setNickName(at.nickName))));
        }
        if (parentId != null) d.setParentUserDiscuss(MemberProPuf.UserDiscuss.newBuilder().setDiscussId(parentId));
        member(MemberProPuf.SendStockDiscussReq.newBuilder().setRequest(api(BaseAgreementProPuf.ActionAPI.SEND_STOCK_DISCUSS))
                .setUserToken(from.token).setUserDiscuss(d).build(), MemberProPuf.SendStockDiscussResp.parser());
    }

    /** MainActivity on its Messages tab, showing the page at the given index. */
    <T extends Fragment> T messagePage(MainActivity main, Class<T> page) throws Exception {
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("message");
        pump();
        Fragment messages = main.getSupportFragmentManager().findFragmentByTag("message");
        ((ViewPager) messages.getView().findViewById(R.id.pager)).setCurrentItem(
                Arrays.asList("FriendFragment", "NotificationFragment", "LetterFragment").indexOf(page.getSimpleName()));
        pump();
        for (Fragment f : messages.getChildFragmentManager().getFragments()) {
            if (page.isInstance(f)) return page.cast(f);
        }
        throw new AssertionError("no " + page.getSimpleName());
    }

    /** Pulls a pull-to-refresh view down (or up) far enough to release a refresh. */
    static void pull(PullToRefreshBase<?> v, boolean down) {
        float s = down ? 1 : -1;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // a frame: the new rows laid out
        View r = v.getRefreshableView();
        if (!down && r instanceof ScrollView) r.scrollTo(0, ((ScrollView) r).getChildAt(0).getHeight()); // to the end first
        if (r instanceof ListView) { // scrolled to the start or the end first
            for (int i = 0; i < ((ListView) r).getCount(); i++) ((ListView) r).scrollListBy(down ? -r.getHeight() : r.getHeight());
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        v.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        v.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, s * 100, 0));
        v.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, s * 100, 0));
        v.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, s * 1000, 0));
        v.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, s * 1000, 0));
    }

    /** The rows a list shows, as its adapter makes them. */
    static List<View> rows(ListView list) {
        List<View> out = new ArrayList<>();
        ListAdapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) out.add(a.getView(i, null, list));
        return out;
    }

    /** The text of the TextView with the given id in each row. */
    static List<String> column(ListView list, int id) {
        List<String> out = new ArrayList<>();
        for (View row : rows(list)) out.add(((TextView) row.findViewById(id)).getText().toString());
        return out;
    }

    /** The texts of the TextViews with the given id below a view, in order. */
    static List<String> texts(View root, int id) {
        List<String> out = new ArrayList<>();
        collect(root, id, out);
        return out;
    }

    private static void collect(View v, int id, List<String> out) {
        if (v.getId() == id && v instanceof TextView && v.isShown()) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), id, out);
        }
    }
    /** My friends, synced from the stand-in (HttpService 2) while the screen is open, then shown on return. */
    MyFriendActivity myFriends(int count) throws Exception {
        start(MyFriendActivity.class);
        waitFor("friends synced", () -> new UserFriendModel(app).getUserFriendList("") != null
                && new UserFriendModel(app).getUserFriendList("").size() == count);
        return start(MyFriendActivity.class);
    }
}
