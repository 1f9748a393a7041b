/*
 * Checks the start of the app under Robolectric: where the launcher screen sends a first run and
 * later runs, that paging through the overview ends on login, how login routes by the tutorial
 * state, the failure dialog for a wrong password, and the forgotten-password form's warning and
 * success. Each screen is built by Robolectric, and the intent it would start is read rather than
 * launched, so every step is checked on its own. Login itself goes through loginAs, which returns
 * the Intent the login screen would start.
 */
package com.dalratro.x_igent_app;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.dalratro.x_igent_app.activity.ForgetPasswordActivity;
import com.dalratro.x_igent_app.activity.LoginActivity;
import com.dalratro.x_igent_app.activity.MainActivity;
import com.dalratro.x_igent_app.activity.OverviewActivity;
import com.dalratro.x_igent_app.activity.SplashscreenActivity;
import com.dalratro.x_igent_app.activity.tutorial_general.TutorialGeneralActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher's routing, the overview, login and the forgotten password. */
public class StartPathTest extends AppTestBase {

    /**
     * Builds and starts the given screen, then returns the class name of the first activity it
     * starts. This works only for screens that start another activity during setup, since the
     * intent is read immediately.
     */
    private String started(Class<? extends android.app.Activity> activity) {
        Intent next = shadowOf(Robolectric.buildActivity(activity).setup().get()).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    @Test
    public void firstRunShowsOverviewAndItsEndOpensLogin() {
        // With nothing stored, the launcher routes to the overview first.
        assertEquals(OverviewActivity.class.getName(), started(SplashscreenActivity.class));
        OverviewActivity overview = Robolectric.buildActivity(OverviewActivity.class).setup().get();
        // Six taps on the right arrow go past the overview's last page. That opens login and sets
        // newInstalled.
        for (int i = 0; i < 6; i++) overview.findViewById(R.id.iv_right_indicator).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(overview).getNextStartedActivity().getComponent().getClassName());
        assertTrue(pref.loadBooleanPreference("newInstalled"));
    }

    @Test
    public void loginRoutesByTutorialAndShowsNameInDrawer() throws Exception {
        // With newInstalled already true, the launcher skips the overview and goes to login.
        pref.saveBooleanPreference("newInstalled", true);
        assertEquals(LoginActivity.class.getName(), started(SplashscreenActivity.class));
        // This first account's login routes to the tutorial, and from then on the launcher routes
        // there as well.
        assertEquals(TutorialGeneralActivity.class.getName(), loginAs("andi@example.com", "andi123").getComponent().getClassName());
        assertEquals(TutorialGeneralActivity.class.getName(), started(SplashscreenActivity.class));

        // The second account's login goes straight to MainActivity, whose drawer header is then
        // checked against the stored name.
        Intent main = loginAs("sari@example.com", "sari123");
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        TextView header = ((android.support.design.widget.NavigationView) activity.findViewById(R.id.navigation_view))
                .getHeaderView(0).findViewById(R.id.tv_header_name);
        // Checked to be non-empty first, so the equality below cannot pass with both values empty.
        assertTrue(header.getText().toString().length() > 0);
        assertEquals(pref.loadStringPreference("nameValue"), header.getText().toString());
    }

    @Test
    public void wrongPasswordShowsFailureDialog() throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.et_email)).setText("sari@example.com");
        ((TextView) login.findViewById(R.id.et_password)).setText("wrong");
        login.findViewById(R.id.bt_login).performClick();
        // The dialog appears only after the login request returns, so the wait checks its type,
        // visibility and message together.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && dialogMessage().contains("Wrong"));
        // A failed login stores no email.
        assertEquals(null, pref.loadStringPreference("emailValue"));
    }

    /**
     * The same lookup as ShellTestBase's helper, kept here because this class extends AppTestBase.
     * A dialog without a message view reads as empty text.
     */
    private static String dialogMessage() {
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    @Test
    public void forgetPasswordWarnsOnEmptyAndConfirmsKnownEmail() throws Exception {
        ForgetPasswordActivity activity = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        // OK with an empty email shows the warning at once, so no wait is needed before reading
        // it.
        activity.findViewById(R.id.bt_ok).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        String warning = dialogMessage();
        ShadowDialog.getLatestDialog().dismiss();

        ((TextView) activity.findViewById(R.id.et_email)).setText("sari@example.com");
        activity.findViewById(R.id.bt_ok).performClick();
        String success = activity.getString(R.string.new_password_sent_to_your_email);
        // The success message appears only after the request to the backend returns, hence the
        // wait.
        waitFor(() -> dialogMessage().equals(success));
        // The warning and success texts differ, so the success wait cannot be satisfied by the
        // earlier warning.
        assertTrue(!warning.equals(success));
    }
}
