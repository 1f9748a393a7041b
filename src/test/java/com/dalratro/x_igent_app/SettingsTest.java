/*
 * Drives the settings screen of MainActivity end to end under Robolectric. Each test logs in,
 * opens the settings list, taps list rows by adapter position, fills the editor fragment that
 * replaces the list in R.id.fr_content, and presses OK. The private helpers wrap ShellTestBase's
 * view and dialog helpers: save waits for the list to come back, and refused waits for a warning
 * named by its string resource and dismisses it. Results are checked on the row subtitles, in the
 * preferences behind pref, and after a fresh login, which shows what the backend kept. Row
 * positions follow the list's fixed order, so every tap depends on it.
 */
package com.dalratro.x_igent_app;

import android.app.DatePickerDialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.RadioButton;

import com.dalratro.x_igent_app.activity.LoginActivity;
import com.dalratro.x_igent_app.activity.MainActivity;
import com.dalratro.x_igent_app.fragment.activity_fragment.FragmentSettings;
import com.dalratro.x_igent_app.fragment.settings_fragment.FragmentChangePhone;
import com.dalratro.x_igent_app.helper.DatabaseHelperWhitelist;
import com.dalratro.x_igent_app.util.DateTimeFunction;
import com.dalratro.x_igent_app.widget.XWidgetProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings rows, their editors against the stand-in, about and logout. */
public class SettingsTest extends ShellTestBase {

    /**
     * Builds MainActivity from the Intent that loginAs returns, then applies the drawer's settings
     * item. The returned activity shows the settings list in R.id.fr_content, which the tests
     * below need before they tap rows.
     */
    private MainActivity openSettings() throws Exception {
        MainActivity activity = main(loginAs("sari@example.com", "sari123"));
        drawerItem(activity, R.id.action_settings);
        return activity;
    }

    /**
     * Each row shows its stored value as the subtitle, so this reads what the list currently
     * displays. row lays the list out first, so a holder exists for the position.
     */
    private static String value(MainActivity activity, int position) {
        return textOf(row(activity, position), R.id.tv_sub_title);
    }

    /**
     * Looked up anew on each call because save and refused swap the content fragment, so a view
     * kept from an earlier editor would be stale.
     */
    private static View screen(MainActivity activity) {
        return content(activity).getView();
    }

    /** Presses OK on an editor and waits until it has gone back to the settings list. */
    private static void save(final MainActivity activity) throws Exception {
        screen(activity).findViewById(R.id.bt_ok).performClick();
        // On success the editor is replaced by a new FragmentSettings asynchronously. Polling the
        // fragment type, rather than idling once, makes sure the next tapRow finds the list and
        // not the editor.
        waitFor(() -> content(activity) instanceof FragmentSettings);
    }

    /** Presses OK and waits for the warning with the message of that string name. */
    private static void refused(MainActivity activity, String message) throws Exception {
        screen(activity).findViewById(R.id.bt_ok).performClick();
        // The message is given as a resource name, for example please_complete_data_fields, and
        // getIdentifier resolves it to an id in the app package so the localized text can be
        // compared. A name that does not exist resolves to 0, and getString then throws.
        String expected = activity.getString(activity.getResources().getIdentifier(message, "string", activity.getPackageName()));
        waitFor(() -> expected.equals(dialogMessage()));
        // Dismissing leaves the editor open with its typed fields, so the next case or assertion
        // starts from the same screen.
        dialog().dismiss();
    }

    @Test
    public void rowsShowStoredValuesAndEditorsSaveWhatTheStandInAccepts() throws Exception {
        MainActivity activity = openSettings();
        // Expected subtitles are taken from the same string arrays the list uses, so the checks
        // hold in any locale. For this account the gender row starts at index 2, and choosing the
        // male button later gives index 1.
        String[] modes = activity.getResources().getStringArray(R.array.mode_panic_button_menu_array);
        String[] genders = activity.getResources().getStringArray(R.array.array_gender);
        // The rows at positions 0, 3, 4, 5 and 6 hold panic mode, name, phone, gender and birth
        // date. Row 2 opens the password editor in the next test.
        assertEquals(modes[0], value(activity, 0));
        assertEquals("Sari Lestari", value(activity, 3));
        assertEquals("081200000002", value(activity, 4));
        assertEquals(genders[2], value(activity, 5));
        // The expectation is built with the same formatter applied to the stored milliseconds, not
        // written as a fixed date string.
        assertEquals(DateTimeFunction.dateTimeToStringDate2(pref.loadLongPreference("birthDateValue")), value(activity, 6));

        // Each editor is opened by tapping its row, then filled and saved. The list is rebuilt
        // after save, so value reads the new subtitle from a fresh holder.
        tapRow(activity, 0);
        ((RadioButton) screen(activity).findViewById(R.id.rb_test)).setChecked(true);
        save(activity);
        // Checking the test radio button moves panic mode from the first entry of the mode array
        // to the second.
        assertEquals(modes[1], value(activity, 0));
        tapRow(activity, 3);
        type(screen(activity), R.id.et_new_name, "Sari L");
        save(activity);
        assertEquals("Sari L", value(activity, 3));
        tapRow(activity, 4);
        type(screen(activity), R.id.et_new_phone, "081377778888");
        save(activity);
        assertEquals("081377778888", value(activity, 4));
        tapRow(activity, 5);
        ((RadioButton) screen(activity).findViewById(R.id.rb_male)).setChecked(true);
        save(activity);
        assertEquals(genders[1], value(activity, 5));

        // The birth date editor shows its picker as a DialogFragment tagged datePicker. The test
        // reaches the DatePickerDialog through the fragment manager and confirms the date with the
        // dialog's positive button.
        tapRow(activity, 6);
        screen(activity).findViewById(R.id.bt_birth_date).performClick();
        idle();
        DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("datePicker")).getDialog();
        // Calendar months count from zero, so MAY is 4, and the stored value reads back below as
        // 1995 4 20.
        picker.updateDate(1995, Calendar.MAY, 20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        save(activity);
        // Only year, month and day are compared, so whatever time of day is inside the stored
        // milliseconds does not affect the check.
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(pref.loadLongPreference("birthDateValue"));
        assertEquals("1995 4 20", date.get(Calendar.YEAR) + " " + date.get(Calendar.MONTH) + " " + date.get(Calendar.DAY_OF_MONTH));

        // Feedback has no stored value to show on its row, so success is seen only in the latest
        // toast text.
        tapRow(activity, 7);
        type(screen(activity), R.id.et_feedback, "Works well");
        save(activity);
        assertEquals(activity.getString(R.string.feedback_has_sent), ShadowToast.getTextOfLatestToast());

        // The stand-in holds what was saved: a new login brings the same profile back.
        loginAs("sari@example.com", "sari123");
        // The three values are joined into one string so a single failing assertion shows all of
        // them. The gender prints as 1, the value the male button saved.
        assertEquals("Sari L 081377778888 1", pref.loadStringPreference("nameValue") + " "
                + pref.loadStringPreference("phoneValue") + " " + pref.loadIntegerPreference("genderValue"));
        // date holds the milliseconds read before this login, so equality shows the birth date
        // came back unchanged.
        assertEquals(date.getTimeInMillis(), pref.loadLongPreference("birthDateValue"));
    }

    @Test
    public void passwordChecksInOrderThenTheNewPasswordLogsIn() throws Exception {
        MainActivity activity = openSettings();
        assertFalse(pref.loadStringPreference("passwordValue").contains("sari123"));
        tapRow(activity, 2);
        // Each case lists old, new and confirmation, then the expected warning's string name. The
        // rows follow the order in which the editor checks: an empty field, a wrong old password,
        // a confirmation mismatch, and a new password equal to the old one. The last row expects
        // no warning and stays typed in for the save below.
        String[][] cases = {
                {"sari123", "", "new456", "please_complete_data_fields"},
                {"wrong", "new456", "new456", "the_password_is_wrong"},
                {"sari123", "new456", "new789", "password_and_password_confirmation_is_not_equal"},
                {"sari123", "sari123", "sari123", "the_new_password_is_the_same_with_old_password"},
                {"sari123", "new456", "new456", null}};
        // All cases are retyped into the same editor, because refused only dismisses the dialog
        // and never leaves the screen.
        for (String[] c : cases) {
            type(screen(activity), R.id.et_old_password, c[0]);
            type(screen(activity), R.id.et_new_password, c[1]);
            type(screen(activity), R.id.et_re_password, c[2]);
            // A null entry skips refused, so the valid values of the last case remain in the
            // fields when save presses OK.
            if (c[3] != null) refused(activity, c[3]);
        }
        save(activity);
        // Kept as a salted hash, never in plain text, from the login as from the change.
        assertFalse(pref.loadStringPreference("passwordValue").contains("new456"));
        // isPasswordValue tests a candidate against the stored value, so it confirms that the new
        // password matches and the old one no longer does.
        assertTrue(pref.isPasswordValue("new456") && !pref.isPasswordValue("sari123"));
        // A login with the new password routing to MainActivity shows that the backend also
        // accepted the change.
        assertEquals(MainActivity.class.getName(), loginAs("sari@example.com", "new456").getComponent().getClassName());
    }

    @Test
    public void failureCodesShowTheirMessagesAndSaveNothing() throws Exception {
        MainActivity activity = openSettings();
        // Row 4 is the phone editor. The number typed here is one the backend reports as belonging
        // to another user, so OK brings back that warning.
        tapRow(activity, 4);
        type(screen(activity), R.id.et_new_phone, "081200000003");
        refused(activity, "phone_number_has_been_used_by_other_user");
        // The phone preference still holds the old number, so a refused save writes nothing
        // locally.
        assertEquals("081200000002", pref.loadStringPreference("phoneValue"));
        // Back returns to the list so the next tapRow can find row 3. idle lets the fragment
        // transaction run first.
        activity.onBackPressed();
        idle();

        // A session the stand-in no longer knows.
        pref.saveStringPreference("token", "expired");
        // The next request carries the replaced token, so the name save comes back with the
        // backend's session failure and the re-login warning.
        tapRow(activity, 3);
        type(screen(activity), R.id.et_new_name, "Sari L");
        refused(activity, "please_logout_and_login_again");
        // The stored name is unchanged, the same check as in the phone case above.
        assertEquals("Sari Lestari", pref.loadStringPreference("nameValue"));
    }

    @Test
    public void aboutOpensBrowserAndLogoutWaitsForSafeStatus() throws Exception {
        final MainActivity activity = openSettings();
        // Row 8 opens no screen of its own. It starts an ACTION_VIEW intent with an http link,
        // which the test reads as the next started activity.
        tapRow(activity, 8);
        Intent about = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, about.getAction());
        assertTrue(about.getData().toString().startsWith("http"));

        // With emergeState set to 1, a logout that is confirmed in its dialog is refused with the
        // emergency message, and the stored email stays.
        pref.saveIntegerPreference("emergeState", 1);
        tapRow(activity, 9);
        ok(dialog());
        assertEquals(activity.getString(R.string.can_not_logout_if_the_status_is_still_in_emergency), dialogMessage());
        assertEquals("sari@example.com", pref.loadStringPreference("emailValue"));

        // A home widget is registered before the allowed logout so the test can check afterwards
        // that logout redrew it with the not-activated text.
        int widget = shadowOf(AppWidgetManager.getInstance(context)).createWidget(XWidgetProvider.class, R.layout.widget_home_emerge);
        pref.saveIntegerPreference("emergeState", 0);
        tapRow(activity, 9);
        ok(dialog());
        // The logout goes through asynchronous steps before it finishes the activity, so the wait
        // covers them before the started intent is read.
        waitFor(() -> activity.isFinishing());
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // Logout removes the stored email, empties the whitelist table and rewrites the widget's
        // first text view.
        assertEquals(null, pref.loadStringPreference("emailValue"));
        assertEquals(0, new DatabaseHelperWhitelist(context).getRowCount());
        assertEquals(activity.getString(R.string.xigent_not_activated), textOf(
                shadowOf(AppWidgetManager.getInstance(context)).getViewFor(widget), R.id.tv_widget_1));
    }

    @Test
    public void phoneModeRecreatedSavesAfterStopAndCancelledPickerEachLeaveTheList() throws Exception {
        // Built through a controller instead of main so the test can recreate, stop and start the
        // activity itself.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                loginAs("sari@example.com", "sari123")).setup();
        MainActivity activity = controller.get();
        // Settings opened in phone mode, then recreated: Back from the phone editor shows the list.
        Bundle args = new Bundle();
        // SETTING_PHONE as the mode argument makes the settings fragment open directly into the
        // phone editor.
        args.putInt(FragmentSettings.ARG_SETTINGS_MODE, FragmentSettings.SETTING_PHONE);
        FragmentSettings phoneMode = new FragmentSettings();
        phoneMode.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.fr_content, phoneMode).commit();
        idle();
        // recreate builds a new activity from the saved state, so activity must be reassigned,
        // because the old instance no longer shows anything.
        activity = controller.recreate().get();
        idle();
        // After recreation the phone editor is restored. Back must land on the list rather than
        // leave the content frame empty.
        assertTrue(content(activity) instanceof FragmentChangePhone);
        activity.onBackPressed();
        idle();
        assertTrue(content(activity) instanceof FragmentSettings);

        // A success arriving after the screen stopped (state saved) still shows the settings list.
        for (int row : new int[]{3, 5}) {
            // Row 3 edits the name and row 5 the gender. Both go through the same path where the
            // reply arrives while the activity is stopped.
            tapRow(activity, row);
            if (row == 3) type(screen(activity), R.id.et_new_name, "Sari L");
            else ((RadioButton) screen(activity).findViewById(R.id.rb_male)).setChecked(true);
            screen(activity).findViewById(R.id.bt_ok).performClick();
            // Stopping right after OK means the success arrives after the instance state was
            // saved, so the switch back to the list has to cope with that state.
            controller.pause().stop();
            // Nothing on screen changes while the activity is stopped, so the wait polls the
            // preference that a successful save writes.
            waitFor(() -> row == 3 ? "Sari L".equals(pref.loadStringPreference("nameValue")) : pref.loadIntegerPreference("genderValue") == 1);
            idle();
            // Once started and resumed again, the content frame must hold the settings list.
            controller.start().resume();
            idle();
            assertTrue(content(activity) instanceof FragmentSettings);
        }

        // No stored birth date: a cancelled picker leaves OK refused, with nothing sent.
        pref.saveLongPreference("birthDateValue", 0);
        tapRow(activity, 6);
        // The picker is opened through the same tagged DialogFragment as in the first test.
        // Cancelling that dialog does not deliver a date.
        screen(activity).findViewById(R.id.bt_birth_date).performClick();
        idle();
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("datePicker")).getDialog().cancel();
        idle();
        refused(activity, "please_complete_data_fields");
        assertEquals(0, pref.loadLongPreference("birthDateValue"));
    }
}
