/*
 * Tests the panic-history screens: the general list of people and nearby sessions, one person's
 * sessions, deleting by long press and from the menu, and MapsActivity for a session. openHistory
 * sends four panic pushes through PushTest's helpers, logs in as Budi and opens MainActivity on
 * FragmentNotificationGeneral. The tests then read rows from the RecyclerView, take started
 * intents from the application's shadow and check the database. Every geocoding lookup goes
 * through StreetGeocoder, a Robolectric shadow answering each point with the same street, so the
 * address text is known in advance.
 */
package com.dalratro.x_igent_app;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dalratro.x_igent_app.activity.MainActivity;
import com.dalratro.x_igent_app.activity.MapsActivity;
import com.dalratro.x_igent_app.background.asynctask.AsyncTaskGeocoding;
import com.dalratro.x_igent_app.fragment.activity_fragment.FragmentNotificationDetail;
import com.dalratro.x_igent_app.fragment.activity_fragment.FragmentNotificationGeneral;
import com.dalratro.x_igent_app.helper.DatabaseHelperPanicHistory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static com.dalratro.x_igent_app.PushTest.BUDI;
import static com.dalratro.x_igent_app.PushTest.SARI;
import static com.dalratro.x_igent_app.PushTest.panic;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The history lists, deleting, and a session's map. */
@Config(shadows = HistoryTest.StreetGeocoder.class)
public class HistoryTest extends AppTestBase {
    /**
     * Fixed base time in milliseconds. The pushes use T, T + 60000, T + 90000 and T + 120000, so
     * every row has its own time and getLogger can find it by email and time.
     */
    static final long T = 1700000000000L;

    /** The platform geocoder answering every point with one street. */
    @Implements(Geocoder.class)
    public static class StreetGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.getDefault());
            address.setThoroughfare("Jl. Thamrin");
            address.setLocality("Menteng");
            return Collections.singletonList(address);
        }
    }

    private MainActivity openHistory() throws Exception {
        // The launcher is made the top activity before the pushes; the map test later makes
        // MapsActivity the top one instead.
        PushTest.topActivity(context, "com.android.launcher.Launcher");
        // Sari sends two points in session 100 and one in session 150, and Budi sends one nearby
        // point in session 200. The general list then has two rows: the nearby one, then Sari with
        // amount 2, her two unread sessions.
        panic(SARI, "Sari", 100L, T, "alert", "panic_whitelist");
        panic(SARI, "Sari", 100L, T + 60000, "alert", "panic_whitelist");
        panic(SARI, "Sari", 150L, T + 90000, "alert", "panic_whitelist");
        panic(BUDI, "Budi", 200L, T + 120000, "alert", "panic_nearby");
        Intent main = loginAs("budi@example.com", "budi123");
        // The extra names the fragment by its simple class name, so MainActivity opens on the
        // history list.
        main.putExtra(MainActivity.EXTRA_FRAGMENT_SELECTED, FragmentNotificationGeneral.class.getSimpleName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View row(android.app.Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.lv_item);
        // The RecyclerView is measured and laid out by hand at 480 by 800 so view holders exist.
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, which would
        // throw here.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static int rows(android.app.Activity activity) {
        // Counts adapter items rather than laid-out children, so no layout is needed.
        return ((RecyclerView) activity.findViewById(R.id.lv_item)).getAdapter().getItemCount();
    }

    static String text(View view, int id) {
        return ((android.widget.TextView) view.findViewById(id)).getText().toString();
    }

    /** Picks an item of the dialog list shown last, then the positive button of a confirmation if one follows. */
    static void choose(int item, boolean confirm) throws Exception {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The last dialog is cast to the support AlertDialog, and any other type throws. With
        // confirm set, the positive button of the dialog shown after the pick is clicked.
        dialog.getListView().performItemClick(null, item, item);
        idle();
        if (confirm) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
        }
    }

    private Intent nextStarted() {
        // Screens started by the list rows are read from the application's shadow.
        return shadowOf((Application) context).getNextStartedActivity();
    }

    @Test
    public void historyListsPeopleAndSessionsAndOpensThem() throws Exception {
        MainActivity activity = openHistory();
        assertEquals(2, rows(activity));
        View nearby = row(activity, 0);
        assertEquals(context.getString(R.string.near_you), text(nearby, R.id.tv_name));
        View person = row(activity, 1);
        assertEquals("Sari", text(person, R.id.tv_name));
        assertEquals("2", text(person, R.id.tv_amount));

        // The nearby row opens MapsActivity with the sender's email and session 200.
        nearby.performClick();
        Intent map = nextStarted();
        assertEquals(MapsActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(BUDI, map.getStringExtra("extraEmail"));
        assertEquals(200L, map.getLongExtra("extraSessionID", 0));
        // The map hides the person of a "near you" session, as the list does.
        assertEquals(context.getString(R.string.near_you),
                Robolectric.buildActivity(MapsActivity.class, map).setup().get().getSupportActionBar().getTitle().toString());

        // The person's row swaps in FragmentNotificationDetail with her two sessions. Position 1
        // opens session 100, so session 150, the later one, is listed first, and its time is
        // passed along as well.
        person.performClick();
        idle();
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.fr_content);
        assertTrue(shown instanceof FragmentNotificationDetail);
        assertEquals(2, rows(activity));
        row(activity, 1).performClick();
        map = nextStarted();
        assertEquals(SARI, map.getStringExtra("extraEmail"));
        assertEquals(100L, map.getLongExtra("extraSessionID", 0));
        assertTrue(map.hasExtra("extraDateTime"));
    }

    @Test
    public void longPressAndDeleteAllDeleteAsTheCodeSays() throws Exception {
        MainActivity activity = openHistory();
        DatabaseHelperPanicHistory db = new DatabaseHelperPanicHistory(context);

        // Detail: one session of the person goes.
        row(activity, 1).performClick();
        idle();
        // In the detail list the second menu item deletes without a confirmation and removes only
        // session 150, the first row, while session 100's two rows stay.
        row(activity, 0).performLongClick();
        choose(1, false);
        assertEquals(1, rows(activity));
        assertEquals(0, db.getUserLoggerBySession(SARI, 150L, true).size());
        assertEquals(2, db.getUserLoggerBySession(SARI, 100L, true).size());
        activity.onBackPressed();
        idle();

        // General: every row of the person goes.
        row(activity, 1).performLongClick();
        // In the general list the same item asks for confirmation and then removes all of Sari's
        // rows, leaving Budi's nearby row as the only row in the table.
        choose(1, true);
        assertEquals(1, rows(activity));
        assertEquals(0, db.getUserLoggerBySession(SARI, 100L, true).size());
        assertEquals(1, db.getRowCount());

        // Delete all from the options menu asks for confirmation; afterwards the table is empty
        // and the empty-list text is shown.
        shadowOf(activity).clickMenuItem(R.id.action_delete_all);
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, db.getRowCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_empty_item).getVisibility());
        assertEquals(context.getString(R.string.empty_loglist), text(activity, R.id.tv_empty_item));
    }

    @Test
    public void mapShowsPointsMarksReadFillsAddressesAndFollowsPushes() throws Exception {
        MainActivity main = openHistory();
        row(main, 1).performClick();
        idle();
        // The first click opens Sari's detail list, and the second opens the map for session 100.
        row(main, 1).performClick();
        // The controller is kept so the map can later be paused, stopped and destroyed in order.
        ActivityController<MapsActivity> controller = Robolectric.buildActivity(MapsActivity.class, nextStarted()).setup();
        MapsActivity maps = controller.get();
        // MapsActivity is made the top activity before the later push, which is then expected to
        // add a marker and no notification.
        PushTest.topActivity(context, MapsActivity.class.getName());
        // The wait idles the main looper until both points have markers and the first point has a
        // saved address, since addresses are filled after the map opens.
        waitFor(() -> markers(maps).size() == 2 && new DatabaseHelperPanicHistory(context).getLogger(SARI, T).getAddress() != null);

        DatabaseHelperPanicHistory db = new DatabaseHelperPanicHistory(context);
        assertEquals("Jl. Thamrin, , Menteng, ", db.getLogger(SARI, T + 60000).getAddress());
        // Opening the map has marked both points of the session read.
        assertTrue(db.getLogger(SARI, T).getRead() && db.getLogger(SARI, T + 60000).getRead());
        ViewPager pager = maps.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        // text finds the first tv_position inside the pager, which shows a point's saved address.
        assertEquals("Jl. Thamrin, , Menteng, ", text(pager, R.id.tv_position));

        // A new point of the open session while the map is on top: no notification, a third marker.
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        panic(SARI, "Sari", 100L, T + 180000, "safe", "panic_whitelist");
        waitFor(() -> markers(maps).size() == 3);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(0, shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).size());

        // Back on the list the person has no unread session left.
        controller.pause().stop().destroy();
        // With the map destroyed, back leaves the detail list for the general list. Sari's amount
        // there drops from 2 to 1 because session 100 is now read and session 150 is still unread.
        main.onBackPressed();
        idle();
        assertEquals("Sari", text(row(main, 1), R.id.tv_name));
        assertEquals("1", text(row(main, 1), R.id.tv_amount));
    }

    /** The markers the map stand-in holds. */
    @SuppressWarnings("unchecked")
    static List<Object> markers(MapsActivity maps) throws Exception {
        // Reads MapsActivity's private map field, then the markers list of that object, by
        // reflection, so both field names must match. A null map gives an empty list, which keeps
        // the wait polling.
        Field field = MapsActivity.class.getDeclaredField("map");
        field.setAccessible(true);
        Object map = field.get(maps);
        if (map == null) return Collections.emptyList();
        Field markers = map.getClass().getDeclaredField("markers");
        markers.setAccessible(true);
        return (List<Object>) markers.get(map);
    }

    @Test
    public void geocodingWithoutListenerEndsQuietlyOnNoLocation() throws Exception {
        // The task runs with a null listener and zero coordinates and is waited on with get(); the
        // test passes if neither that call nor the following idle throws.
        new AsyncTaskGeocoding(context, null).execute(0.0, 0.0, SARI, T, 0).get();
        idle();
    }
}
