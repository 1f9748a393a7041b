package com.dalratro.x_igent_app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.ViewGroup;

import butterknife.Bind;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.splunk.mint.Mint;
import com.dalratro.x_igent_app.R;
import com.dalratro.x_igent_app.background.XigentGcmListenerService;
import com.dalratro.x_igent_app.background.asynctask.AsyncTaskGeocoding;
import com.dalratro.x_igent_app.background.asynctask.AsyncTaskInternetBase;
import com.dalratro.x_igent_app.data_class.Logger;
import com.dalratro.x_igent_app.fragment.MapsSlidePageFragment;
import com.dalratro.x_igent_app.helper.DatabaseHelperPanicHistory;
import com.dalratro.x_igent_app.interfaces.AsyncTaskListener;
import com.dalratro.x_igent_app.util.DateTimeFunction;
import com.dalratro.x_igent_app.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * The points of one panic session on a map, with a pager of MapsSlidePageFragment pages below it.
 */
public class MapsActivity extends BaseActivity implements OnMapReadyCallback, AsyncTaskListener {
    @Bind(R.id.tb_toolbar)
    Toolbar toolbar;
    @Bind(R.id.pager)
    ViewPager mPager;

    private final int padding = 20;

    private String email;
    private long session;
    private DatabaseHelperPanicHistory dbPanicHistory;
    /**
     * The session's points, oldest first; page i and the marker of row i show the same point.
     */
    private final ArrayList<Logger> listLogger = new ArrayList<>();
    /**
     * Markers by the point's date-time, which with the email keys a history row.
     */
    private final HashMap<Long, Marker> markers = new HashMap<>();
    /**
     * Pages alive in the pager by position, to hand them an address found later.
     */
    private final SparseArray<MapsSlidePageFragment> pages = new SparseArray<>();
    /**
     * Date-times already sent to the geocoder, so a reload does not ask twice.
     */
    private final HashSet<Long> geocodingRequested = new HashSet<>();
    private PagerAdapter pagerAdapter;
    private GoogleMap map;

    private final BroadcastReceiver receiverStatus = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only news of this session matters; a deleted session leaves nothing to show.
            if (email.equals(intent.getStringExtra("extraEmail"))
                    && session == intent.getLongExtra("extraSessionID", 0)) {
                loadLogger();
            }
        }
    };

    @Override
    protected int getContentViewId() {
        return R.layout.activity_maps;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Mint.initAndStartSession(MapsActivity.this, getResources().getString(R.string.splunkmint_api_key));
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        }

        email = getIntent().getStringExtra("extraEmail");
        session = getIntent().getLongExtra("extraSessionID", 0);
        // FragmentNotificationGeneral leaves extraDateTime out; 0 then matches no point.
        long dateTime = getIntent().getLongExtra("extraDateTime", 0);
        dbPanicHistory = new DatabaseHelperPanicHistory(getApplicationContext());

        pagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(pagerAdapter);
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                zoomToPosition(position);
            }
        });

        loadLogger();

        int position = listLogger.size() - 1;
        for (int i = 0; i < listLogger.size(); i++) {
            if (listLogger.get(i).getDateTime() == dateTime) {
                position = i;
                break;
            }
        }
        if (position > 0) {
            mPager.setCurrentItem(position, false);
        }

        SupportMapFragment mapFragment =
                (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        registerReceiver(receiverStatus, new IntentFilter(XigentGcmListenerService.BROADCAST_STATUS_RECEIVER));
    }

    @Override
    protected void onStop() {
        unregisterReceiver(receiverStatus);
        super.onStop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads the session again, marks its points read, asks for the missing addresses and adds
     * the markers of new points. The screen closes when the session has no point left.
     */
    private void loadLogger() {
        listLogger.clear();
        listLogger.addAll(dbPanicHistory.getUserLoggerBySession(email, session, true));
        // The pager must hear of the new list before anything else, even when it closes.
        pagerAdapter.notifyDataSetChanged();
        if (listLogger.size() == 0) {
            finish();
            return;
        }

        for (int i = 0; i < listLogger.size(); i++) {
            Logger logger = listLogger.get(i);
            if (!logger.getRead()) {
                logger.setRead(true);
                dbPanicHistory.updateLogger(logger);
            }
            if (StringUtil.isEmpty(logger.getAddress()) && !geocodingRequested.contains(logger.getDateTime())) {
                geocodingRequested.add(logger.getDateTime());
                new AsyncTaskGeocoding(getApplicationContext(), this).execute(
                        logger.getLatitude(), logger.getLongitude(), logger.getEmail(), logger.getDateTime(), i);
            }
        }

        if (getSupportActionBar() != null) {
            // As in LoggerGeneralAdapter, a "near you" session hides the person's name.
            Logger first = listLogger.get(0);
            getSupportActionBar().setTitle(first.getLogType() == Logger.LOG_TYPE_PANIC_WHITELIST || first.getConfirmed() == Logger.LOG_CONFIRM_YES
                    ? first.getName() : getString(R.string.near_you));
        }
        drawAllMarker();
    }

    private void drawAllMarker() {
        if (map == null) {
            return;
        }
        for (Logger logger : listLogger) {
            if (!markers.containsKey(logger.getDateTime())) {
                markers.put(logger.getDateTime(), map.addMarker(new MarkerOptions()
                        .position(new LatLng(logger.getLatitude(), logger.getLongitude()))
                        .title(DateTimeFunction.getDateTimeHumanVisibility3(getApplicationContext(), logger.getDateTime()))));
            }
        }
    }

    /**
     * Moves the camera over the point of the page and the points just before and after it, and
     * opens the point's info window.
     */
    private void zoomToPosition(int position) {
        if (map == null || position >= listLogger.size()) {
            return;
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (int i = Math.max(0, position - 1); i <= Math.min(listLogger.size() - 1, position + 1); i++) {
            builder.include(new LatLng(listLogger.get(i).getLatitude(), listLogger.get(i).getLongitude()));
        }
        // newLatLngBounds throws IllegalStateException while the map is not laid out yet.
        try {
            map.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), padding), 2000, null);
        } catch (IllegalStateException ise) {
            ise.printStackTrace();
        }
        Marker marker = markers.get(listLogger.get(position).getDateTime());
        if (marker != null) {
            marker.showInfoWindow();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // A tap on a marker turns the pager to its point, which then moves the camera.
                for (int i = 0; i < listLogger.size(); i++) {
                    Marker markerRow = markers.get(listLogger.get(i).getDateTime());
                    if (markerRow != null && markerRow.getId().equals(marker.getId())) {
                        mPager.setCurrentItem(i);
                        break;
                    }
                }
                return true;
            }
        });
        drawAllMarker();
        zoomToPosition(mPager.getCurrentItem());
    }

    @Override
    public void onPreExecute() {

    }

    /**
     * AsyncTaskGeocoding reports (RESULT_SUCCESS, address, email, dateTime, position); failures
     * leave the coordinates on the page.
     */
    @Override
    public void onPostExecute(Object... result) {
        if ((Integer) result[0] != AsyncTaskInternetBase.RESULT_SUCCESS) {
            return;
        }
        String address = (String) result[1];
        String emailResult = (String) result[2];
        long dateTime = (Long) result[3];

        dbPanicHistory.updateAddressLogger(emailResult, dateTime, address);
        // The list may have been reloaded since the request, so the row is found by its time.
        for (int i = 0; i < listLogger.size(); i++) {
            if (listLogger.get(i).getDateTime() == dateTime) {
                listLogger.get(i).setAddress(address);
                MapsSlidePageFragment page = pages.get(i);
                if (page != null) {
                    page.onUpdateAddressListener(address);
                }
                break;
            }
        }
    }

    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return MapsSlidePageFragment.create(position, listLogger.get(position));
        }

        @Override
        public int getCount() {
            return listLogger.size();
        }

        /**
         * Every page is rebuilt after a reload, so a changed point shows its new values.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object page = super.instantiateItem(container, position);
            pages.put(position, (MapsSlidePageFragment) page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (pages.get(position) == object) {
                pages.remove(position);
            }
            super.destroyItem(container, position, object);
        }
    }
}
