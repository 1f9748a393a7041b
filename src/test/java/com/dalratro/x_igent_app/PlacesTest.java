/*
 * Drives the important-places feature through Robolectric. Tiles on the main screen either start
 * the map screen with a category extra or show a dialog. The tests also cover the map screen's
 * nearby search and its list, and placing a call from a tile, a row or a marker. Each test runs
 * against a PlacesServer started before it and stopped after it, with both GPS and network
 * providers enabled. Map tests share one path: searchFrom starts the activity, feeds one location
 * and polls until the list fills or the empty view shows. Activity internals such as markers, map
 * and radius are read by reflection through field.
 */
package com.dalratro.x_igent_app;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.dalratro.x_igent_app.activity.MainActivity;
import com.dalratro.x_igent_app.activity.PlacesMapActivity;
import com.dalratro.x_igent_app.background.asynctask.AsyncTaskLoadPlaceDetails;
import com.dalratro.x_igent_app.background.asynctask.AsyncTaskLoadPlaces;
import com.dalratro.x_igent_app.data_class.Placelist;
import com.dalratro.x_igent_app.interfaces.AsyncTaskListener;
import com.dalratro.x_igent_app.util.GooglePlaces;
import com.dalratro.x_igent_app.util.PlacesList;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.server.PlacesServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The important places tiles, the nearby search on the map, and calling a place. */
public class PlacesTest extends AppTestBase {

    /**
     * Started fresh in setUpPlaces and stopped in stopPlaces, so each test talks to a new server
     * on PlacesServer.PORT.
     */
    private PlacesServer places;
    /**
     * Shadow of the system location manager; tests use it to switch providers on and off and to
     * push simulated locations to registered listeners.
     */
    private ShadowLocationManager locationManager;

    @Before
    public void setUpPlaces() throws Exception {
        places = PlacesServer.start(PlacesServer.PORT);
        locationManager = shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        // Both providers are enabled here so tile clicks pass the location check;
        // tilesOpenMapOrDialogAndCallCenter turns them off later to reach the activate-GPS dialog.
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    @After
    public void stopPlaces() {
        places.stop();
    }

    /** Logs in, opens the drawer's important places item and returns the main screen showing it. */
    private MainActivity openImportantPlaces() throws Exception {
        // loginAs supplies the launch intent for a logged-in user, and setup runs the activity
        // through create, start and resume.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, loginAs("sari@example.com", "sari123")).setup().get();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // The drawer is opened and closed with animation off (false), so no frames have to run
        // around the menu action.
        drawer.openDrawer(Gravity.LEFT, false);
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu()
                .performIdentifierAction(R.id.action_important_places, 0);
        drawer.closeDrawer(Gravity.LEFT, false);
        // Idling the main looper runs the work the menu action posted before callers look up the
        // tile views.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static AlertDialog latestDialog() {
        // ShadowDialog keeps the most recently shown dialog; the cast expects the support
        // AlertDialog and throws ClassCastException for any other dialog type.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void chooseItem(int which) {
        // The index is passed as both position and id with a null view, so the dialog's listener
        // sees only the index; the idle then runs whatever the choice posted.
        latestDialog().getListView().performItemClick(null, which, which);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // A GPS-tagged location with 10 m accuracy and the current time.
        location.setAccuracy(10);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    private static Intent mapIntent(int category) {
        // These are the same two extras the gas-station tile is asserted to send, so map tests can
        // skip the main screen; mapIntent(2) opens the hospital search.
        return new Intent().putExtra("placeSelected", category).putExtra("placelistViewAll", true);
    }

    /** Starts the map screen, hands it a first fix and waits until the search has filled the list. */
    private PlacesMapActivity searchFrom(Intent intent, double latitude, double longitude) throws Exception {
        // The caller's intent is retargeted at PlacesMapActivity, so an intent taken from
        // getNextStartedActivity can be reused with its extras intact.
        intent.setClassName(context, PlacesMapActivity.class.getName());
        final PlacesMapActivity activity = Robolectric.buildActivity(PlacesMapActivity.class, intent).setup().get();
        // Idle first so the activity's location request is registered; a simulated location
        // reaches only listeners that are already registered.
        shadowOf(Looper.getMainLooper()).idle();
        locationManager.simulateLocation(fix(latitude, longitude));
        // The search finishes asynchronously, so this polls until rows exist or the empty-item
        // view is visible. Either outcome ends the wait, and each test asserts which one it
        // expects.
        waitFor(() -> list(activity).getAdapter().getItemCount() > 0
                || activity.findViewById(R.id.tv_empty_item).getVisibility() == View.VISIBLE);
        // the list panel slides open
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    /**
     * Reads a field declared on the object's own class; getDeclaredField does not search
     * superclasses, so an inherited field throws NoSuchFieldException.
     */
    private static Object field(Object object, String name) throws Exception {
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    private static RecyclerView list(PlacesMapActivity activity) {
        return activity.findViewById(R.id.lv_item);
    }

    /** The names the list adapter shows, row by row (rows below the panel's edge too). */
    private static List<String> rowNames(PlacesMapActivity activity) {
        RecyclerView recycler = list(activity);
        RecyclerView.Adapter adapter = recycler.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each row gets a freshly created holder of view type 0 and is bound by position, so
            // rows outside the laid-out area are read too; every row is treated as view type 0.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(recycler, 0);
            adapter.bindViewHolder(holder, i);
            names.add(((TextView) holder.itemView.findViewById(R.id.tv_name)).getText().toString());
        }
        return names;
    }

    @Test
    public void tilesOpenMapOrDialogAndCallCenter() throws Exception {
        MainActivity main = openImportantPlaces();

        main.findViewById(R.id.ll_gas_station).performClick();
        Intent map = shadowOf(main).getNextStartedActivity();
        assertEquals(PlacesMapActivity.class.getName(), map.getComponent().getClassName());
        // The gas-station tile opens the map directly with category 6 and the view-all flag set.
        assertEquals(6, map.getIntExtra("placeSelected", 0));
        assertTrue(map.getBooleanExtra("placelistViewAll", false));

        main.findViewById(R.id.ll_fire_station).performClick();
        // The fire-station tile instead shows a two-item dialog; item 1 places a call to the fire
        // call centre.
        assertEquals(2, latestDialog().getListView().getAdapter().getCount());
        chooseItem(1);
        // Without the call permission it is asked for first, and the call follows its grant.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, asked.requestedPermissions[0]);
        // Robolectric records the permission request as a started activity with
        // ACTION_REQUEST_PERMISSIONS; consuming it here makes the next read return the call
        // intent.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main).getNextStartedActivity().getAction());
        // The grant is made on the application shadow before the callback, so a permission check
        // inside onRequestPermissionsResult sees it granted.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + main.getString(R.string.number_fireman_call_center), call.getDataString());

        main.findViewById(R.id.ll_telecom).performClick();
        // Telecom's dialog item 0 leads to the map with category 8.
        chooseItem(0);
        assertEquals(8, shadowOf(main).getNextStartedActivity().getIntExtra("placeSelected", 0));

        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // With both providers off, the repair-station tile starts nothing and shows the
        // activate-GPS message instead.
        main.findViewById(R.id.ll_repair_station).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        TextView message = latestDialog().findViewById(android.R.id.message);
        assertEquals(main.getString(R.string.activate_gps_if_wanna_use_this_feature), message.getText().toString());
    }

    @Test
    public void searchListsPlacesByDistanceWithMarkers() throws Exception {
        MainActivity main = openImportantPlaces();
        main.findViewById(R.id.ll_hospital).performClick();
        // The hospital tile's first dialog item opens the map, and its started intent is handed
        // straight to searchFrom.
        chooseItem(0);
        // next to East Medical Centre: the service lists the hospitals the other way round
        PlacesMapActivity activity = searchFrom(shadowOf(main).getNextStartedActivity(), -6.1990, 106.8480);

        assertEquals("Hospital", activity.getSupportActionBar().getTitle().toString());
        assertEquals(Arrays.asList("East Medical Centre", "Mother and Child Hospital", "City General Hospital"),
                rowNames(activity));
        // Marker i must carry the title of row i, so the markers array runs parallel to the
        // adapter's rows.
        Marker[] markers = (Marker[]) field(activity, "markers");
        assertEquals(3, markers.length);
        for (int i = 0; i < 3; i++)
            assertEquals(rowNames(activity).get(i), markers[i].getTitle());
        // A positive height shows that the list panel finished opening during searchFrom's
        // one-second idle.
        assertTrue(activity.findViewById(R.id.ll_list).getHeight() > 0);
    }

    @Test
    public void rowsMarkersMenuAndPanelWork() throws Exception {
        PlacesMapActivity activity = searchFrom(mapIntent(2), -6.1990, 106.8480);
        Marker[] markers = (Marker[]) field(activity, "markers");
        final List<Integer> scrolledTo = new ArrayList<>();
        // Swaps in a layout manager that records each scrollToPosition, so marker clicks can be
        // checked for scrolling to the matching row; the idle lays the list out again with it.
        list(activity).setLayoutManager(new LinearLayoutManager(activity) {
            @Override
            public void scrollToPosition(int position) {
                scrolledTo.add(position);
                super.scrollToPosition(position);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();

        // Clicking row 1 shows the info window of marker 1, relying on the same index parallelism.
        list(activity).getChildAt(1).performClick();
        assertTrue(markers[1].isInfoWindowShown());

        GoogleMap map = (GoogleMap) field(activity, "map");
        // The marker-click listener the activity registered is read from the map's
        // onMarkerClickListener field and called directly.
        GoogleMap.OnMarkerClickListener onMarkerClick = (GoogleMap.OnMarkerClickListener) field(map, "onMarkerClickListener");
        onMarkerClick.onMarkerClick(markers[0]);
        onMarkerClick.onMarkerClick(markers[2]);
        // Clicking markers 0 and 2 must scroll to positions 0 and 2, in that order, with one
        // scroll per click.
        assertEquals(Arrays.asList(0, 2), scrolledTo);

        // refresh searches again at 5000 m; zoom-to-all keeps the markers
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        // The activity replaces its markers array when the refreshed search lands, so a change of
        // identity from the old array signals completion.
        waitFor(() -> field(activity, "markers") != markers);
        assertEquals(3, ((Marker[]) field(activity, "markers")).length);
        // The map's own list also holds three markers, so the old ones were removed rather than
        // added to; six would mean the first search's markers were still there.
        assertEquals(3, ((List<?>) field(map, "markers")).size());
        shadowOf(activity).clickMenuItem(R.id.action_place);

        View panel = activity.findViewById(R.id.ll_list);
        // rl_collapse toggles the panel: the first click hides it (GONE) and the second brings it
        // back with nonzero height, each followed by a one-second idle for the animation.
        activity.findViewById(R.id.rl_collapse).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, panel.getVisibility());
        activity.findViewById(R.id.rl_collapse).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertTrue(panel.getHeight() > 0);
    }

    @Test
    public void longPressOrInfoWindowCallsThePlace() throws Exception {
        PlacesMapActivity activity = searchFrom(mapIntent(2), -6.1990, 106.8480);

        // Long-pressing row 0 asks to confirm a call to that row's place by name.
        list(activity).getChildAt(0).performLongClick();
        TextView message = latestDialog().findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.you_want_to_call) + " East Medical Centre?", message.getText().toString());
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Without the call permission it is asked for first, and the call follows its grant.
        waitFor(() -> shadowOf(activity).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, asked.requestedPermissions[0]);
        // Discards the started activity that records the permission request, so the next read is
        // the call.
        shadowOf(activity).getNextStartedActivity();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The tel: URI carries the phone of the pressed row's place, whereas the tile path dials a
        // string resource.
        assertEquals("tel:021 5550203", call.getDataString());

        Marker[] markers = (Marker[]) field(activity, "markers");
        GoogleMap map = (GoogleMap) field(activity, "map");
        ((GoogleMap.OnInfoWindowClickListener) field(map, "onInfoWindowClickListener")).onInfoWindowClick(markers[2]);
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // peek rather than get, so the wait leaves the call intent for the assertion below.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("tel:021 5550201", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void eachCategorySearchesItsKeywordOrTypes() throws Exception {
        // Expected names for each category at index category - 1, each list sorted alphabetically
        // to match the sort below, so server order does not matter.
        List<List<String>> expected = Arrays.asList(
                Arrays.asList("Central Police Station", "North Police Post"),
                Arrays.asList("City General Hospital", "East Medical Centre", "Mother and Child Hospital"),
                Arrays.asList("Central Fire Station", "South Fire Station"),
                Arrays.asList("City Search and Rescue Office"),
                Arrays.asList("Mitra Auto Service", "Quick Fix Car Workshop"),
                Arrays.asList("Station Fuel 31", "Station Fuel 34"),
                Arrays.asList("Toll Road Service Office"),
                Arrays.asList("Telecom Service Plaza"),
                Arrays.asList("State Electricity Office"));
        for (int category = 1; category <= 9; category++) {
            // A one-slot array lets the anonymous listener hand back its values from inside the
            // inner class.
            final Object[][] result = new Object[1][];
            new AsyncTaskLoadPlaces(context, new AsyncTaskListener() {
                @Override
                public void onPreExecute() {
                }

                @Override
                public void onPostExecute(Object... values) {
                    result[0] = values;
                }
            }).execute(category, new LatLng(-6.1754, 106.8272), 50000);
            waitFor(() -> result[0] != null);
            // values[2] is the status string and values[3] the PlacesList, which GooglePlaces
            // turns into Placelist entries for the category.
            assertEquals("OK", result[0][2]);
            List<String> names = new ArrayList<>();
            for (Placelist place : new GooglePlaces().GetALPlacelist((PlacesList) result[0][3], category))
                names.add(place.getName());
            Collections.sort(names);
            // The message carries the category number, so a failure names the category.
            assertEquals("category " + category, expected.get(category - 1), names);
        }
    }

    @Test
    public void noPlaceFoundWidensTheRadius() throws Exception {
        // about 57 km south of the only electricity office: 5000 and 50000 m find nothing
        PlacesMapActivity activity = searchFrom(mapIntent(9), -6.75, 106.80);
        assertEquals(Collections.singletonList("State Electricity Office"), rowNames(activity));
        // The radius ends at 500000, ten times 50000, and no toast was shown.
        assertEquals(500000, field(activity, "radius"));
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void tasksWithoutListenerEndQuietlyOnSuccess() throws Exception {
        // With a null listener each task must complete without error; get() blocks until the task
        // ends and rethrows a failure as ExecutionException, and the idle runs anything posted
        // afterwards.
        new AsyncTaskLoadPlaces(context, null).execute(1, new LatLng(-6.1754, 106.8272), 50000).get();
        new AsyncTaskLoadPlaceDetails(context, null).execute("place1").get();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
