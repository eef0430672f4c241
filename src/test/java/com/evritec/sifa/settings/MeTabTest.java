package com.evritec.sifa.settings;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evritec.app.api.protobuf.base.BaseAgreementProPuf;
import com.evritec.sifa.R;
import com.evritec.sifa.activity.LoginActivity;
import com.evritec.sifa.activity.MainActivity;
import com.evritec.sifa.fragments.UserInfoFragment;
import com.evritec.sifa.friends.FriendTestBase;
import com.evritec.sifa.model.imp.UserFriendModel;
import com.evritec.sifa.stubs.MemberServer;
import com.evritec.sifa.utils.MD5;
import com.evritec.user.api.protobuf.member.MemberProPuf;

import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/** The Me tab shows the logged-in user; logged out, its header opens the login screen. */
public class MeTabTest extends MeAppTest {

    @Test
    public void showsNicknameCodeFriendCountAndDownloadedAvatar() throws Exception {
        MemberServer.User user = newUser("Me tab user");
        user.logo = "logo-" + user.id;
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        standIns.web().putFile(user.logo, png.toByteArray());
        // two friends and one request on the member server: the login syncs them, two count
        FriendTestBase.befriend(newUser("friend one"), user);
        FriendTestBase.befriend(newUser("friend two"), user);
        FriendTestBase.member(MemberProPuf.SendAddFriendReq.newBuilder().setRequest(FriendTestBase.api(BaseAgreementProPuf.ActionAPI.SEND_ADD_FRIEND))
                .setUserToken(newUser("asker").token).setFriendId(user.id).build(), MemberProPuf.SendAddFriendResp.parser());
        MainActivity main = logIn(user);
        waitFor("friends synced at login", () -> new UserFriendModel(app).getUserFriendList("") != null
                && new UserFriendModel(app).getUserFriendList("").size() == 3);

        View me = meTab(main).getView();
        assertEquals("Me tab user", ((TextView) me.findViewById(R.id.user_nickname)).getText().toString());
        assertEquals(app.getString(R.string.code_format, user.usercode),
                ((TextView) me.findViewById(R.id.user_account)).getText().toString());
        assertEquals("2", ((TextView) me.findViewById(R.id.my_friend)
                .findViewById(R.id.components_preference_text_value)).getText().toString());
        ImageView logo = (ImageView) me.findViewById(R.id.user_logo);
        String key = MD5.crypt(user.logo);
        waitFor("the avatar", () -> app.getImageCacheManager().containsKey(key));
        assertSame(app.getImageCacheManager().getBitmap(key), ((BitmapDrawable) logo.getDrawable()).getBitmap());
    }

    @Test
    public void loggedOutShowsNotLoggedInAndHeaderOpensLogin() throws Exception {
        MainActivity main = startAsVisitor();
        UserInfoFragment fragment = meTab(main);
        View me = fragment.getView();
        assertEquals(app.getString(R.string.user_login_no),
                ((TextView) me.findViewById(R.id.user_nickname)).getText().toString());
        assertEquals(View.GONE, me.findViewById(R.id.user_account).getVisibility());
        me.findViewById(R.id.user_info_container).performClick();
        next(LoginActivity.class);
    }
}
