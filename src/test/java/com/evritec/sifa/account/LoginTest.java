package com.evritec.sifa.account;

import android.os.Looper;
import android.view.View;

import com.evritec.sifa.R;
import com.evritec.sifa.activity.ForgetPasswordActivity;
import com.evritec.sifa.activity.LoginActivity;
import com.evritec.sifa.activity.MainActivity;
import com.evritec.sifa.stubs.MemberServer;
import com.evritec.sifa.stubs.Relay;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AccountTest {

    @Test
    public void registeredUserLogsInAndTheRelayAuthenticatesIt() throws Exception {
        final MemberServer.User u = standIns.members().addUser(newPhone(), "pass1234", "Lin12");
        MainActivity main = loginAs(u.phone, "pass1234");
        waitFor("relay authentication", () -> {
            // the service sends its authentication again every 3 s until the relay answers
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            for (Relay.Session s : standIns.relay().sessions()) {
                if (s.authenticated && u.id.equals(s.userId)) return true;
            }
            return false;
        });
        assertEquals("Lin12", meName(main));
    }

    @Test
    public void tenDigitPhoneUnknownPhoneAndWrongPasswordAreRefused() throws Exception {
        MemberServer.User u = standIns.members().addUser(newPhone(), "pass1234", "Lin12");
        LoginActivity login = start(LoginActivity.class);
        View v = login.getWindow().getDecorView();
        type(v, R.id.user_phone, u.phone.substring(1));
        type(v, R.id.user_pwd, "pass1234");
        click(v, R.id.user_login);
        assertEquals(str(R.string.phone_format_error), toast());
        // a phone nobody registered gets the password message, and the button works again
        type(v, R.id.user_phone, newPhone());
        click(v, R.id.user_login);
        waitFor("pwd_error", () -> str(R.string.pwd_error).equals(toast()));
        ShadowToast.reset();
        type(v, R.id.user_phone, u.phone);
        type(v, R.id.user_pwd, "wrong123");
        click(v, R.id.user_login);
        waitFor("pwd_error", () -> str(R.string.pwd_error).equals(toast()));
        assertNull(shadowOf(app).getNextStartedActivity());
        type(v, R.id.user_pwd, "pass1234");
        click(v, R.id.user_login);
        waitForScreen();
        next(MainActivity.class);
    }

    @Test
    public void forgottenPasswordIsResetWithACode() throws Exception {
        final MemberServer.User u = standIns.members().addUser(newPhone(), "oldpass1", "Fog12");
        LoginActivity login = start(LoginActivity.class);
        click(login.getWindow().getDecorView(), R.id.user_forgetpwd);
        ForgetPasswordActivity forget = next(ForgetPasswordActivity.class);
        View v = forget.getWindow().getDecorView();
        type(v, R.id.user_phone, u.phone);
        click(v, R.id.send_sms_code);
        waitFor("code", () -> standIns.lastCode(u.phone) != null);
        type(v, R.id.sms_code, standIns.lastCode(u.phone));
        type(v, R.id.user_pwd, "newpass1");
        click(v, R.id.forget);
        waitFor("login screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(str(R.string.update_password_success), toast());
        login = next(LoginActivity.class);
        View l = login.getWindow().getDecorView();
        type(l, R.id.user_phone, u.phone);
        type(l, R.id.user_pwd, "oldpass1");
        click(l, R.id.user_login);
        waitFor("pwd_error", () -> str(R.string.pwd_error).equals(toast()));
        type(l, R.id.user_pwd, "newpass1");
        click(l, R.id.user_login);
        waitFor("main screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        next(MainActivity.class);
    }
}
