package com.evritec.sifa.account;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evritec.sifa.R;
import com.evritec.sifa.activity.LoginActivity;
import com.evritec.sifa.activity.MainActivity;
import com.evritec.sifa.activity.MySettingsActivity;
import com.evritec.sifa.activity.SetPhoneActivity;
import com.evritec.sifa.stubs.MemberServer;
import com.evritec.sifa.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.StandInWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;

import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WeChatTest extends AccountTest {

    @Test
    public void newWeChatUserIsRegisteredWithItsAvatarThenAddsAPhone() throws Exception {
        String code = "c" + UUID.randomUUID();
        String union = "u" + UUID.randomUUID().toString().replace("-", "");
        standIns.web().addWeChatUser(code, union, "Wei12", "2");
        LoginActivity login = start(LoginActivity.class);
        click(login.getWindow().getDecorView(), R.id.user_wx_login);
        assertFalse(app.getIsBang());
        assertEquals("snsapi_userinfo", ((SendAuth.Req) WXAPIFactory.lastReq).scope);
        wxEntry(code);
        waitForScreen();
        SetPhoneActivity set = next(SetPhoneActivity.class);
        MemberServer.User u = userOfUnion(union);
        assertEquals("Wei12", u.nickName);
        assertEquals("FEMALE", u.sex);
        waitFor("avatar upload", () -> standIns.web().file(userOfUnion(union).logo) != null);

        View v = set.getWindow().getDecorView();
        final String phone = newPhone();
        type(v, R.id.set_phone_et, phone);
        click(v, R.id.send_sms_tv);
        waitFor("code", () -> standIns.lastCode(phone) != null);
        type(v, R.id.yanzhengma_et, "12a4");
        type(v, R.id.login_user_pwd_et, "wxpass12");
        click(v, R.id.confirm_bangding);
        assertEquals(str(R.string.login_code_error), ((EditText) v.findViewById(R.id.yanzhengma_et)).getError().toString());
        type(v, R.id.yanzhengma_et, standIns.lastCode(phone));
        click(v, R.id.confirm_bangding);
        waitForScreen();
        next(MainActivity.class);
        assertEquals(phone, u.phone);
        assertEquals("wxpass12", u.password);
    }

    @Test
    public void knownWeChatUserLogsIn() throws Exception {
        String code = "c" + UUID.randomUUID();
        String union = "u" + UUID.randomUUID().toString().replace("-", "");
        standIns.web().addWeChatUser(code, union, "Known12", "1");
        MemberServer.User u = standIns.members().addUser(newPhone(), "pass1234", "Known12");
        u.unionId = union;
        int users = standIns.members().users().size();
        LoginActivity login = start(LoginActivity.class);
        click(login.getWindow().getDecorView(), R.id.user_wx_login);
        wxEntry(code);
        waitForScreen();
        MainActivity main = next(MainActivity.class);
        assertEquals(users, standIns.members().users().size());
        assertEquals("Known12", meName(main));
    }

    @Test
    public void bindsWeChatFromSettingsOnceAndNotOneBoundElsewhere() throws Exception {
        MemberServer.User u = standIns.members().addUser(newPhone(), "pass1234", "Bind12");
        loginAs(u.phone, "pass1234");
        MySettingsActivity settings = start(MySettingsActivity.class);
        View v = settings.getWindow().getDecorView();
        assertEquals(str(R.string.settings_phone_add), value(v, R.id.wxAccount));
        String code = "c" + UUID.randomUUID();
        String union = "u" + UUID.randomUUID().toString().replace("-", "");
        standIns.web().addWeChatUser(code, union, "Bind12", "1");
        click(v, R.id.wxAccount);
        assertTrue(app.getIsBang());
        wxEntry(code);
        waitFor("bound", () -> str(R.string.bang_wx).equals(toast()));
        assertEquals(union, u.unionId);
        settings = start(MySettingsActivity.class);
        v = settings.getWindow().getDecorView();
        assertEquals(str(R.string.settings_weixin_remove), value(v, R.id.wxAccount));
        click(v, R.id.wxAccount);
        assertEquals(str(R.string.settings_weixin_hint), toast());

        // a WeChat account bound to another user
        MemberServer.User other = standIns.members().addUser(newPhone(), "pass1234", "Other12");
        loginAs(other.phone, "pass1234");
        settings = start(MySettingsActivity.class);
        String again = "c" + UUID.randomUUID();
        standIns.web().addWeChatUser(again, union, "Bind12", "1");
        click(settings.getWindow().getDecorView(), R.id.wxAccount);
        wxEntry(again);
        waitFor("WX_EXIST", () -> str(R.string.bang_wx_exist).equals(toast()));
        assertEquals(null, other.unionId);
    }

    /** WeChat answers the app with the given login code (the WeChat account the user picked). */
    private WXEntryActivity wxEntry(String code) {
        pump();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(WXEntryActivity.class.getName(), intent.getComponent().getClassName());
        intent.putExtra(StandInWXAPI.EXTRA_AUTH_CODE, code);
        return start(WXEntryActivity.class, intent);
    }

    private MemberServer.User userOfUnion(String union) {
        for (MemberServer.User u : standIns.members().users()) {
            if (union.equals(u.unionId)) return u;
        }
        throw new AssertionError("no user of " + union);
    }

    private static String value(View root, int id) {
        return ((TextView) root.findViewById(id).findViewById(R.id.components_preference_text_value)).getText().toString();
    }
}
