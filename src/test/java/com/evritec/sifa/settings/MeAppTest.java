package com.evritec.sifa.settings;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TabHost;

import com.evritec.sifa.AppTest;
import com.evritec.sifa.R;
import com.evritec.sifa.activity.LoginActivity;
import com.evritec.sifa.activity.MainActivity;
import com.evritec.sifa.activity.MySettingsActivity;
import com.evritec.sifa.fragments.UserInfoFragment;
import com.evritec.sifa.stubs.MemberServer;

import java.io.File;
import java.util.Random;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The Me tab and a user who logs in through it, for the settings and profile jobs. */
public abstract class MeAppTest extends AppTest {
    private static final Random RANDOM = new Random();

    /** A registered user on the member stand-in, with a phone number of this test range. */
    protected static MemberServer.User newUser(String nickName) {
        String phone;
        do {
            phone = String.format("1311%07d", RANDOM.nextInt(10000000));
        } while (standIns.members().userByPhone(phone) != null);
        return standIns.members().addUser(phone, "pass123", nickName);
    }

    protected MainActivity startAsVisitor() throws Exception {
        MainActivity main = start(MainActivity.class);
        waitFor("visitor login", () -> app.isLogin());
        return main;
    }

    /** Shows the Me tab ("self") and returns its fragment. */
    protected UserInfoFragment meTab(MainActivity main) {
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("self");
        main.getSupportFragmentManager().executePendingTransactions();
        pump();
        return (UserInfoFragment) main.getSupportFragmentManager().findFragmentByTag("self");
    }

    /** Starts as a visitor, taps the Me header and logs in with phone and password. */
    protected MainActivity logIn(MemberServer.User user) throws Exception {
        MainActivity main = startAsVisitor();
        meTab(main).getView().findViewById(R.id.user_info_container).performClick();
        LoginActivity login = next(LoginActivity.class);
        ((EditText) login.findViewById(R.id.user_phone)).setText(user.phone);
        ((EditText) login.findViewById(R.id.user_pwd)).setText(user.password);
        login.findViewById(R.id.user_login).performClick();
        waitFor("login", () -> shadowOf(app).peekNextStartedActivity() != null);
        return next(MainActivity.class);
    }

    protected MySettingsActivity openSettings(MainActivity main) {
        meTab(main).getView().findViewById(R.id.my_settings).performClick();
        return next(MySettingsActivity.class);
    }

    /** Waits until the app opens the package installer on the downloaded update; returns its file. */
    protected File installerOpened() throws Exception {
        waitFor("the package installer", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        return new File(installer.getData().getPath());
    }

    /** The visitor id the app keeps while no user is logged in. */
    protected String visitorId() {
        return app.getSharedPreferences("default_user", 0).getString(app.getString(R.string.sharedp_user_id_key), "");
    }

    protected static boolean relayAuthenticated(String userId) {
        for (com.evritec.sifa.stubs.Relay.Session s : standIns.relay().sessions()) {
            if (s.authenticated && userId.equals(s.userId)) {
                return true;
            }
        }
        return false;
    }
}
