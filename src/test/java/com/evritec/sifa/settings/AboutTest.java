package com.evritec.sifa.settings;

import android.webkit.WebView;
import android.widget.TextView;

import com.evritec.sifa.R;
import com.evritec.sifa.activity.AboutActivity;
import com.evritec.sifa.components.CheckVersionDialog;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Scanner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The About screen, and checking for an update from it. */
public class AboutTest extends MeAppTest {

    @After
    public void noUpdate() {
        standIns.app().setUpdate("1.0", "", "", false);
    }

    private AboutActivity openAbout() throws Exception {
        openSettings(logIn(newUser("reader"))).findViewById(R.id.userAbout).performClick();
        return next(AboutActivity.class);
    }

    @Test
    public void showsVersionDescriptionAndThatItIsNewest() throws Exception {
        AboutActivity about = openAbout();
        assertEquals("V1.0", ((TextView) about.findViewById(R.id.version)).getText().toString());
        assertEquals("file:///android_asset/desc.html",
                shadowOf((WebView) about.findViewById(R.id.webview)).getLastLoadedUrl());
        assertTrue(new Scanner(app.getAssets().open("desc.html"), "UTF-8").useDelimiter("\\A").next().contains("<body>"));
        waitFor("the newest-version toast", () ->
                app.getString(R.string.already_newest_version).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void newerVersionOpensDialogWhoseButtonDownloads() throws Exception {
        byte[] apk = "new package".getBytes(StandardCharsets.UTF_8);
        standIns.web().putFile("sifa-2.0.apk", apk);
        standIns.app().setUpdate("2.0", "<p>better charts</p>", standIns.web().base() + "/file/sifa-2.0.apk", false);
        AboutActivity about = openAbout();
        TextView check = (TextView) about.findViewById(R.id.check_version);
        assertTrue(check.performClick());
        assertFalse("a second tap waits for the pending check", check.performClick());
        waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() instanceof CheckVersionDialog);
        CheckVersionDialog dialog = (CheckVersionDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf((WebView) dialog.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data
                .contains("better charts"));
        dialog.findViewById(R.id.updateNowTextView).performClick();
        File file = installerOpened();
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
    }
}
