package com.evritec.sifa.stock;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.evritec.sifa.AppTest;
import com.evritec.sifa.R;
import com.evritec.sifa.activity.LoginActivity;
import com.evritec.sifa.activity.MainActivity;
import com.evritec.sifa.beans.Stock;
import com.evritec.sifa.beans.StockTimes;
import com.evritec.sifa.stubs.Market;
import com.evritec.sifa.stubs.MemberServer;
import com.evritec.sifa.stubs.Relay;
import com.evritec.relay.protobuf.subscribe.SubscribeProPuf;

import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the stock detail and chart tests: the app's start, a login, a stock screen. */
public abstract class StockScreenTest extends AppTest {

    /** The stock as the code table and the list rows carry it. */
    protected static Stock stock(String source, String code, String name, String type, String status) {
        Stock s = new Stock();
        s.setSource(source);
        s.setStockCode(code);
        s.setStockName(name);
        s.setStockType(type);
        s.setStatus(status);
        return s;
    }

    /** The minutes an intraday chart fragment draws. */
    @SuppressWarnings("unchecked")
    protected static List<StockTimes> times(Fragment f) {
        return (List<StockTimes>) ReflectionHelpers.getField(f.getView(), "timesList");
    }

    /** The minutes of an instrument's last day in the stand-in market. */
    protected static List<Market.Bar> lastDay(Market.Instrument ins) {
        List<String> dates = standIns.market().dates(ins);
        return standIns.market().dayBars(ins, dates.get(dates.size() - 1));
    }

    /** The last price moved by a step, rounded to cents. */
    protected static float nextPrice(Market.Instrument ins, float step) {
        return Math.round((standIns.market().quote(ins).price + step) * 100) / 100f;
    }

    /** MainActivity started and its visitor login done. */
    protected MainActivity startMain() throws Exception {
        MainActivity main = start(MainActivity.class);
        waitFor("visitor login", () -> app.isLogin());
        return main;
    }

    /** A registered user logs in on the login screen; the relay then authenticates the app. */
    protected MemberServer.User login(String phone) throws Exception {
        MemberServer.User u = standIns.members().addUser(phone, "pw" + phone, "n" + phone);
        LoginActivity login = start(LoginActivity.class);
        ((TextView) login.findViewById(R.id.user_phone)).setText(phone);
        ((TextView) login.findViewById(R.id.user_pwd)).setText("pw" + phone);
        login.findViewById(R.id.user_login).performClick();
        waitFor("login", () -> login.isFinishing());
        shadowOf(app).clearNextStartedActivities(); // the login screen's way back to MainActivity
        return u;
    }

    /**
     * Waits as waitFor does while the app's clock runs on as well, so that the screens' delayed
     * work (debounced subscriptions, TcpService's resends) happens.
     */
    protected void waitLive(String what, Callable<Boolean> condition) throws Exception {
        waitFor(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.call();
        });
    }

    /** Lets 100 ms of the app's clock pass: a layout pass, debounced work. */
    protected void later() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        pump();
    }

    /**
     * Waits until the relay holds the app's subscription of a stock with the given cluster, and
     * a little more for the snapshot it pushes right after it, so that a minute added afterwards
     * is the newest push.
     */
    protected void subscribed(String key, String cluster) throws Exception {
        waitLive("subscription " + cluster + " of " + key, () -> {
            for (Relay.Session session : standIns.relay().sessions()) {
                SubscribeProPuf.SubscribeReq req = session.stocks;
                if (req != null && req.getClusterNumber().equals(cluster)) {
                    for (SubscribeProPuf.StockBrief b : req.getSpecificStockBriefsList()) {
                        if (key.equals(b.getMarketCode() + b.getStockCode())) {
                            return true;
                        }
                    }
                }
            }
            return false;
        });
        Thread.sleep(300);
        pump();
    }

    /** The text of the last toast . */
    protected static String lastToast() {
        View view = ShadowToast.getLatestToast().getView();
        return view != null ? text(view, R.id.toast_tip) : ShadowToast.getTextOfLatestToast();
    }

    /** The intent MyStockFragment builds for a row tap. */
    protected Intent intentFor(Class<?> screen, Stock stock) {
        Intent intent = new Intent(app, screen);
        intent.putExtra("stock", stock);
        return intent;
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The value shown by a StockDataView. */
    protected static String value(View root, int id) {
        return text(root.findViewById(id), R.id.stock_data_value);
    }
}
