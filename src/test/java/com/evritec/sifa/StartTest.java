package com.evritec.sifa;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TabHost;

import com.evritec.sifa.activity.LoginActivity;
import com.evritec.sifa.activity.MainActivity;
import com.evritec.sifa.services.HttpService;
import com.evritec.sifa.stubs.MemberServer;
import com.evritec.sifa.stubs.Relay;
import com.evritec.sifa.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowTabHost;

import java.util.Random;

import io.rong.imkit.RongIM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTest {

    @Test
    public void startsHttpServiceShowsFourTabsAndLogsInAsVisitor() throws Exception {
        pump();
        assertTrue(isRunning(HttpService.class));
        MainActivity main = start(MainActivity.class);
        ShadowTabHost tabs = shadowOf((TabHost) main.findViewById(android.R.id.tabhost));
        for (String tag : new String[]{"stock", "message", "find", "self"}) {
            assertNotNull(tag, tabs.getSpecByTag(tag));
        }
        waitFor("visitor login", () -> app.isLogin());
        String visitorId = prefs("default_user").getString(app.getString(R.string.sharedp_user_id_key), "");
        assertTrue(standIns.members().user(visitorId).visitor);
        waitWhileTimeRuns("the relay authenticates the visitor", () -> relayAuthenticated(visitorId));
    }

    @Test
    public void storedUserLogsInWithStoredToken() throws Exception {
        MemberServer.User user = standIns.members().addUser(
                String.format("1311%07d", new Random().nextInt(10000000)), "pass123", "stored");
        storeUser(user.id, user.token);
        start(MainActivity.class);
        waitFor("stored login", () -> app.isLogin());
        assertEquals(user.id, RongIM.getInstance().getCurrentUserId());
        waitWhileTimeRuns("the relay authenticates the user", () -> relayAuthenticated(user.id));
    }

    @Test
    public void rejectedStoredTokenLogsOutAndOpensLogin() throws Exception {
        storeUser("no-such-user", "stale-token");
        start(MainActivity.class);
        waitFor("the login screen", () -> shadowOf(app).peekNextStartedActivity() != null
                && LoginActivity.class.getName().equals(shadowOf(app).peekNextStartedActivity().getComponent().getClassName()));
        assertEquals("default_user", SharedPreferencesUtil.getDefaultUser(app));
    }

    /** What an earlier run of the app left: the logged-in user and the user's token and chat token. */
    private void storeUser(String userId, String token) {
        SharedPreferencesUtil.saveDefaultUser(app, userId);
        prefs(userId).edit().putString(app.getString(R.string.sharedp_user_token_key), token)
                .putString(app.getString(R.string.sharedp_rongyuntoken_key), "rong:" + userId).apply();
    }

    private SharedPreferences prefs(String userId) {
        return app.getSharedPreferences(userId, Context.MODE_PRIVATE);
    }

    private static boolean relayAuthenticated(String userId) {
        for (Relay.Session s : standIns.relay().sessions()) {
            if (s.authenticated && userId.equals(s.userId)) {
                return true;
            }
        }
        return false;
    }
}
