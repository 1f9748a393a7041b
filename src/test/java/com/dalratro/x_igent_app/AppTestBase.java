package com.dalratro.x_igent_app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.dalratro.x_igent_app.activity.LoginActivity;
import com.dalratro.x_igent_app.background.AppController;
import com.dalratro.x_igent_app.helper.DatabaseManager;
import com.dalratro.x_igent_app.preference.MainPreference;
import com.nineoldandroids.animation.ValueAnimator;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import standin.server.BackendServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: a fresh backend stand-in from its seed for each test, and the static
 * singletons (database manager, Volley queue, local broadcasts) reset, since Robolectric gives
 * every test a new application in the same class loader.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected BackendServer backend;
    protected Context context;
    protected MainPreference pref;

    @Before
    public void setUpApp() throws Exception {
        clearStatic(DatabaseManager.class, "instance");
        clearStatic(DatabaseManager.class, "databaseHelper");
        clearStatic(AppController.class, "mInstance");
        clearStatic(LocalBroadcastManager.class, "mInstance");
        // Robolectric empties the main looper after each test, which drops nineoldandroids' pending
        // frame while its animations stay listed; a later animation would then never end.
        ValueAnimator.clearAllAnimations();
        backend = BackendServer.start(BackendServer.PORT);
        context = RuntimeEnvironment.getApplication();
        pref = new MainPreference(context);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    private static void clearStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Runs the main looper until the condition holds (Volley answers on the main thread). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Logs in through the login screen as a user does; returns the screen it opened. */
    protected Intent loginAs(String email, String password) throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.et_email)).setText(email);
        ((TextView) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.bt_login).performClick();
        waitFor(() -> login.isFinishing());
        return shadowOf(login).getNextStartedActivity();
    }

    /** The text of a view found by id, for assertions. */
    protected static String text(Activity activity, int id) {
        View view = activity.findViewById(id);
        return ((TextView) view).getText().toString();
    }
}
