/*
 * Runs the app once from its splash screen against local BackendServer and PlacesServer instances,
 * optionally logs in, and prints what ends up on screen. An email system property turns on the
 * login path, which uses a password property as well. Each started screen is followed through
 * follow until one stays, and image loads get time from the main looper. The shown texts of the
 * screen and of any showing dialog are then printed through the recursive print, and savePng tries
 * to write a picture of the window. Both servers are stopped in the finally block, so they stop
 * even when a step throws.
 */
package com.dalratro.x_igent_app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalratro.x_igent_app.activity.SplashscreenActivity;
import com.dalratro.x_igent_app.preference.MainPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.time.Duration;

import standin.server.BackendServer;
import standin.server.PlacesServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: runs the app from its launcher against the stand-ins and prints the
 * screen. Its name keeps it out of surefire's default includes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Both servers are up before the splash screen is built, so any request it sends during
        // setup can reach them.
        BackendServer backend = BackendServer.start(BackendServer.PORT);
        PlacesServer places = PlacesServer.start(PlacesServer.PORT);
        try {
            String email = System.getProperty("email");
            if (email != null)
                new MainPreference(RuntimeEnvironment.getApplication()).saveBooleanPreference("newInstalled", true);
            Activity activity = follow(new Intent(RuntimeEnvironment.getApplication(), SplashscreenActivity.class));
            // Login runs only if the screen reached has a login button; otherwise that screen is
            // printed as it is.
            if (email != null && activity.findViewById(R.id.bt_login) != null) { // log in as a user does
                ((TextView) activity.findViewById(R.id.et_email)).setText(email);
                ((TextView) activity.findViewById(R.id.et_password)).setText(System.getProperty("password"));
                activity.findViewById(R.id.bt_login).performClick();
                final Activity login = activity;
                // The dialog shown right after the click is remembered, so the wait ends either
                // when the login screen finishes or when a different dialog is showing, for
                // example one opened by the answer.
                final Dialog waiting = ShadowDialog.getLatestDialog();
                AppTestBase.waitFor(() -> login.isFinishing()
                        || ShadowDialog.getLatestDialog() != waiting && ShadowDialog.getLatestDialog().isShowing());
                Intent next = shadowOf(login).getNextStartedActivity();
                // If the login screen started nothing, it is printed itself; otherwise the new
                // screen and whatever it starts are followed.
                activity = next == null ? login : follow(next);
            }
            // Twenty rounds of a real 50 ms sleep plus 50 ms of main-looper time give about one
            // second of each, so image results posted from other threads get run.
            for (int i = 0; i < 20; i++) { // Picasso's images arrive
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }
            System.out.println("\n=== Screen: " + activity.getClass().getName());
            print(activity.getWindow().getDecorView());
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("=== Dialog:");
                print(dialog.getWindow().getDecorView());
            }
            // savePng catches any Throwable, so a failed drawing only prints a line and never
            // fails the run.
            savePng(activity.getWindow().getDecorView());
        } finally {
            backend.stop();
            places.stop();
        }
    }

    /** Starts the intent's activity, then those it starts, until one stays. */
    private static Activity follow(Intent intent) throws Exception {
        // Each pass builds and sets up the named activity and runs its queued main-thread work. It
        // goes on with the started intent only if the activity is finishing. Example: a splash
        // screen that starts login and finishes is passed over, and a login screen that starts
        // nothing is returned.
        while (true) {
            // The class is loaded by the name in the intent's component, so the intent must be
            // explicit; asSubclass throws for a name that is not an Activity.
            Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
                    intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null || !activity.isFinishing())
                return activity;
            intent = next;
        }
    }

    /** Prints the shown texts on the screen (TextViews, buttons, the toolbar title). */
    private static void print(View view) {
        // A hidden view, or one with no visible rectangle, is skipped with its whole subtree, so
        // off-screen parts print nothing.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect()))
            return;
        // Empty texts are skipped; buttons and the toolbar title print too because they are
        // TextView subclasses.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }

    private static void savePng(View decor) {
        try {
            // A decor view with zero width or height makes createBitmap throw, which the catch
            // reports as no PNG.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            // The path is relative to the working directory, so a missing target folder makes the
            // stream fail and the catch report it.
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("PNG: target/screen.png");
        } catch (Throwable e) {
            System.out.println("No PNG made: " + e);
        }
    }
}
