package com.evritec.sifa.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.evritec.sifa.R;
import com.evritec.sifa.activity.FillUserInfoActivity;
import com.evritec.sifa.activity.LoginActivity;
import com.evritec.sifa.activity.MainActivity;
import com.evritec.sifa.activity.RegisterActivity;
import com.evritec.sifa.photoselector.model.PhotoModel;
import com.evritec.sifa.photoselector.ui.PictocutActivity;
import com.evritec.sifa.stubs.MemberServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RegisterTest extends AccountTest {

    @Test
    public void registersWithPhoneAndCodeThenShowsNameOnMeTab() throws Exception {
        MainActivity main = start(MainActivity.class);
        waitFor("visitor login", () -> app.isLogin());
        meName(main);
        main.findViewById(R.id.user_info_container).performClick();
        LoginActivity login = next(LoginActivity.class);
        click(login.getWindow().getDecorView(), R.id.user_register);
        RegisterActivity register = next(RegisterActivity.class);
        View r = register.getWindow().getDecorView();
        final String phone = newPhone();
        type(r, R.id.et_mobile, phone);
        click(r, R.id.sendSMS);
        waitFor("code screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        FillUserInfoActivity fill = next(FillUserInfoActivity.class);
        View f = fill.getWindow().getDecorView();
        type(f, R.id.sms_code, standIns.lastCode(phone));
        type(f, R.id.user_nick_name, "Reg12");
        type(f, R.id.user_pwd, "secret12");
        click(f, R.id.complete);
        waitFor("main screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        MainActivity after = next(MainActivity.class);
        MemberServer.User u = standIns.members().userByPhone(phone);
        assertNotNull(u);
        assertEquals("Reg12", u.nickName);
        waitFor("login", () -> app.isLogin());
        assertEquals("Reg12", meName(after));
    }

    @Test
    public void takesACroppedPhotoWhileRegisteringAndUploadsIt() throws Exception {
        final String phone = newPhone();
        View r = start(RegisterActivity.class).getWindow().getDecorView();
        type(r, R.id.et_mobile, phone);
        click(r, R.id.sendSMS);
        waitForScreen();
        FillUserInfoActivity fill = next(FillUserInfoActivity.class);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        click(fill.getWindow().getDecorView(), R.id.user_logo);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.pop_btn_1).performClick();
        Intent camera = shadowOf(fill).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Android moves the output file into the intent's clip data on the way out
        Uri out = camera.getClipData().getItemAt(0).getUri();
        Bitmap photo = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        FileOutputStream os = new FileOutputStream(out.getPath());
        photo.compress(Bitmap.CompressFormat.JPEG, 90, os);
        os.close();
        shadowOf(fill).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(fill).getNextStartedActivityForResult().intent;
        PictocutActivity cut = start(PictocutActivity.class, crop);
        click(cut.getWindow().getDecorView(), R.id.layotu_sure);
        shadowOf(fill).receiveResult(crop, shadowOf(cut).getResultCode(), shadowOf(cut).getResultIntent());
        final String key = "logo/" + fill.getIntent().getStringExtra("userId") + ".jpg";
        waitFor("photo in storage", () -> standIns.web().file(key) != null);
        assertEquals(key, fill.getIntent().getStringExtra("userLogo"));
        ImageView shown = (ImageView) fill.findViewById(R.id.user_logo);
        assertTrue(shown.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void thePhotoComesBackToTheCropWhenTheScreenIsRecreatedWhileTheCameraIsOpen() throws Exception {
        View r = start(RegisterActivity.class).getWindow().getDecorView();
        type(r, R.id.et_mobile, newPhone());
        click(r, R.id.sendSMS);
        waitForScreen();
        ActivityController<FillUserInfoActivity> fill = Robolectric.buildActivity(FillUserInfoActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        click(fill.get().getWindow().getDecorView(), R.id.user_logo);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.pop_btn_1).performClick();
        Intent camera = shadowOf(fill.get()).getNextStartedActivityForResult().intent;
        String photo = camera.getClipData().getItemAt(0).getUri().getPath();
        fill.recreate();
        shadowOf(fill.get()).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(fill.get()).getNextStartedActivityForResult().intent;
        assertEquals(PictocutActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(photo, ((PhotoModel) crop.getSerializableExtra("Photo")).getOriginalPath());
    }

    @Test
    public void needsTheAgreementAndAFourDigitCode() throws Exception {
        final String phone = newPhone();
        RegisterActivity register = start(RegisterActivity.class);
        View r = register.getWindow().getDecorView();
        type(r, R.id.et_mobile, phone);
        ((CheckBox) r.findViewById(R.id.user_register_check)).setChecked(false);
        click(r, R.id.sendSMS);
        assertEquals(str(R.string.userPermission), toast());
        assertNull(standIns.lastCode(phone));
        ((CheckBox) r.findViewById(R.id.user_register_check)).setChecked(true);
        click(r, R.id.sendSMS);
        waitForScreen();
        View f = next(FillUserInfoActivity.class).getWindow().getDecorView();
        type(f, R.id.sms_code, standIns.lastCode(phone).substring(1));
        type(f, R.id.user_nick_name, "Short12");
        type(f, R.id.user_pwd, "secret12");
        click(f, R.id.complete);
        assertEquals(str(R.string.sms_code_format_error), ((EditText) f.findViewById(R.id.sms_code)).getError().toString());
        pump();
        assertNull(standIns.members().userByPhone(phone));
    }
}
