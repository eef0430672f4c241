package com.evritec.sifa;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.evritec.sifa.activity.MainActivity;

import org.junit.Test;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): the stand-ins, then MyApplication and the launcher MainActivity
 * hosted by Robolectric; prints what the first screen shows. Not a test: run it with
 * {@code mvn -q test -Dtest=StartApp}.
 */
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        MainActivity main = start(MainActivity.class);
        waitFor("the visitor or stored login", () -> app.isLogin());
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            pump();
            Thread.sleep(50);
        }
        StringBuilder out = new StringBuilder("MainActivity tabs:");
        for (String tag : new String[]{"stock", "message", "find", "self"}) {
            if (shadowOf((TabHost) main.findViewById(android.R.id.tabhost)).getSpecByTag(tag) != null) {
                out.append(' ').append(tag);
            }
        }
        out.append("\nShown on the current tab:\n");
        print(main.findViewById(android.R.id.tabcontent), out);
        System.out.println(out);
    }

    private static void print(View v, StringBuilder out) {
        if (v == null || v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append("  ").append(((TextView) v).getText()).append('\n');
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
