/*
 * Base for the app's Robolectric tests. The first test starts one stub server on a free port and
 * points the app at it through the Constants.SERVER system property, and every later test in the
 * JVM reuses it. Before each test, the static EventBus and Glide singletons are cleared so each
 * test builds its own. The helpers start activities, run due main-looper work with idle, and poll
 * with waitFor while requests finish on background threads, pumping the looper so their callbacks
 * land.
 */
package com.up72.grainsinsurance;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.up72.grainsinsurance.activity.MainActivity;
import com.up72.grainsinsurance.manager.UserManager;
import com.up72.grainsinsurance.model.UserModel;
import com.up72.grainsinsurance.util.Constants;
import com.up72.grainsinsurance.util.security.EncryptUtils;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * Runs the app under Robolectric against the stub server (started once, in this JVM).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Static and never stopped, so records and uploads persist across tests and classes; newPhone
     * keeps accounts apart.
     */
    protected static StubServer server;
    private static final AtomicInteger phones = new AtomicInteger();

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            // Port 0 lets the server take any free port, which getPort then reports.
            server = StubServer.start(0, "stubs/server/data");
            System.setProperty(Constants.SERVER, "http://127.0.0.1:" + server.getPort());
        }
        // a new app per test: forget the last one's EventBus subscribers and Glide (app, caches)
        for (Field field : new Field[]{EventBus.class.getDeclaredField("defaultInstance"),
                Glide.class.getDeclaredField("glide")}) {
            // Nulling the static fields makes the next getDefault or get build fresh instances.
            // Otherwise subscribers from an earlier test's activities would still receive events.
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** A phone number no other test uses. */
    protected static String newPhone() {
        // Zero-padded to four digits from a shared counter: the first call gives "13900000001",
        // and each later call the next number.
        return String.format("1390000%04d", phones.incrementAndGet());
    }

    /** Creates an account on the server and signs it in through UserManager; returns the user. */
    protected static UserModel signedIn(String userType) {
        String phone = newPhone();
        // The same md5 of "123456" that the account tests type as plain text.
        java.util.Map<String, String> record = server.addUser(phone, EncryptUtils.md5("123456"));
        // The user type is set on the server record too, so a start-up refresh returns the same
        // type.
        record.put("userType", userType);
        UserModel user = new UserModel();
        user.setId(record.get("id"));
        user.setUserName(phone);
        user.setPassword(record.get("password"));
        user.setUserType(userType);
        // A local save with no request; the next started screen sees a signed-in user.
        UserManager.getInstance().save(user);
        return user;
    }

    protected static MainActivity startMain() {
        // setup runs the activity through create, start, resume and visible; idle then runs the
        // work those steps posted.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }

    /** Runs what is due on the main thread. */
    protected static void idle() {
        // Advances the paused main looper by 10 ms of virtual time and runs every task due in that
        // window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    /** Lets background work (requests, EventBus posts) finish until the condition holds, at most 10 s. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 500 rounds of a 20 ms real sleep, about 10 s. Each round idles the main looper
        // so results posted by background threads are handled.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(20);
            idle();
        }
        // Checked once more after the loop, so a condition that turns true in the final round
        // still passes.
        if (!condition.call()) {
            throw new AssertionError("timed out waiting");
        }
    }

    protected static void waitForToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    protected static void pressBack(Activity activity) {
        // A down and an up event together make one full back press.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    protected static Intent nextStarted(Activity activity) {
        // Takes the intent off the shadow's queue and returns null when nothing was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // Clicks, then runs whatever the click posted to the main looper.
        view.performClick();
        idle();
    }
}
