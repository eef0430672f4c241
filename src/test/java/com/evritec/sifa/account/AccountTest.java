package com.evritec.sifa.account;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.evritec.sifa.AppTest;
import com.evritec.sifa.R;
import com.evritec.sifa.activity.LoginActivity;
import com.evritec.sifa.activity.MainActivity;

import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

import static org.robolectric.Shadows.shadowOf;

/** Helpers of the account tests: fresh test phones, toasts, the Me tab. */
public abstract class AccountTest extends AppTest {
    private static final AtomicInteger SEQ = new AtomicInteger((int) (System.nanoTime() % 100000));

    /** A phone number of this test's prefix that no other test uses. */
    protected static String newPhone() {
        return String.format("1312%07d", SEQ.incrementAndGet() % 10000000);
    }

    /** The text of the latest toast (plain or custom-view). */
    protected static String toast() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null) return null;
        if (t.getView() != null) {
            TextView tip = (TextView) t.getView().findViewById(R.id.toast_tip);
            if (tip != null) return tip.getText().toString();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    protected String str(int id) {
        return app.getString(id);
    }

    /** The Me tab's nickname line of a main screen. */
    protected String meName(MainActivity main) {
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("self");
        pump();
        Fragment f = ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("self");
        View v = f.getView();
        return ((TextView) v.findViewById(R.id.user_nickname)).getText().toString();
    }

    /** Logs in on the login screen and follows it to the main screen. */
    protected MainActivity loginAs(String phone, String password) throws Exception {
        LoginActivity login = start(LoginActivity.class);
        View v = login.getWindow().getDecorView();
        type(v, R.id.user_phone, phone);
        type(v, R.id.user_pwd, password);
        click(v, R.id.user_login);
        waitForScreen();
        MainActivity main = next(MainActivity.class);
        waitFor("login", () -> app.isLogin());
        return main;
    }

    /** Waits until the app asks for a new screen. */
    protected void waitForScreen() throws Exception {
        waitFor("next screen", () -> shadowOf(app).peekNextStartedActivity() != null);
    }

    protected static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    protected static void click(View root, int id) {
        root.findViewById(id).performClick();
    }
}
