package com.evritec.sifa.stock;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evritec.sifa.AppTest;
import com.evritec.sifa.R;
import com.evritec.sifa.activity.CompositeIndexActivity;
import com.evritec.sifa.activity.LoginActivity;
import com.evritec.sifa.activity.MainActivity;
import com.evritec.sifa.activity.MyStockAddActivity;
import com.evritec.sifa.activity.MyStockEditActivity;
import com.evritec.sifa.activity.StockActivity;
import com.evritec.sifa.beans.BeanUtil;
import com.evritec.sifa.beans.Stock;
import com.evritec.sifa.beans.UserStock;
import com.evritec.sifa.components.RefreshableView;
import com.evritec.sifa.model.imp.UserStockModel;
import com.evritec.sifa.stubs.Market;
import com.evritec.sifa.stubs.MemberServer;
import com.evritec.sifa.stubs.Relay;
import com.evritec.relay.protobuf.subscribe.SubscribeProPuf;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.mobeta.android.dslv.DragSortListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The My stocks list with live quotes, sorting, search and add, swipe-delete and the
 * edit screen, for a visitor and for a logged-in user whose list the member server keeps.
 */
public class MyStockTest extends AppTest {

    private static final String PASSWORD = "pass1313";
    private static final String[] INDICES = {"SH000001", "SZ399006", "SZ399001"};

    /* ------------------------------------------------------------- quotes --------------- */

    @Test
    public void showsTheIndicesAndTheUsersStocksWithQuotesAndLivePushes() throws Exception {
        MemberServer.User u = newUser("SZ000456", "SH600123");
        MainActivity main = login(u);
        waitFor("the user's stocks with quotes", () -> rows(main).equals(Arrays.asList(
                "000456 " + price("SZ000456"), "600123 " + price("SH600123"))));
        waitFor("the index strip with quotes", () -> strip(main).equals(Arrays.asList(
                "上证指数 " + price("SH000001"), "创业板指 " + price("SZ399006"), "深证成指 " + price("SZ399001"))));
        // the visible rows are subscribed 500 ms after the list is shown, retried every 3 s
        waitWhileTimeRuns("subscription", () -> subscribed(u).containsAll(Arrays.asList("SZ000456", "SH600123", "SH000001")));

        float up = quote("SZ000456") + 0.07f;
        standIns.addMinute("SZ000456", up);
        waitFor("the pushed price", () -> rows(main).get(0).equals("000456 " + fmt(up)));

        float down = quote("SH000001") - 3f;
        standIns.addMinute("SH000001", down);
        waitFor("the pushed index", () -> strip(main).get(0).equals("上证指数 " + fmt(down)));

        ListView list = (ListView) main.findViewById(R.id.stockList);
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertEquals("600123", opened(StockActivity.class).getStockCode());
        cell(main, 0).performClick();
        assertEquals("000001", opened(CompositeIndexActivity.class).getStockCode());
    }

    @Test
    public void offlineTheListComesFromTheDatabaseAndRefreshClosesAtOnce() throws Exception {
        MemberServer.User u = newUser("SZ300215", "SH600123");
        MainActivity online = login(u);
        waitFor("the list", () -> rows(online).size() == 2);

        setOnline(false);
        MainActivity main = start(MainActivity.class);
        assertEquals(Arrays.asList("300215", "600123"), codes(main));
        assertEquals(Arrays.asList("上证指数", "创业板指", "深证成指"), stripNames(main));

        RefreshableView refresh = (RefreshableView) main.findViewById(R.id.refreshable_view);
        pull(refresh);
        View header = refresh.getChildAt(0);
        assertEquals("下拉刷新", pullText(refresh));
        assertEquals(-header.getHeight(), ((ViewGroup.MarginLayoutParams) header.getLayoutParams()).topMargin);
    }

    /* ------------------------------------------------------------ sorting --------------- */

    @Test
    public void sortTapsCycleAscendingDescendingAndSavedOrderAndPushesKeepTheOrder() throws Exception {
        MemberServer.User u = newUser("SH600123", "SZ000456", "SZ300789");
        MainActivity main = login(u);
        List<String> saved = Arrays.asList("600123", "000456", "300789");
        waitFor("the list", () -> codes(main).equals(saved) && !rows(main).get(0).endsWith(" "));
        List<String> byPrice = sorted(saved, false);

        View priceHeader = main.findViewById(R.id.tv_header_price);
        priceHeader.performClick();
        pump();
        assertEquals(byPrice, codes(main));
        priceHeader.performClick();
        pump();
        List<String> desc = new ArrayList<>(byPrice);
        Collections.reverse(desc);
        assertEquals(desc, codes(main));
        priceHeader.performClick();
        pump();
        assertEquals(saved, codes(main));

        main.findViewById(R.id.tv_header_range).performClick();
        pump();
        assertEquals(sorted(saved, true), codes(main));
        waitWhileTimeRuns("subscription", () -> subscribed(u).contains("SZ300789"));
        String top = codes(main).get(2);
        float jump = quote(key(top)) * 1.05f; // the highest change now
        standIns.addMinute(key(top), jump);
        waitFor("the pushed price", () -> rows(main).contains(top + " " + fmt(jump)));
        assertEquals(sorted(saved, true), codes(main));
        assertEquals(top, codes(main).get(2));
    }

    /* ------------------------------------------------------- search and add ------------- */

    @Test
    public void aVisitorFindsStocksByCodeNameOrPinyinAndAddsThemLocally() throws Exception {
        MainActivity main = start(MainActivity.class);
        waitFor("visitor login", () -> app.isLogin());
        main.findViewById(R.id.toolbar_search).performClick();
        MyStockAddActivity add = next(MyStockAddActivity.class);
        EditText search = searchBox(add);

        search.setText("   ");
        pump();
        assertEquals(0, ((ListView) add.findViewById(R.id.stock_list)).getCount());

        waitFor("the stock table", () -> {
            search.setText("6001");
            pump();
            return found(add).equals(Collections.singletonList("600123 华星科技"));
        });
        search.setText("长河");
        pump();
        assertEquals(Collections.singletonList("601234 长河银行"), found(add));
        search.setText("dycl");
        pump();
        assertEquals(Collections.singletonList("000456 东岳材料"), found(add));

        plus(add, 0).performClick();
        pump();
        search.setText("300");
        pump();
        assertEquals(Arrays.asList("300215 青禾医药", "300789 云帆智能"), found(add));
        plus(add, 1).performClick();
        pump();
        plus(add, 0).performClick();
        pump();
        plus(add, 0).performClick(); // − takes 青禾医药 out again
        pump();
        assertEquals(Arrays.asList("000456", "300789"), localCodes());

        MainActivity back = start(MainActivity.class);
        waitFor("the visitor's list", () -> codes(back).equals(Arrays.asList("000456", "300789")));
    }

    @Test
    public void aUsersAddedStocksGoToTheMemberServerAndComeBackAfterLoggingInElsewhere() throws Exception {
        MemberServer.User u = newUser("SH600123");
        MainActivity main = login(u);
        waitFor("the list", () -> codes(main).size() == 1);
        main.findViewById(R.id.toolbar_search).performClick();
        MyStockAddActivity add = next(MyStockAddActivity.class);
        EditText search = searchBox(add);
        waitFor("the stock table", () -> {
            search.setText("yfzn");
            pump();
            return found(add).equals(Collections.singletonList("300789 云帆智能"));
        });
        plus(add, 0).performClick();
        pump();
        search.setText("600123");
        pump();
        plus(add, 0).performClick(); // − the stock the list already had
        // sent once the taps have paused for a second
        waitWhileTimeRuns("the member server's list", () -> stocksOf(u).equals(Collections.singletonList("SZ300789")));

        // another phone: no local list, the same account
        app.deleteDatabase("sifa_user_" + u.id + ".db");
        MainActivity elsewhere = login(u);
        waitWhileTimeRuns("the list from the member server", () -> rows(elsewhere).equals(
                Collections.singletonList("300789 " + price("SZ300789"))));
    }

    /* -------------------------------------------------------- swipe-delete -------------- */

    @Test
    public void swipeDeleteDropsTheRowOnTheMemberServerAndFromTheSubscription() throws Exception {
        MemberServer.User u = newUser("SZ000456", "SZ300215");
        MainActivity main = login(u);
        waitFor("the list", () -> codes(main).size() == 2);
        waitWhileTimeRuns("subscription", () -> subscribed(u).contains("SZ000456"));

        ListView list = (ListView) main.findViewById(R.id.stockList);
        View row = list.getChildAt(1);
        swipeLeft(list, row);
        ViewGroup menu = (ViewGroup) ((ViewGroup) row).getChildAt(1);
        assertTrue("menu shown", row.getScrollX() > 0);
        menu.getChildAt(0).performClick();
        pump();
        assertEquals(Collections.singletonList("300215"), codes(main));
        waitFor("the member server's list", () -> stocksOf(u).equals(Collections.singletonList("SZ300215")));
        waitWhileTimeRuns("subscription without it", () -> !subscribed(u).contains("SZ000456") && subscribed(u).contains("SZ300215"));
        assertEquals(Collections.singletonList("300215"), localCodes());
    }

    /* ---------------------------------------------------------------- edit -------------- */

    @Test
    public void editReordersPinsDeletesTickedStocksAndDoneSavesTheOrder() throws Exception {
        MemberServer.User u = newUser("SH600123", "SZ000456", "SZ300789", "SZ300215");
        MainActivity main = login(u);
        waitFor("the list", () -> localCodes().size() == 4 && codes(main).size() > 0);
        main.findViewById(R.id.toolbar_edit).performClick();
        MyStockEditActivity edit = next(MyStockEditActivity.class);
        DragSortListView list = (DragSortListView) edit.findViewById(R.id.lv_my_stock_list);
        assertEquals(Arrays.asList("600123", "000456", "300789", "300215"), editCodes(list));

        Dialog before = ShadowDialog.getLatestDialog();
        edit.findViewById(R.id.delete).performClick(); // nothing ticked: no confirmation
        assertSame(before, ShadowDialog.getLatestDialog());

        list.performItemClick(list.getChildAt(0), 0, 0); // tick 华星科技
        pump();
        assertEquals("删除 (1) ", ((TextView) edit.findViewById(R.id.delete)).getText().toString());
        // the tick moves with its stock
        list.getChildAt(2).findViewById(R.id.stock_top).performClick(); // pin 云帆智能
        pump();
        assertEquals(Arrays.asList("300789", "600123", "000456", "300215"), editCodes(list));
        list.moveItem(1, 3); // drag 华星科技 to the end
        pump();
        assertEquals(Arrays.asList("300789", "000456", "300215", "600123"), editCodes(list));

        edit.findViewById(R.id.delete).performClick();
        Dialog tips = ShadowDialog.getLatestDialog();
        assertTrue(tips.isShowing());
        assertTrue(((TextView) tips.findViewById(R.id.components_alert_dialog_info)).getText().toString().contains("华星科技"));
        tips.findViewById(R.id.components_alert_dialog_sure).performClick();
        pump();
        assertFalse(tips.isShowing());
        assertEquals(Arrays.asList("300789", "000456", "300215"), editCodes(list));
        waitFor("the member server drops it", () -> !stocksOf(u).contains("SH600123"));

        edit.findViewById(R.id.tv_toolbar_menu).performClick();
        pump();
        assertTrue(edit.isFinishing());
        assertEquals(Arrays.asList("300789", "000456", "300215"), localCodes());
        waitFor("the member server's order", () -> stocksOf(u).equals(Arrays.asList("SZ300789", "SZ000456", "SZ300215")));
    }

    /* ------------------------------------------------------------- rules ---------------- */

    @Test
    public void theLoginLoadSkipsStocksWaitingToBeDeletedAndARejectedTokenLogsOut() throws Exception {
        MemberServer.User u = newUser("SH600123", "SZ000456");
        MainActivity main = login(u);
        waitFor("the list", () -> codes(main).size() == 2);
        // deleted while offline, not sent yet: logging in again must not bring it back
        new UserStockModel(app).updateUserStockStatus("600123", "SH", UserStock.Status.DELETE);
        login(u);
        startHttpService(7); // the deletion goes out once online
        waitFor("the member server's list", () -> stocksOf(u).equals(Collections.singletonList("SZ000456")));
        assertEquals(Collections.singletonList("000456"), localCodes());

        synchronized (standIns.members()) {
            u.token = "1313" + u.token.substring(4, 31) + "x"; // the member server drops the session
        }
        new UserStockModel(app).updateUserStockStatus("000456", "SZ", UserStock.Status.DELETE);
        startHttpService(7);
        waitFor("logout", () -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Collections.singletonList("SZ000456"), stocksOf(u));
    }

    @Test
    public void aStockTheAppServerDoesNotQuoteKeepsItsRowAndIsNotAskedForInALoop() throws Exception {
        UserStockModel model = new UserStockModel(app);
        model.saveUserStock(BeanUtil.getUserStock(StockScreenTest.stock("SZ", "000456", "东岳材料", "A", "normal")));
        model.saveUserStock(BeanUtil.getUserStock(StockScreenTest.stock("SZ", "000999", "旧股", "A", "normal")));
        List<Request<?>> asked = new CopyOnWriteArrayList<>();
        app.getChartRequestQueue().addRequestEventListener((r, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) asked.add(r);
        });
        MainActivity main = start(MainActivity.class);
        waitFor("the list", () -> codes(main).equals(Arrays.asList("000456", "000999")));
        assertEquals("000456 " + price("SZ000456"), rows(main).get(0));
        int before = asked.size();
        later(2000);
        assertEquals(before, asked.size());
    }

    /* ------------------------------------------------------------ helpers ---------------- */

    private MemberServer.User newUser(String... stocks) {
        String phone = String.format(Locale.ROOT, "1313%07d", new Random().nextInt(10000000));
        MemberServer.User u = standIns.members().addUser(phone, PASSWORD, "jobs13");
        for (String s : stocks) {
            standIns.members().addUserStock(u.id, s);
        }
        return u;
    }

    private MainActivity login(MemberServer.User u) throws Exception {
        LoginActivity login = start(LoginActivity.class);
        ((TextView) login.findViewById(R.id.user_phone)).setText(u.phone);
        ((TextView) login.findViewById(R.id.user_pwd)).setText(PASSWORD);
        login.findViewById(R.id.user_login).performClick();
        waitFor("login", () -> shadowOf(app).peekNextStartedActivity() != null);
        return next(MainActivity.class);
    }

    private void startHttpService(int actionCode) {
        app.startService(new Intent(app, com.evritec.sifa.services.HttpService.class).putExtra("actionCode", actionCode));
        pump();
    }

    /** Lets the main looper's clock run on, as a device's would. */
    private void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        pump();
    }

    private void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
                    online ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, true, online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        }
    }

    private List<String> stocksOf(MemberServer.User u) {
        synchronized (standIns.members()) {
            return new ArrayList<>(u.stocks.keySet());
        }
    }

    private List<String> subscribed(MemberServer.User u) {
        List<String> keys = new ArrayList<>();
        for (Relay.Session s : standIns.relay().sessions()) {
            SubscribeProPuf.SubscribeReq req = s.stocks;
            if (u.id.equals(s.userId) && req != null) {
                for (SubscribeProPuf.StockBrief b : req.getSpecificStockBriefsList()) {
                    keys.add(b.getMarketCode() + b.getStockCode());
                }
            }
        }
        return keys;
    }

    private List<String> localCodes() {
        List<String> codes = new ArrayList<>();
        List<UserStock> list = new UserStockModel(app).getUserStockList();
        if (list != null) {
            for (UserStock s : list) {
                codes.add(s.getStock().getStockCode());
            }
        }
        return codes;
    }

    private float quote(String key) {
        Market m = standIns.market();
        return m.quote(m.find(key)).price;
    }

    private String price(String key) {
        return fmt(quote(key));
    }

    private static String fmt(float price) {
        return String.format(Locale.ROOT, "%.2f", price);
    }

    private String key(String code) {
        for (Market.Instrument ins : standIns.market().instruments()) {
            if (ins.code.equals(code) && !ins.isIndex()) {
                return ins.key();
            }
        }
        throw new AssertionError(code);
    }

    /** The codes sorted by price, or by change from the previous close, ascending. */
    private List<String> sorted(List<String> codes, final boolean byChange) {
        List<String> out = new ArrayList<>(codes);
        Collections.sort(out, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return Float.compare(value(a), value(b));
            }

            private float value(String code) {
                Market.Quote q = standIns.market().quote(standIns.market().find(key(code)));
                return byChange ? (q.price - q.prevClose) / q.prevClose : q.price;
            }
        });
        return out;
    }

    /** Code and price of each stock row shown. */
    private static List<String> rows(MainActivity main) {
        ListView list = (ListView) main.findViewById(R.id.stockList);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView code = (TextView) row.findViewById(R.id.item_stock_code);
            if (code != null && row.getVisibility() == View.VISIBLE) {
                out.add(code.getText() + " " + ((TextView) row.findViewById(R.id.item_stock_price)).getText());
            }
        }
        return out;
    }

    private static List<String> codes(MainActivity main) {
        List<String> out = new ArrayList<>();
        for (String r : rows(main)) {
            out.add(r.substring(0, r.indexOf(' ')));
        }
        return out;
    }

    private static View cell(MainActivity main, int index) {
        return ((ViewGroup) main.findViewById(R.id.scroller_layout)).getChildAt(index);
    }

    /** Name and price of each index cell of the strip. */
    private static List<String> strip(MainActivity main) {
        ViewGroup strip = (ViewGroup) main.findViewById(R.id.scroller_layout);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < strip.getChildCount(); i++) {
            View cell = strip.getChildAt(i);
            out.add(((TextView) cell.findViewById(R.id.item_stock_name)).getText() + " "
                    + ((TextView) cell.findViewById(R.id.item_stock_price)).getText().toString().trim());
        }
        return out;
    }

    private static List<String> stripNames(MainActivity main) {
        List<String> out = new ArrayList<>();
        for (String s : strip(main)) {
            out.add(s.substring(0, s.indexOf(' ')));
        }
        return out;
    }

    private Stock opened(Class<?> activity) {
        pump();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(activity.getName(), intent.getComponent().getClassName());
        return intent.getParcelableExtra("stock");
    }

    private void pull(RefreshableView refresh) {
        long t = SystemClock.uptimeMillis();
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 300, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 900, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 900, 0));
        assertEquals("正在刷新…", pullText(refresh));
        later(2000);
    }

    private static String pullText(RefreshableView refresh) {
        ViewGroup texts = (ViewGroup) ((ViewGroup) refresh.getChildAt(0)).getChildAt(1);
        return ((TextView) texts.getChildAt(0)).getText().toString();
    }

    private void swipeLeft(ListView list, View row) {
        long t = SystemClock.uptimeMillis();
        float y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 200, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 50, y, 0));
        later(500);
    }

    private static EditText searchBox(MyStockAddActivity add) {
        return (EditText) ((LinearLayout) add.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_search).getView()).getChildAt(0);
    }

    /** Code and name of each search result. */
    private static List<String> found(MyStockAddActivity add) {
        ListView list = (ListView) add.findViewById(R.id.stock_list);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            out.add(((TextView) row.findViewById(R.id.stockCode)).getText() + " "
                    + ((TextView) row.findViewById(R.id.stockName)).getText());
        }
        return out;
    }

    /** The +/− icon of a search result. */
    private static View plus(MyStockAddActivity add, int index) {
        return ((ListView) add.findViewById(R.id.stock_list)).getChildAt(index).findViewById(R.id.stockAddTip);
    }

    private static List<String> editCodes(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(R.id.stock_code_text)).getText().toString());
        }
        return out;
    }
}
