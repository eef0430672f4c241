package com.evritec.sifa;

import android.widget.TabHost;

import com.evritec.sifa.activity.MainActivity;
import com.evritec.sifa.services.HttpService;

import org.junit.Test;
import org.robolectric.shadows.ShadowTabHost;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTest {

    @Test
    public void startsHttpServiceShowsFourTabsAndLogsInAsVisitor() throws Exception {
        pump();
        assertTrue(isRunning(HttpService.class));
        MainActivity main = start(MainActivity.class);
        ShadowTabHost tabs = shadowOf((TabHost) main.findViewById(android.R.id.tabhost));
        for (String tag : new String[]{"stock", "message", "find", "self"}) {
            assertNotNull(tag, tabs.getSpecByTag(tag));
        }
        waitFor("visitor login", () -> app.isLogin());
    }
}
