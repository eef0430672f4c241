package com.evritec.sifa;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.evritec.sifa.stubs.StandIns;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as a device would, hosted by Robolectric, against the server stand-ins on
 * 127.0.0.1: services that the app starts are created and given their intents, the main looper
 * is idled while answers arrive.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static StandIns standIns;
    protected MyApplication app;
    private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    private int startId;
    private final Set<Request<?>> pending = ConcurrentHashMap.newKeySet();

    @Before
    public void startApp() throws Exception {
        System.setProperty("sifa.host", "127.0.0.1");
        if (standIns == null) {
            standIns = StandIns.start();
        }
        app = (MyApplication) RuntimeEnvironment.getApplication();
        for (RequestQueue q : new RequestQueue[]{app.getUserQueue(), app.getChartRequestQueue()}) {
            q.addRequestEventListener((r, event) -> {
                if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) pending.add(r);
                else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) pending.remove(r);
            });
        }
    }

    /** Whether every request the app has queued since the test began is answered (or dropped). */
    protected boolean answered() {
        return pending.isEmpty();
    }

    @After
    public void stopServices() {
        pump();
        for (ServiceController<? extends Service> s : services.values()) {
            s.destroy();
        }
        services.clear();
        app.onTerminate(); // stops the request queues, which would outlive the test
    }

    /** Gives started services their intents, stops stopped ones, runs what the main looper holds. */
    @SuppressWarnings("unchecked")
    protected void pump() {
        ShadowApplication shadowApp = shadowOf(app);
        boolean more = true;
        while (more) {
            more = false;
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent;
            while ((intent = shadowApp.getNextStartedService()) != null) {
                more = true;
                String name = intent.getComponent().getClassName();
                ServiceController<? extends Service> s = services.get(name);
                try {
                    if (s == null) {
                        s = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                        services.put(name, s);
                    }
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
                s.withIntent(intent).startCommand(0, ++startId);
            }
            while ((intent = shadowApp.getNextStoppedService()) != null) {
                more = true;
                ServiceController<? extends Service> s = services.remove(intent.getComponent().getClassName());
                if (s != null) {
                    s.destroy();
                }
            }
        }
    }

    protected boolean isRunning(Class<? extends Service> service) {
        return services.containsKey(service.getName());
    }

    /** Pumps until the condition holds, for at most 20 s. */
    protected void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            pump();
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    /**
     * Like waitFor, while the main looper's clock runs on (100 ms a step), so that work the app
     * posts with a delay (e.g. TcpService's authentication re-sent every 3 s) runs too.
     */
    protected void waitWhileTimeRuns(String what, Callable<Boolean> condition) throws Exception {
        waitFor(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.call();
        });
    }

    /** Pumps for a while of real time, for answers a test can't watch for. */
    protected void settle(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            pump();
            Thread.sleep(20);
        }
    }

    protected <T extends Activity> T start(Class<T> activity) {
        return start(activity, new Intent(app, activity));
    }

    protected <T extends Activity> T start(Class<T> activity, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(activity, intent).setup();
        pump();
        return c.get();
    }

    /** The next screen the app asked for, checked and started. */
    protected <T extends Activity> T next(Class<T> activity) {
        pump();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        assertEquals(activity.getName(), intent.getComponent().getClassName());
        return start(activity, intent);
    }
}
