package com.evritec.sifa.settings;

import android.view.View;
import android.widget.TextView;

import com.evritec.sifa.R;
import com.evritec.sifa.activity.LoginActivity;
import com.evritec.sifa.activity.MainActivity;
import com.evritec.sifa.activity.MySettingsActivity;
import com.evritec.sifa.stubs.MemberServer;
import com.evritec.sifa.utils.SharedPreferencesUtil;

import org.junit.Test;

import io.rong.imkit.RongIM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Settings show the bound phone and WeChat state, and logging out from there. */
public class SettingsTest extends MeAppTest {

    private static String value(MySettingsActivity settings, int row) {
        return ((TextView) settings.findViewById(row).findViewById(R.id.components_preference_text_value))
                .getText().toString();
    }

    @Test
    public void showsBoundPhoneAndWeChatState() throws Exception {
        MemberServer.User user = newUser("bound");
        user.unionId = "union-" + user.id;
        MySettingsActivity settings = openSettings(logIn(user));
        assertEquals(user.phone, value(settings, R.id.userPhone));
        assertEquals(app.getString(R.string.settings_weixin_remove), value(settings, R.id.wxAccount));
    }

    @Test
    public void visitorIsSentToLogin() throws Exception {
        startAsVisitor();
        MySettingsActivity settings = start(MySettingsActivity.class);
        assertTrue(settings.isFinishing());
        next(LoginActivity.class);
    }

    @Test
    public void logoutReturnsToVisitorAndStopsRelayAndChat() throws Exception {
        MemberServer.User user = newUser("leaving");
        MainActivity main = logIn(user);
        waitWhileTimeRuns("relay authenticates the user", () -> relayAuthenticated(user.id));
        assertEquals(user.id, RongIM.getInstance().getCurrentUserId());

        openSettings(main).findViewById(R.id.user_logout).performClick();
        MainActivity visitorMain = next(MainActivity.class);
        assertEquals("default_user", SharedPreferencesUtil.getDefaultUser(app));
        assertNull(RongIM.getInstance().getCurrentUserId());
        waitWhileTimeRuns("relay drops the user and takes the visitor",
                () -> !relayAuthenticated(user.id) && relayAuthenticated(visitorId()));
        View me = meTab(visitorMain).getView();
        assertEquals(app.getString(R.string.user_login_no),
                ((TextView) me.findViewById(R.id.user_nickname)).getText().toString());
        me.findViewById(R.id.user_info_container).performClick();
        next(LoginActivity.class);
    }
}
