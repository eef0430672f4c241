package com.evritec.sifa.activity;

import android.view.KeyEvent;

import com.evritec.sifa.R;
import com.evritec.sifa.services.HttpService;
import com.evritec.sifa.settings.MeAppTest;
import com.evritec.sifa.tcp.TcpService;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Back twice within 2 s leaves the app. */
public class ExitTest extends MeAppTest {

    private void back(MainActivity main) {
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        pump();
    }

    @Test
    public void backTwiceStopsTheServicesAndFinishes() throws Exception {
        MainActivity main = startAsVisitor();
        waitFor("the relay connection", () -> isRunning(TcpService.class));
        back(main);
        assertEquals(app.getString(R.string.exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        back(main);
        assertTrue(main.isFinishing());
        assertFalse(isRunning(HttpService.class));
        assertFalse(isRunning(TcpService.class));
        assertFalse(app.isLogin());
    }

    @Test
    public void backAgainAfterTwoSecondsOnlyWarnsAgain() throws Exception {
        MainActivity main = startAsVisitor();
        back(main);
        ShadowToast.reset();
        Thread.sleep(2100);
        back(main);
        assertEquals(app.getString(R.string.exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
    }
}
