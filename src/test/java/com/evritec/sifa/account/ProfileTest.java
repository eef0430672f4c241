package com.evritec.sifa.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.evritec.sifa.R;
import com.evritec.sifa.activity.FriendDetailsActivity;
import com.evritec.sifa.activity.MainActivity;
import com.evritec.sifa.activity.UserSettingsActivity;
import com.evritec.sifa.components.wheel.WheelView;
import com.evritec.sifa.photoselector.ui.RadioPhotoSelectorActivity;
import com.evritec.sifa.stubs.MemberServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Editing my own profile from my details screen; the member stand-in keeps the new values. */
public class ProfileTest extends AccountTest {

    @Test
    public void editsNicknameSignatureSexRegionAndAvatar() throws Exception {
        final MemberServer.User u = standIns.members().addUser(newPhone(), "pass1234", "Prof12");
        MainActivity main = loginAs(u.phone, "pass1234");
        meName(main);
        main.findViewById(R.id.user_info_container).performClick();
        FriendDetailsActivity details = next(FriendDetailsActivity.class);
        click(details.getWindow().getDecorView(), R.id.tv_edit);
        UserSettingsActivity settings = next(UserSettingsActivity.class);
        View v = settings.getWindow().getDecorView();

        click(v, R.id.user_settings_nickname);
        EditText nick = edit("   ");
        assertEquals(str(R.string.input_nick_name_hint_str), nick.getError().toString());
        edit("Neu12");
        click(v, R.id.user_settings_sign);
        edit("hold long");
        click(v, R.id.user_settings_sex);
        popup().getContentView().findViewById(R.id.pop_btn_2).performClick();
        click(v, R.id.user_settings_location);
        View wheels = popup().getContentView();
        ((WheelView) wheels.findViewById(R.id.wl_country)).setCurrentItem(1);
        ((WheelView) wheels.findViewById(R.id.wl_city)).setCurrentItem(2);
        wheels.findViewById(R.id.btn_sure).performClick();
        waitFor("profile on the stand-in", () -> "上海-浦东新区".equals(u.address));
        assertEquals("Neu12", u.nickName);
        assertEquals("hold long", u.sign);
        assertEquals("FEMALE", u.sex);

        click(v, R.id.user_settings_logo);
        popup().getContentView().findViewById(R.id.pop_btn_2).performClick();
        Intent album = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(RadioPhotoSelectorActivity.class.getName(), album.getComponent().getClassName());
        File picked = new File(app.getCacheDir(), "picked12.jpg");
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        FileOutputStream out = new FileOutputStream(picked);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        shadowOf(settings).receiveResult(album, Activity.RESULT_OK,
                new Intent().putExtra("cameraFile", picked.getPath()));
        waitFor("avatar on the stand-in", () -> u.logo.startsWith("logo/") && standIns.web().file(u.logo) != null);
        assertEquals(picked.length(), standIns.web().file(u.logo).length);
    }

    /** Types into the open edit dialog and confirms it. */
    private EditText edit(String text) {
        pump();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        EditText field = editText(dialog.getWindow().getDecorView());
        field.setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        pump();
        return field;
    }

    private static EditText editText(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = editText(((ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }

    private PopupWindow popup() {
        PopupWindow p = shadowOf(app).getLatestPopupWindow();
        assertNotNull(p);
        return p;
    }
}
