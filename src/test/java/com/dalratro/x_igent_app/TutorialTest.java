/*
 * Drives the tutorial activity under Robolectric as a user who has not finished it. Each test
 * first calls start, which sets both location providers, makes the whitelist table helper and
 * builds the activity from the intent the login returns. Helpers then move the ViewPager, find a
 * page's view by its fragment class, fill the contact entry page and dismiss a gate's warning. The
 * first test walks from the contact entry through the status page to the end page. The second
 * checks the warnings that hold back pages 2, 5 and 9, and the third checks the practice panic
 * button.
 */
package com.dalratro.x_igent_app;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dalratro.x_igent_app.activity.MainActivity;
import com.dalratro.x_igent_app.activity.tutorial_general.TutorialGeneralActivity;
import com.dalratro.x_igent_app.background.EmergencyService;
import com.dalratro.x_igent_app.data_class.Whitelist;
import com.dalratro.x_igent_app.fragment.TutorialSlidePageFragment2;
import com.dalratro.x_igent_app.fragment.TutorialSlidePageFragment3;
import com.dalratro.x_igent_app.fragment.TutorialSlidePageFragment5;
import com.dalratro.x_igent_app.fragment.TutorialSlidePageFragment6;
import com.dalratro.x_igent_app.helper.DatabaseHelperWhitelist;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tutorial pager, its whitelist pages, its page gates, the practice panic and its end. */
public class TutorialTest extends ShellTestBase {
    /**
     * Assigned in start, so each test must call start before it reads or clears rows.
     */
    private DatabaseHelperWhitelist db;

    /** Logs in as the user who has not done the tutorial and opens what the login opens. */
    private ActivityController<TutorialGeneralActivity> start(boolean providersOn) throws Exception {
        db = new DatabaseHelperWhitelist(context);
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Both providers are switched together, so start(false) leaves GPS and network off; that
        // is the state the gate test meets when it pages to 5.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, providersOn);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, providersOn);
        // setup() runs create, start and resume, so the pager and its first pages exist when the
        // controller is returned.
        return Robolectric.buildActivity(TutorialGeneralActivity.class, loginAs("andi@example.com", "andi123")).setup();
    }

    private static int pageShown(TutorialGeneralActivity activity) {
        // getCurrentItem is zero-based, so page 2 is the third slide.
        return ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem();
    }

    /** Pages as a swipe does. */
    private static void goTo(TutorialGeneralActivity activity, int page) {
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(page);
        // The idle call after paging lets the test see what the page change caused, such as a
        // gate's warning dialog, before it asserts.
        idle();
    }

    private static View page(TutorialGeneralActivity activity, Class<?> type) {
        // Returns the view of the first attached fragment of that class. A page the pager has not
        // created yet is not in the list, and the call then fails with an AssertionError naming
        // the class.
        for (android.support.v4.app.Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (type.isInstance(fragment)) return fragment.getView();
        throw new AssertionError("no page " + type.getSimpleName());
    }

    /** Dismisses the gate's warning and tells where the pager went back to. */
    private static int sentBackTo(TutorialGeneralActivity activity) {
        // After the warning is dismissed the pager stands one page back, for example 1 after a
        // refused move to 2.
        dialog().dismiss();
        idle();
        return pageShown(activity);
    }

    /**
     * Nothing is checked here; callers wait on the table with waitFor, because the save is not
     * seen in the table at once.
     */
    private void enter(View entry, String name, String phone) {
        type(entry, R.id.et_name, name);
        type(entry, R.id.et_phone, phone);
        entry.findViewById(R.id.bt_add_contact).performClick();
    }

    @Test
    public void addsWhitelistShowsItsStatusAndEndsInMain() throws Exception {
        final TutorialGeneralActivity activity = start(true).get();
        assertEquals(0, pageShown(activity));
        // The right indicator moves from page 0 to page 1, the contact entry page.
        activity.findViewById(R.id.iv_right_indicator).performClick();
        idle();
        View entry = page(activity, TutorialSlidePageFragment2.class);
        // Andi's contact held by the stand-in came with the login; the entry edits it.
        assertEquals("Sari Lestari", textOf(entry, R.id.et_name));
        enter(entry, "Budi", "+62 812-0000-0003");
        // The number is looked up as 081200000003, so "+62 812-0000-0003" is expected to be stored
        // with the +62 prefix turned into a leading 0 and its separators dropped.
        waitFor(() -> db.getWhitelist("081200000003") != null);
        // Two edits in a row: each is keyed on the contact as the one before left it.
        enter(entry, "Budi", "081299990000");
        waitFor(() -> db.getWhitelist("081299990000") != null);
        enter(entry, "Budi S", "081200000003");
        waitFor(() -> db.getWhitelist("081200000003") != null);
        // Three saves leave a single row, so each entry replaces the contact rather than adding
        // another.
        assertEquals(1, db.getRowCount());

        goTo(activity, 2);
        View status = page(activity, TutorialSlidePageFragment3.class);
        assertEquals("Budi S", textOf(status, R.id.tv_name));
        // The status page shows the name from the last save, together with the registered
        // description.
        assertEquals(activity.getString(R.string.whitelist_status_description_1_registered),
                textOf(status, R.id.tv_whitelist_status_description_1));

        goTo(activity, 13);
        // A second activity built with no intent opens on page 13, so the page reached is kept
        // outside the activity instance.
        assertEquals(13, pageShown(Robolectric.buildActivity(TutorialGeneralActivity.class).setup().get()));
        page(activity, TutorialSlidePageFragment6.class).findViewById(R.id.bt_end).performClick();
        waitFor(() -> activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Pressing the end button must finish the activity, start MainActivity and set the
        // "tutorial" preference to true.
        assertTrue(pref.loadBooleanPreference("tutorial"));
        // The stand-in keeps it: the next login goes straight to the main screen.
        assertEquals(MainActivity.class.getName(), loginAs("andi@example.com", "andi123").getComponent().getClassName());
    }

    @Test
    public void pageGatesAndEntryWarningSendTheUserBack() throws Exception {
        // Providers are off here so that the page 5 gate is met later in this test.
        TutorialGeneralActivity activity = start(false).get();
        // The gates are those of a user with no contact: the one the login brought is removed.
        db.deleteTable();
        goTo(activity, 1);
        // "0812" is too short, so it draws the same incomplete-fields warning as an empty field.
        enter(page(activity, TutorialSlidePageFragment2.class), "Budi", "0812");
        assertEquals(activity.getString(R.string.please_complete_data_fields), dialogMessage());

        goTo(activity, 2);
        assertEquals(activity.getString(R.string.please_add_your_whitelist_first), dialogMessage());
        assertEquals(1, sentBackTo(activity));
        // The refused move leaves the saved step at 1 as well as the pager.
        assertEquals(1, pref.loadIntegerPreference("stepTutorial"));

        goTo(activity, 5);
        assertEquals(activity.getString(R.string.please_activate_gps_and_network_location_provider_so_that_get_better_location_reading), dialogMessage());
        // Jumping from page 1 straight to 5 meets the location gate and is sent back to 4.
        assertEquals(4, sentBackTo(activity));

        // An emergeState of 1 arms the gate on page 9, which asks for the status to be changed to
        // safe and sends the pager back to 8.
        pref.saveIntegerPreference("emergeState", 1);
        goTo(activity, 9);
        assertEquals(activity.getString(R.string.please_change_your_status_into_safe), dialogMessage());
        assertEquals(8, sentBackTo(activity));
    }

    @Test
    public void practicePanicNeedsWhitelistThenThreePressesStartEmergency() throws Exception {
        // The controller is kept so that the test can pause and resume the activity later.
        ActivityController<TutorialGeneralActivity> controller = start(true);
        TutorialGeneralActivity activity = controller.get();
        // The contact brought by the login is removed, so the first press meets an empty
        // whitelist.
        db.deleteTable();
        goTo(activity, 8);
        page(activity, TutorialSlidePageFragment5.class).findViewById(R.id.ib_emerge).performClick();
        Intent whitelist = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), whitelist.getComponent().getClassName());
        // With no contact, the press opens MainActivity on its whitelist fragment instead of
        // starting an emergency.
        assertEquals("FragmentWhitelist", whitelist.getStringExtra(MainActivity.EXTRA_FRAGMENT_SELECTED));

        // Back from the whitelist screen with a contact.
        db.insertWhitelist(new Whitelist("Budi", "081200000003", 1));
        // Pausing and resuming gives the activity's lifecycle callbacks the chance to see the row
        // inserted straight into the table.
        controller.pause().resume();
        // Exactly three presses are made; the checks below expect EmergencyService to have been
        // started after them.
        for (int i = 0; i < 3; i++) page(activity, TutorialSlidePageFragment5.class).findViewById(R.id.ib_emerge).performClick();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(EmergencyService.class.getName(), service.getComponent().getClassName());
        // getIntExtra defaults to 0 here, so a missing command fails the check instead of passing.
        assertEquals(1, service.getIntExtra("emergencyCommand", 0));
        assertTrue(pref.loadBooleanPreference("emergeBusy"));
    }
}
