package com.evritec.sifa.settings;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evritec.sifa.R;
import com.evritec.sifa.activity.LoginActivity;
import com.evritec.sifa.activity.MainActivity;
import com.evritec.sifa.beans.UserFriend;
import com.evritec.sifa.fragments.UserInfoFragment;
import com.evritec.sifa.model.imp.UserFriendModel;
import com.evritec.sifa.stubs.MemberServer;
import com.evritec.sifa.utils.MD5;
import com.evritec.user.api.protobuf.member.MemberProPuf;

import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Collections;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/** A11: the Me tab shows the logged-in user; logged out, its header opens the login screen. */
public class MeTabTest extends MeAppTest {

    @Test
    public void showsNicknameCodeFriendCountAndDownloadedAvatar() throws Exception {
        MemberServer.User user = newUser("Me tab user");
        user.logo = "logo-" + user.id;
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        standIns.web().putFile(user.logo, png.toByteArray());
        MainActivity main = logIn(user);
        UserFriend friend = new UserFriend();
        friend.setUserId("friend-of-" + user.id);
        friend.setUserNickName("a friend");
        friend.setStatus(MemberProPuf.FriendStatus.F_ACCEPT.name());
        new UserFriendModel(app).saveUserFriends(Collections.singletonList(friend));

        View me = meTab(main).getView();
        assertEquals("Me tab user", ((TextView) me.findViewById(R.id.user_nickname)).getText().toString());
        assertEquals(app.getString(R.string.code_format, user.usercode),
                ((TextView) me.findViewById(R.id.user_account)).getText().toString());
        assertEquals("1", ((TextView) me.findViewById(R.id.my_friend)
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
