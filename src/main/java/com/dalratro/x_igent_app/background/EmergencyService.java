/*
 * Runs a panic session in the background and reports it to a server, to emergency contacts by SMS,
 * to a paired Bluetooth device and to the app's widget and screens. A start command marks the
 * emergency active, goes foreground, sets repeating alarms for location tracking and an hourly
 * reminder, and asks GPSService for a reading. Each location broadcast that comes back posts the
 * fix to the server, and the reply or error flows through sendEmergencyMessage into
 * continueEmergencyProcess. The location, isEmergeTrigger, isFirstTime, intervalTimer and
 * panicSession fields carry state between these callbacks. A stop or verified command zeroes
 * intervalTimer, so the next processed result stops GPS and this service.
 */
package com.dalratro.x_igent_app.background;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.location.Location;
import android.media.AudioManager;
import android.os.Build;
import android.os.IBinder;
import android.telephony.SmsManager;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dalratro.x_igent_app.R;
import com.dalratro.x_igent_app.background.broadcast_receiver.AutoAnswerReceiver;
import com.dalratro.x_igent_app.background.broadcast_receiver.NetworkChangeBroadcastReceiver;
import com.dalratro.x_igent_app.ble.service.PBDeviceService;
import com.dalratro.x_igent_app.data_class.AdminAccount;
import com.dalratro.x_igent_app.data_class.Logger;
import com.dalratro.x_igent_app.helper.DatabaseHelperAdmin;
import com.dalratro.x_igent_app.helper.DatabaseHelperDelayPanic;
import com.dalratro.x_igent_app.helper.DatabaseHelperPanicHistory;
import com.dalratro.x_igent_app.helper.DatabaseHelperWhitelist;
import com.dalratro.x_igent_app.preference.MainPreference;
import com.dalratro.x_igent_app.util.BatteryUtility;
import com.dalratro.x_igent_app.util.BroadcastProviderFunction;
import com.dalratro.x_igent_app.util.FileRecorder;
import com.dalratro.x_igent_app.util.NotificationFunction;
import com.dalratro.x_igent_app.util.SMSFunction;
import com.dalratro.x_igent_app.util.StringUtil;
import com.dalratro.x_igent_app.util.WidgetUpdater;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmergencyService extends Service implements
    Response.Listener<String>, Response.ErrorListener {
  private static final String LogD = "EmergencyService";
  public static final String BROADCAST_GPS_READER =
      "com.ideaplus.xigentv2.receiver.gps_reader";
  public static final String BROADCAST_TRACKING =
      "com.ideaplus.xigentv2.receiver.tracking";
  public static final String BROADCAST_CHANGE_STATUS =
      "com.ideaplus.saftrack.receiver.change_status";

  /**
   * Int extra read in onStartCommand to choose CMD_START_EMERGE, CMD_STOP_EMERGE or CMD_VERIFIED;
   * a missing extra gives 0, which matches no branch.
   */
  public static final String EMERGENCY_COMMAND = "emergencyCommand";
  /**
   * Boolean extra on the result broadcast, true when the server reply parsed or the location was
   * verified, false on a request or JSON error.
   */
  public static final String GPS_LOCATION_IS_SENT = "gpsLocationIsSent";
  /**
   * Extra holding a two-element double array, latitude then longitude.
   */
  private static final String GPS_LOCATION_RESULT = "gpsLocationResult";

  public static final int CMD_START_EMERGE = 1;
  public static final int CMD_STOP_EMERGE = 2;
  public static final int CMD_VERIFIED = 3;

  public final static int NOTIFICATION_ID_STATUS_REMINDER = -3;
  private static final int NOTIFICATION_GPS_SERVICE = -2;

  /**
   * One hour in milliseconds: 60 * 60 * 1000 = 3,600,000.
   */
  private final static long REMINDER_DURATION = 60 * 60 * 1000;

  /**
   * In minutes; startTimerTracking turns 1 into a 60,000 ms alarm period.
   */
  private static final long INTERVAL_TRACKING = 1;

  /**
   * True while an emergency is active; picks the "send" or "handled" request and the log status,
   * and gates SMS and the auto-answer receiver.
   */
  private boolean isEmergeTrigger = false;

  private int logStatus = 0;
  /**
   * Stays true until the first result is processed without stopping, so contacts get an SMS once
   * per active emergency rather than on every tracking fix.
   */
  private boolean isFirstTime = true;
  private boolean isFinishTutorial, test;
  /**
   * Timestamp taken in sendEmergencyMessage and reused for both log entries of the same result.
   */
  private Calendar c;
  /**
   * Session id shared by every request and log entry of one emergency; it is the wall-clock time
   * at which that emergency started.
   */
  private long panicSession;

  // location
  private Location location;
  private AudioManager am;
  private MainPreference pref;
  private DatabaseHelperWhitelist dbWhitelist;
  private DatabaseHelperPanicHistory dbPanicHistory;
  private DatabaseHelperDelayPanic dbDelayPanic;
  /**
   * Binder to the Bluetooth device service, set and cleared by mServiceConnection; every use
   * checks for null and a live connection.
   */
  private PBDeviceService.PBBinder mPbDevice;

  /**
   * Alarm period in milliseconds. A value of 0 is the signal, set by stop and verified, that
   * continueEmergencyProcess should shut the service down.
   */
  private long intervalTimer = 10 * 1000;

  @Override
  public IBinder onBind(Intent intent) {
    // Only started through onStartCommand; binding is not supported.
    return null;
  }

  @Override
  public void onCreate() {
    super.onCreate();

    am = (AudioManager) getBaseContext().getSystemService(Context.AUDIO_SERVICE);
    pref = new MainPreference(getApplicationContext());
    dbWhitelist = new DatabaseHelperWhitelist(getApplicationContext());
    dbPanicHistory = new DatabaseHelperPanicHistory(getApplicationContext());
    dbDelayPanic = new DatabaseHelperDelayPanic(getApplicationContext());

    c = Calendar.getInstance();
    panicSession = pref.loadLongPreference("session");
    // Placeholder fix with a wide 1000 m accuracy, used if a result is processed before any real
    // location arrives.
    location = new Location("x-igent");
    location.reset();
    location.setAccuracy(1000);

    // broadcast
    registerAppReceiver(locationBroadcastReceiver, new IntentFilter(
        "com.ideaplus.saftrack.receiver.location"));
    registerAppReceiver(trackingBroadcast, new IntentFilter(BROADCAST_TRACKING));

    // connect Bluetooth service
    Intent intentBleService = new Intent(this, PBDeviceService.class);
    // Flag 0 omits BIND_AUTO_CREATE, so the device service is not started here; mPbDevice stays
    // null until that service runs.
    bindService(intentBleService, mServiceConnection, 0);
  }

  /**
   * Android 13 and later require an export flag for runtime receivers; RECEIVER_NOT_EXPORTED keeps
   * these receivers to broadcasts from this app.
   */
  private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    } else {
      registerReceiver(receiver, filter);
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    Log.d(LogD, "onDestroy");

    // Must mirror the registrations and binding done in onCreate, or Android reports leaked
    // receivers and connections.
    unregisterReceiver(locationBroadcastReceiver);
    unregisterReceiver(trackingBroadcast);
    unbindService(mServiceConnection);

    FileRecorder.stopRecord();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    Log.d(LogD, "onStartCommand");

    // check emergency number and account have been saved or not
    int dbSize = dbWhitelist.getRowCount();
    // Without at least one whitelisted number and stored login credentials, there is nowhere to
    // send alerts, so the service ends without acting.
    if (dbSize == 0 || StringUtil.isEmpty(pref.loadStringPreference("emailValue")) || StringUtil
        .isEmpty(pref.loadStringPreference("passwordValue"))) {
      stopSelf();
    } else {
      int command = intent.getIntExtra(EMERGENCY_COMMAND, 0);
      executeCommand(command, intent);
    }

    // Not recreated after the process is killed, so intent is never null here.
    return START_NOT_STICKY;
  }

  private void executeCommand(int command, Intent intent) {
    Log.d(LogD, "executeCommand");
    Intent intentGPSService = new Intent(getApplicationContext(), GPSService.class);
    // Recorded for every command, including an unknown one.
    pref.saveLongPreference("timePressed", Calendar.getInstance().getTimeInMillis());
    Calendar calendar;
    if (command == CMD_START_EMERGE) {
      Log.i(LogD, "StartEmerge");

      isEmergeTrigger = true;

      // schedule periodic location tracking
      startTimerTracking(INTERVAL_TRACKING);

      // tracking GPS
      intentGPSService.putExtra("GPSCommand", GPSService.CMD_START_READ_GPS_PANIC);
      startService(intentGPSService);

      // updating Widget identity
      WidgetUpdater.sendUpdateWidget(getApplicationContext());

      // setting session
      if (pref.loadIntegerPreference("emergeState") == 0) {
        calendar = Calendar.getInstance();
        pref.saveLongPreference("session", calendar.getTimeInMillis());
      }
      panicSession = pref.loadLongPreference("session");

      if (mPbDevice != null && mPbDevice.isConnected()) {
        mPbDevice.sendUserStatus(1);
      }
    } else if (command == CMD_STOP_EMERGE) {
      Log.i(LogD, "StopEmerge");
      isEmergeTrigger = false;

      stopTimerTracking();

      // tracking GPS
      intentGPSService.putExtra("GPSCommand", GPSService.CMD_START_READ_GPS_PANIC);
      startService(intentGPSService);

      intervalTimer = 0;

      WidgetUpdater.sendUpdateWidget(getApplicationContext());

      if (mPbDevice != null && mPbDevice.isConnected()) {
        mPbDevice.sendUserStatus(0);
      }
    } else if (command == CMD_VERIFIED) {
      Log.i(LogD, "Verified");

      isEmergeTrigger = false;

      stopTimerTracking();

      intervalTimer = 0;

      WidgetUpdater.sendUpdateWidget(getApplicationContext());

      // get Location
      location = new Location("Office");
      location.setLatitude(intent.getDoubleExtra("extraLatitude", 0));
      location.setLongitude(intent.getDoubleExtra("extraLongitude", 0));
      location.setAccuracy(intent.getFloatExtra("extraAccuracy", 0));
      location.setTime(intent.getLongExtra("extraTime", 0));

      // broadcast the location result
      Intent intentBroadcastGPS = new Intent(BROADCAST_GPS_READER);
      double[] locationResult = {location.getLatitude(), location.getLongitude()};
      intentBroadcastGPS.setPackage(getPackageName());
      intentBroadcastGPS.putExtra(GPS_LOCATION_RESULT, locationResult);
      sendBroadcast(intentBroadcastGPS);

      // Passing false skips the server request but still refreshes isFinishTutorial, test and
      // logStatus, which the result handling below reads.
      emergeAction(false);

      // Treated as a successful reply. Since intervalTimer is 0 and the emergency is off, this
      // path ends the service.
      sendEmergencyMessage(true, null);
    }
  }

  private void stopTimerTracking() {
    // stop alarmManager task
    AlarmManager timerTracking =
        (AlarmManager) getSystemService(Context.ALARM_SERVICE);
    Intent intentBroadcastTracking = new Intent(BROADCAST_TRACKING);
    // Built with the same action, request code and flags as in startTimerTracking, so it matches
    // that PendingIntent and cancel removes the alarm.
    PendingIntent pendingIntentBroadcastTracking =
        PendingIntent.getBroadcast(this, 0, intentBroadcastTracking, 0);
    timerTracking.cancel(pendingIntentBroadcastTracking);

    // stop reminder
    Intent intentReminder = new Intent(getString(R.string.broadcast_emergency_reminder));
    PendingIntent pendingIntentReminder =
        PendingIntent.getBroadcast(this, 0, intentReminder, 0);
    timerTracking.cancel(pendingIntentReminder);

    // stop notification GPS
    NotificationManager notifManager =
        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    notifManager.cancel(NOTIFICATION_GPS_SERVICE);
    notifManager.cancel(NOTIFICATION_ID_STATUS_REMINDER);
  }

  private void startTimerTracking(long durationIntervalMinutes) {
    // saving duration
    intervalTimer = (60 * durationIntervalMinutes) * 1000;

    // Foreground status keeps the service alive through the emergency; the notification is removed
    // in stopTimerTracking and stopForegroundGPS.
    startForeground(NOTIFICATION_GPS_SERVICE, NotificationFunction.startForegroundGPS(getApplicationContext()));

    // alarmmanager start commanding to broadcastreceiver for getting location
    Intent intentBroadcastTracking = new Intent(BROADCAST_TRACKING);
    PendingIntent pendingIntentTracking =
        PendingIntent.getBroadcast(this, 0, intentBroadcastTracking, 0);

    // First tracking alarm fires one interval from now, then repeats at that interval. RTC uses
    // wall-clock time and does not wake a sleeping device.
    long firstTime = Calendar.getInstance().getTimeInMillis();
    firstTime += intervalTimer;
    AlarmManager am1 = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

    // Clears any alarm already set for this PendingIntent, so a repeated start replaces the
    // schedule.
    am1.cancel(pendingIntentTracking);
    am1.setRepeating(AlarmManager.RTC, firstTime, intervalTimer, pendingIntentTracking);
    Log.d(LogD, "Start Tracking Task");

    // schedule the hourly emergency reminder
    Intent intentBroadcastReminder =
        new Intent(getString(R.string.broadcast_emergency_reminder));
    // Same request code as the tracking alarm, but a different action makes it a separate
    // PendingIntent.
    PendingIntent pendingIntentReminder =
        PendingIntent.getBroadcast(this, 0, intentBroadcastReminder, 0);

    // First reminder fires an hour from now and then repeats every hour.
    firstTime = Calendar.getInstance().getTimeInMillis();
    firstTime += REMINDER_DURATION;
    AlarmManager am2 = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

    am2.cancel(pendingIntentReminder);
    am2.setRepeating(AlarmManager.RTC, firstTime, REMINDER_DURATION, pendingIntentReminder);
  }

  private void stopForegroundGPS() {
    stopForeground(true);
  }

  // read tutorial state and optionally send the panic request
  private void emergeAction(boolean isSendRequestPanic) {
    Log.e(getClass().getSimpleName(), "executeEmergeAction");

    pref.loadIntegerPreference("emergeState");
    isFinishTutorial = pref.loadBooleanPreference("tutorial");

    // Before the tutorial is finished, records are flagged as test.
    test = !isFinishTutorial;
    logStatus = isEmergeTrigger ? Logger.LOG_STATUS_EMERGE_SEND : Logger.LOG_STATUS_HANDLE_SEND;

    if (isSendRequestPanic) {
      // Volley calls getParams when it builds the request body, so the location and
      // isEmergeTrigger it reads are their values at send time, not at queue time.
      StringRequestBase jReq = new StringRequestBase(getApplicationContext(), this, this) {
        @Override
        protected Map<String, String> getParams() throws AuthFailureError {
          Map<String, String> map = new HashMap<String, String>();
          map.put("app", "emerge");
          map.put("longitude", String.valueOf(location.getLongitude()));
          map.put("latitude", String.valueOf(location.getLatitude()));
          map.put("token", pref.loadStringPreference("token"));
          map.put("accuracy", String.valueOf(location.getAccuracy()));
          map.put("provider", location.getProvider());
          map.put("battery", String.valueOf(BatteryUtility.getBatteryLevel(getApplicationContext())));
          map.put("version", getString(R.string.version_asynctask));
          map.put("session_id", String.valueOf(panicSession));

          // modeValue 1 sends mode "test"; any other value sends "production".
          if (pref.loadIntegerPreference("modeValue") == 1) {
            map.put("mode", "test");
          } else {
            map.put("mode", "production");
          }

          if (isEmergeTrigger) {
            map.put("req", "send");
          } else {
            map.put("req", "handled");
          }

          return map;
        }
      };
      // The reply arrives in onResponse or onErrorResponse on this service.
      AppController.getInstance(getApplicationContext()).addToRequestQueue(jReq, getClass().getSimpleName());
    }
  }

  @Override
  public void onResponse(String response) {
    try {
      // A reply without "message" throws JSONException and takes the failure path.
      JSONObject jObj = new JSONObject(response);
      String pesan = jObj.getString("message");

      // get admin, save to database
      DatabaseHelperAdmin dbAdmin = new DatabaseHelperAdmin(getApplicationContext());
      // The admin table is cleared for every reply that has a message. For a "Handled" reply it is
      // not refilled and stays empty.
      if (dbAdmin.getRowCount() > 0) {
        dbAdmin.deleteTable();
      }

      if (!(pesan.contains("Handled"))) {
        if (!jObj.isNull("adminAccounts") && !jObj.getString("adminAccounts").equals("")) {
          // adminAccounts is read as a string and parsed again, so it accepts a JSON array or a
          // string holding one; an empty or null value leaves the table empty.
          JSONArray jArrAdmin = new JSONArray(jObj.getString("adminAccounts"));

          for (int i = 0; i < jArrAdmin.length(); i++) {
            JSONObject objAdmin = jArrAdmin.getJSONObject(i);
            String strName = objAdmin.getString("name");
            String strEmail = objAdmin.getString("email");
            String strPhone = objAdmin.getString("phone");
            dbAdmin.insertAdminAccount(new AdminAccount(strName, strEmail, strPhone));
          }
        }
      }

      sendEmergencyMessage(true, null);
    } catch (JSONException e) {
      e.printStackTrace();
      // A parse error partway through the admin list leaves only the accounts inserted so far and
      // reports the result as failed.
      sendEmergencyMessage(false, null);
    }
  }

  @Override
  public void onErrorResponse(VolleyError error) {
    sendEmergencyMessage(false, null);
  }

  private void sendEmergencyMessage(boolean isSuccessResponse, String[] offlineNumber) {
    // Cleared on every outcome.
    pref.saveBooleanPreference("emergeBusy", false);
    c = Calendar.getInstance();
    Intent broadcastResult = new Intent(BROADCAST_GPS_READER);

    if (isSuccessResponse) {
      broadcastResult.putExtra(GPS_LOCATION_IS_SENT, true);

      // send sms
      if (offlineNumber != null && offlineNumber.length > 1) {
        if (isFirstTime || !isEmergeTrigger) {
          SmsManager sms = SmsManager.getDefault();
          String pesan = SMSFunction.getSmsMessage(getApplicationContext(), location, isEmergeTrigger);

          for (String anOfflineNumber : offlineNumber) {
            sms.sendTextMessage(anOfflineNumber, null, pesan, null, null);
          }
        }
      }
    } else {
      broadcastResult.putExtra(GPS_LOCATION_IS_SENT, false);

      // While an emergency is active, only the first failed result sends SMS and stores a delayed
      // copy; results after the emergency ends always do.
      if (isFirstTime || !isEmergeTrigger) {
        // sending sms to emergence number when Volley request has been
        // error
        SMSFunction.sendSms(getApplicationContext(), location, false, isEmergeTrigger);

        // saving Location to Delay Panic
        if (isFinishTutorial) {
          // Queued in the delay table only after the tutorial is finished, and the network change
          // receiver is enabled alongside it.
          dbDelayPanic.insertLogger(new Logger(pref.loadStringPreference("nameValue"),
              pref.loadStringPreference("emailValue"), pref.loadStringPreference("phoneValue"),
              logStatus, location.getLatitude(), location.getLongitude(), null, c.getTimeInMillis(), panicSession, 2, test,
              location.getAccuracy(), location.getProvider(), 1, true));

          BroadcastProviderFunction.setEnabledReceiver(getApplicationContext(),
              NetworkChangeBroadcastReceiver.class, true);
        }
      }
    }

    continueEmergencyProcess(broadcastResult);
  }

  private void continueEmergencyProcess(Intent broadcastResult) {
    // saving to emerge history
    if (isFinishTutorial) {
      dbPanicHistory
          .insertLogger(new Logger(pref.loadStringPreference("nameValue"),
              pref.loadStringPreference("emailValue"), "0",
              logStatus, location.getLatitude(), location.getLongitude(), null,
              c.getTimeInMillis(), panicSession, 1, test, location.getAccuracy(),
              location.getProvider(), 1, true));
    }

    // send / activate autoAnswerReceiver
    if (isFirstTime && isEmergeTrigger) {
      BroadcastProviderFunction.setEnabledReceiver(getApplicationContext(),
          AutoAnswerReceiver.class, true);
    } else if (!isEmergeTrigger) {
      BroadcastProviderFunction.setEnabledReceiver(getApplicationContext(),
          AutoAnswerReceiver.class, false);
    }

    sendBroadcast(broadcastResult);

    // Example: start, then the first result sends SMS and clears isFirstTime; the minute-by-minute
    // tracking results send none; after stop, the "handled" result sends again.
    if (isFirstTime || !isEmergeTrigger) {
      // sending sms to emergence number
      SMSFunction.sendSms(getApplicationContext(), location, true, isEmergeTrigger);
    }

    // save current emerge state
    if (isEmergeTrigger) {
      // Stored state decides in executeCommand whether a start opens a new session.
      pref.saveIntegerPreference("emergeState", 1);
    } else {
      pref.saveIntegerPreference("emergeState", 0);
    }

    if (mPbDevice != null && mPbDevice.isConnected()) {
      mPbDevice.sendUserStatus(pref.loadIntegerPreference("emergeState"));
    }

    // updating Widget identity
    WidgetUpdater.sendUpdateWidget(getApplicationContext());

    // for update UI
    Intent changeStatus = new Intent(BROADCAST_CHANGE_STATUS);
    sendBroadcast(changeStatus);

    // stop GPS and this service once the emergency has ended
    if (intervalTimer == 0 && !isEmergeTrigger) {
      Intent intentGPSService = new Intent(getApplicationContext(), GPSService.class);
      intentGPSService.putExtra("GPSCommand", GPSService.CMD_STOP_READ_GPS);
      startService(intentGPSService);

      // Stops GPS reading, drops foreground status with its notification, and ends this service,
      // which triggers onDestroy.
      stopForegroundGPS();
      stopSelf();
    } else {
      isFirstTime = false;
    }
  }

  private final BroadcastReceiver locationBroadcastReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      Log.d(LogD, "locationBroadcast");

      // save Location
      location = new Location(intent.getStringExtra("extraProvider"));
      location.setLatitude(intent.getDoubleExtra("extraLatitude", 0));
      location.setLongitude(intent.getDoubleExtra("extraLongitude", 0));
      location.setAccuracy(intent.getFloatExtra("extraAccuracy", 0));
      location.setTime(intent.getLongExtra("extraTime", 0));

      // broadcast the location result
      Intent intentBroadcastGPS = new Intent(BROADCAST_GPS_READER);
      double[] locationResult =
          {location.getLatitude(), location.getLongitude()};
      // Limited to this app's package, unlike the status and result broadcasts.
      intentBroadcastGPS.setPackage(getPackageName());
      intentBroadcastGPS.putExtra(GPS_LOCATION_RESULT, locationResult);
      sendBroadcast(intentBroadcastGPS);

      // Every fix received posts to the server, so each tracking alarm leads to one request.
      emergeAction(true);
    }
  };
  /**
   * Fired by the repeating tracking alarm. It asks GPSService for a fresh panic reading, whose
   * result returns through locationBroadcastReceiver.
   */
  private final BroadcastReceiver trackingBroadcast = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      Intent intentGPSService = new Intent(getApplicationContext(), GPSService.class);
      intentGPSService.putExtra("GPSCommand", GPSService.CMD_START_READ_GPS_PANIC);
      startService(intentGPSService);

      FileRecorder.startReadLocation();
    }
  };

  private ServiceConnection mServiceConnection = new ServiceConnection() {

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
      // The device service's binder is cast to its own type to reach isConnected and
      // sendUserStatus.
      mPbDevice = (PBDeviceService.PBBinder) service;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
      mPbDevice = null;
    }
  };
}
