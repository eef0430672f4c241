package com.evritec.sifa.account;

import android.content.Context;
import android.view.View;

import com.evritec.sifa.R;
import com.evritec.sifa.activity.LoginActivity;
import com.evritec.sifa.activity.MySettingsActivity;
import com.evritec.sifa.activity.SafetyVerificationFirstStepActivity;
import com.evritec.sifa.activity.SafetyVerificationSecondStepActivity;
import com.evritec.sifa.activity.UpdateUserPasswordActivity;
import com.evritec.sifa.activity.UpdateUserPhoneActivity;
import com.evritec.sifa.stubs.MemberServer;
import com.evritec.sifa.utils.SharedPreferencesUtil;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Password and phone changes after the safety check of Settings. */
public class SafetyTest extends AccountTest {

    @Test
    public void changesPasswordAfterCheckingTheCurrentOne() throws Exception {
        MemberServer.User u = standIns.members().addUser(newPhone(), "pass1234", "Safe12");
        View v = firstStep(u, R.id.updatePwd);
        type(v, R.id.safetyInput, "wrong123");
        click(v, R.id.safetyVerifivation);
        waitFor("wrong password", () -> str(R.string.app_expired_msg).equals(toast()));
        type(v, R.id.safetyInput, "pass1234");
        click(v, R.id.safetyVerifivation);
        waitForScreen();
        newPassword(u, "newpass12");
    }

    @Test
    public void changesPasswordAfterAnSmsCode() throws Exception {
        final MemberServer.User u = standIns.members().addUser(newPhone(), "pass1234", "Sms12");
        View v = firstStep(u, R.id.updatePwd);
        click(v, R.id.otherWay2Verifivation);
        click(v, R.id.safetyVerifivation);
        waitForScreen();
        View s = next(SafetyVerificationSecondStepActivity.class).getWindow().getDecorView();
        type(s, R.id.et_safety_input, standIns.lastCode(u.phone));
        click(s, R.id.safety_verification);
        waitForScreen();
        newPassword(u, "smspass12");
    }

    @Test
    public void changesTheBoundPhone() throws Exception {
        MemberServer.User u = standIns.members().addUser(newPhone(), "pass1234", "Move12");
        View v = firstStep(u, R.id.userPhone);
        type(v, R.id.safetyInput, "pass1234");
        click(v, R.id.safetyVerifivation);
        waitForScreen();
        View p = next(UpdateUserPhoneActivity.class).getWindow().getDecorView();
        final String phone = newPhone();
        type(p, R.id.safety_input_phone, phone);
        click(p, R.id.get_num_sma);
        waitFor("code", () -> standIns.lastCode(phone) != null);
        type(p, R.id.register_input_code, standIns.lastCode(phone));
        type(p, R.id.input_password, "movepass1");
        click(p, R.id.install_password);
        waitForScreen();
        next(LoginActivity.class);
        assertEquals(phone, u.phone);
        assertEquals(phone, app.getSharedPreferences(u.id, Context.MODE_PRIVATE)
                .getString(str(R.string.sharedp_user_phonenumber_key), ""));
        loginAs(phone, "movepass1");
    }

    /** Logs the user in and opens the safety check of a Settings row. */
    private View firstStep(MemberServer.User u, int row) throws Exception {
        loginAs(u.phone, "pass1234");
        MySettingsActivity settings = start(MySettingsActivity.class);
        click(settings.getWindow().getDecorView(), row);
        return next(SafetyVerificationFirstStepActivity.class).getWindow().getDecorView();
    }

    /** Sets a new password: the user is logged out and logs in with it. */
    private void newPassword(MemberServer.User u, String password) throws Exception {
        View n = next(UpdateUserPasswordActivity.class).getWindow().getDecorView();
        type(n, R.id.input_password, password);
        click(n, R.id.install_password);
        waitForScreen();
        next(LoginActivity.class);
        assertEquals("default_user", SharedPreferencesUtil.getDefaultUser(app));
        assertEquals(password, u.password);
        loginAs(u.phone, password);
    }
}
