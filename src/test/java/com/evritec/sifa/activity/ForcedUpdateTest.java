package com.evritec.sifa.activity;

import android.app.AlertDialog;
import android.webkit.WebView;

import com.evritec.sifa.settings.MeAppTest;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A forced update announced by the app server at start. */
public class ForcedUpdateTest extends MeAppTest {

    @After
    public void noUpdate() {
        standIns.app().setUpdate("1.0", "", "", false);
    }

    private AlertDialog updateDialog() throws Exception {
        waitFor("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void showsDescriptionAndOkDownloadsTheUpdate() throws Exception {
        byte[] apk = "forced package".getBytes(StandardCharsets.UTF_8);
        standIns.web().putFile("sifa-3.0.apk", apk);
        standIns.app().setUpdate("3.0", "<p>must update</p>", standIns.web().base() + "/file/sifa-3.0.apk", true);
        start(MainActivity.class);
        AlertDialog dialog = updateDialog();
        WebView description = (WebView) shadowOf(dialog).getView();
        assertTrue(shadowOf(description).getLastLoadDataWithBaseURL().data.contains("must update"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertArrayEquals(apk, Files.readAllBytes(installerOpened().toPath()));
        assertTrue(app.isUpdate());
    }

    @Test
    public void cancelClosesTheMainScreen() throws Exception {
        standIns.app().setUpdate("3.0", "<p>must update</p>", "", true);
        MainActivity main = start(MainActivity.class);
        updateDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        pump();
        assertTrue(main.isFinishing());
    }

    @Test
    public void sameVersionShowsNothing() throws Exception {
        standIns.app().setUpdate("1.0", "<p>same</p>", "", true);
        start(MainActivity.class);
        waitFor("the version check", () -> app.isUpdate());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
