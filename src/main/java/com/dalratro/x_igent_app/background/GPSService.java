/*
 * Collects one location fix per start command and either broadcasts it in panic mode or posts it
 * to the server in update mode. Start commands pick the mode and arm a timer, fused location
 * updates keep the location field filtered, and both the update callback and the timer task lead
 * into sendBroadcastLocation. That method sends at most once until the next start command clears
 * isSent. A fix goes out as soon as it is accurate enough, or once the timer has waited long
 * enough. Update mode ends the service when the server answers or fails, while panic mode keeps
 * running so later panic commands send the held fix at once.
 */
package com.dalratro.x_igent_app.background;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.dalratro.x_igent_app.R;
import com.dalratro.x_igent_app.preference.MainPreference;
import com.dalratro.x_igent_app.util.BatteryUtility;
import com.dalratro.x_igent_app.util.BroadcastUtil;
import com.dalratro.x_igent_app.util.FileRecorder;
import com.dalratro.x_igent_app.util.LocationUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own location listener, connection callback and Volley listener, so every callback
 * shares the fields below.
 */
public class GPSService extends Service implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener,
        Response.Listener<String>, Response.ErrorListener {
    public static final String GPS_COMMAND = "GPSCommand";
    public static final int CMD_START_READ_GPS_PANIC = 1;
    public static final int CMD_START_READ_GPS_UPDATE = 2;
    public static final int CMD_STOP_READ_GPS = 10;
    private static final int TIME_THRESHOLD = 30000;
    private static final int ACCURACY_PERCENT = 15;
    private static final int VELOCITY_THRESHOLD = 100;
    private static final long delayReadLocation = 5000;
    private static final long intervalReadLocation = 10000;
    private static final float ACCURACY_FIRST = 20f;
    private static final float ACCURACY_SECOND = 50f;
    /**
     * Counts timer ticks since the last send; it is reset to zero after every send and is also
     * written to the file log.
     */
    private int step = 0;
    private GoogleApiClient googleApiClient;
    /**
     * Best fix so far, seeded from the last known location on connect and replaced only by fixes
     * that pass the filter in onLocationChanged.
     */
    private Location location;
    private Timer timerReadLocation;
    private long timeStart = 0;
    private StringRequestBase stringRequestBase;
    /**
     * Accuracy in metres a fix must reach before onLocationChanged sends it; the first timer tick
     * may relax it to accuracySecond.
     */
    private float accuracyMin = ACCURACY_FIRST;
    /**
     * Set once a fix is sent or reading stops, which makes sendBroadcastLocation do nothing until
     * a start command clears it.
     */
    private boolean isSent = false;
    /**
     * True until the first panic send; while it holds, panic commands arm the timer instead of
     * sending at once.
     */
    private boolean firstReading = true;
    private int gpsCommand = CMD_STOP_READ_GPS;
    private MainPreference pref;
    private float accuracySecond;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // An intent without the command extra gives 0, which matches no branch below and is
        // ignored.
        int gpsCommandTemp = intent.getIntExtra(GPS_COMMAND, 0);
        accuracyMin = intent.getFloatExtra("extraAccuracyFirst", ACCURACY_FIRST);
        accuracySecond = intent.getFloatExtra("extraAccuracySecond", ACCURACY_SECOND);
        // Update requests are dropped while a panic is active, so a panic reading is never turned
        // into a server post.
        if (gpsCommandTemp == CMD_START_READ_GPS_PANIC) {
            gpsCommand = gpsCommandTemp;
            isSent = false;
            if (firstReading) {
                setTimerInterval(delayReadLocation, intervalReadLocation);
            } else {
                sendBroadcastLocation();
            }
        } else if (gpsCommandTemp == CMD_START_READ_GPS_UPDATE && gpsCommand != CMD_START_READ_GPS_PANIC) {
            gpsCommand = gpsCommandTemp;
            setTimerInterval(delayReadLocation, intervalReadLocation);
            isSent = false;
        } else if (gpsCommandTemp == CMD_STOP_READ_GPS) {
            gpsCommand = gpsCommandTemp;
            stopReadGPS();
        }
        // The system does not restart the service after killing it, so a lost command is not
        // replayed.
        return START_NOT_STICKY;
    }

    private void setTimerInterval(long delayReadLocation, long intervalReadLocation) {
        // Cancels any running timer first so only one ReadLocationTask ticks; the task runs on the
        // timer's own thread.
        resetTimerInterval();
        timerReadLocation = new Timer();
        ReadLocationTask readLocationTask = new ReadLocationTask();
        // With the defaults, ticks fall 5 s after the command and every 10 s after that: at 5 s,
        // 15 s, 25 s and so on.
        timerReadLocation.schedule(readLocationTask, delayReadLocation, intervalReadLocation);
    }

    private void resetTimerInterval() {
        if (timerReadLocation != null) {
            timerReadLocation.cancel();
            timerReadLocation = null;
        }
    }

    @Override
    public void onCreate() {
        googleApiClient = new GoogleApiClient.Builder(this).addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        googleApiClient.connect();
        // Marks service creation; the file log records elapsed time from here.
        timeStart = Calendar.getInstance().getTimeInMillis();
        pref = new MainPreference(getApplicationContext());
        super.onCreate();
    }

    @Override
    public void onConnected(Bundle bundle) {
        LocationRequest locationRequest;
        // Seeds location so the timer can send something even before a fresh fix arrives.
        location = LocationUtil.getBestLastKnownLocationProviders(googleApiClient);
        locationRequest = new LocationRequest();
        // Asks for fixes about every 3 s and accepts them as often as every 1 s, until the first
        // panic send slows this down.
        locationRequest.setInterval(3000);
        locationRequest.setFastestInterval(1000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Reconnects after suspension; updates are requested again when onConnected runs.
        if (googleApiClient != null)
            googleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    private void stopReadGPS() {
        // Setting isSent first makes any later sendBroadcastLocation do nothing; stopSelf leads to
        // onDestroy, which removes the location updates.
        isSent = true;
        resetTimerInterval();
        stopSelf();
    }

    @Override
    public void onLocationChanged(Location locationIn) {
        if (locationIn != null) {
            if (this.location == null) {
                this.location = locationIn;
            } else {
                // Example: with a previous accuracy of 30 m, the tolerance is 30 / 15 = 2 m, so a
                // new fix of 31 m still counts as isSlightlyLessAcc.
                float currentAcc = locationIn.getAccuracy();
                float prevAcc = this.location.getAccuracy();
                float diff = Math.abs(prevAcc - currentAcc);
                boolean isLessAcc = currentAcc > prevAcc;
                boolean isWithinTolerance = diff <= prevAcc / ACCURACY_PERCENT;
                boolean isSlightlyLessAcc = isLessAcc && isWithinTolerance;
                float[] results = new float[1];
                Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                        locationIn.getLatitude(), locationIn.getLongitude(), results);
                float distance = results[0];
                float timeDifference = (locationIn.getTime() - this.location.getTime()) / 1000f; //convert to s from ms
                // Velocity is metres per second between the stored and the new fix: 500 m in 10 s
                // gives 50 m/s and passes, 1500 m in 10 s gives 150 m/s and is dropped. Equal
                // timestamps give an infinite or NaN velocity, which fails the check.
                float velocity = distance / timeDifference;
                boolean isSpeedAccepted = velocity <= VELOCITY_THRESHOLD;
                // A fix must pass the speed check and then be more accurate, arrive over 30 s
                // after the stored one, or be only slightly less accurate; a stale fix that
                // implies too high a speed is still rejected.
                if (isSpeedAccepted && (currentAcc < prevAcc ||
                        locationIn.getTime() - this.location.getTime() > TIME_THRESHOLD || isSlightlyLessAcc)) {
                    this.location = locationIn;
                    // Sends only when the accepted fix meets accuracyMin, 20 m unless the intent
                    // or the timer changed it.
                    if (this.location.getAccuracy() <= accuracyMin) {
                        sendBroadcastLocation();
                    }
                }
            }
        }
    }

    /**
     * Synchronized because both the timer thread and the location callback call it; isSent is
     * checked inside so only the first caller sends.
     */
    private synchronized void sendBroadcastLocation() {
        Calendar calendar;
        if (!isSent) {
            if (gpsCommand == CMD_START_READ_GPS_UPDATE) {
                // In update mode a missing fix returns without setting isSent, so the next timer
                // tick tries again.
                if (location == null)
                    return;
                stringRequestBase = new StringRequestBase(getApplicationContext(), GPSService.this, GPSService.this) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        LocationUtil.logLocation("StartUpdate", location);
                        Map<String, String> params = new HashMap<>();
                        params.put("app", "user");
                        params.put("req", "locationUpdate");
                        params.put("token", pref.loadStringPreference("token"));
                        params.put("latitude", String.valueOf(location.getLatitude()));
                        params.put("longitude", String.valueOf(location.getLongitude()));
                        params.put("accuracy", String.valueOf(location.getAccuracy()));
                        params.put("provider", String.valueOf(location.getProvider()));
                        params.put("version", getString(R.string.version_asynctask));
                        return params;
                    }
                };
                // Queued with this class's name as tag; onResponse or onErrorResponse then stops
                // the service.
                AppController.getInstance(getApplicationContext()).
                        addToRequestQueue(stringRequestBase, getClass().getSimpleName());
            } else {
                // Panic mode hands the fix to BroadcastUtil and does not contact the server here.
                BroadcastUtil.sendBroadcastLocation(getApplicationContext(), location);
                if (firstReading) {
                    // After the first panic send, updates drop to every 6 s (fastest 3 s) and the
                    // timer is cancelled, since later panic commands send at once.
                    LocationRequest locationRequest = new LocationRequest();
                    locationRequest.setInterval(6000);
                    locationRequest.setFastestInterval(3000);
                    locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                    // The first send can come from the timer thread, which has no Looper.
                    LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this, Looper.getMainLooper());
                    resetTimerInterval();
                }
                calendar = Calendar.getInstance();
                // Milliseconds since onCreate, logged with the tick count and battery level.
                long timeGpsOn = calendar.getTimeInMillis() - timeStart;
                FileRecorder.writeLocation(location, step, timeGpsOn, BatteryUtility.getBatteryLevel(getApplicationContext()));
            }
            calendar = Calendar.getInstance();
            pref.saveLongPreference("locationTime", calendar.getTimeInMillis());
            isSent = true;
            step = 0;
            // Clearing firstReading makes the next panic command send immediately instead of
            // arming the timer.
            firstReading = false;
        }
    }

    @Override
    public void onDestroy() {
        if (stringRequestBase != null)
            stringRequestBase.cancel();
        if (googleApiClient != null && googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
            googleApiClient.disconnect();
        }
        super.onDestroy();
    }

    @Override
    public void onResponse(String response) {
        // Success and failure alike end the service, so each update command posts at most once.
        stopReadGPS();
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        stopReadGPS();
    }

    /**
     * Timer task that forces a send when good fixes are slow to arrive.
     */
    private class ReadLocationTask extends TimerTask {
        @Override
        public void run() {
            ++step;
            // Example with defaults of 20 m and 50 m: at the first tick a held 35 m fix is sent
            // now, while an 80 m fix or no fix lowers the bar to 50 m so onLocationChanged may
            // send the next one; the second tick sends whatever is held.
            if (step < 2) {
                if (location == null || location.getAccuracy() > accuracySecond) {
                    accuracyMin = accuracySecond;
                } else {
                    sendBroadcastLocation();
                }
            } else {
                // From the second tick on every tick sends, which in update mode keeps retrying
                // while location is still null.
                sendBroadcastLocation();
            }
        }
    }
}
