/*
 * Exercises the panic flow against the backend server and Robolectric shadows. It covers the home
 * button's triple tap, the reports and SMS sent, the tracking and reminder alarms, stopping, and
 * the delayed-report queue when the backend is unreachable. It also covers auto answer of known
 * callers, resuming after boot, and the one-shot location send after a phone change. Started
 * services do not run by themselves here, so runServices pulls each started intent and keeps
 * EmergencyService and GPSService instances in the services map across calls; await and running
 * call it, so polling also drives the services. fix feeds fixes through the shadow location
 * manager, and reported reads the backend's session points by reflection.
 */
package com.dalratro.x_igent_app;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.telecom.TelecomManager;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.dalratro.x_igent_app.activity.MainActivity;
import com.dalratro.x_igent_app.activity.SplashscreenActivity;
import com.dalratro.x_igent_app.background.AutoAnswerIntentService;
import com.dalratro.x_igent_app.background.EmergencyService;
import com.dalratro.x_igent_app.background.GPSService;
import com.dalratro.x_igent_app.background.MediaButtonService;
import com.dalratro.x_igent_app.background.StringRequestBase;
import com.dalratro.x_igent_app.background.broadcast_receiver.NetworkChangeBroadcastReceiver;
import com.dalratro.x_igent_app.data_class.Logger;
import com.dalratro.x_igent_app.data_class.Whitelist;
import com.dalratro.x_igent_app.fragment.activity_fragment.FragmentWhitelist;
import com.dalratro.x_igent_app.fragment.settings_fragment.FragmentChangePhone;
import com.dalratro.x_igent_app.helper.DatabaseHelperAdmin;
import com.dalratro.x_igent_app.helper.DatabaseHelperDelayPanic;
import com.dalratro.x_igent_app.helper.DatabaseHelperPanicHistory;
import com.dalratro.x_igent_app.helper.DatabaseHelperWhitelist;
import com.dalratro.x_igent_app.util.BroadcastUtil;
import com.dalratro.x_igent_app.util.NotificationFunction;
import com.dalratro.x_igent_app.util.SMSFunction;
import com.dalratro.x_igent_app.widget.XWidgetProvider;
import com.android.volley.RetryPolicy;
import com.android.volley.TimeoutError;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowTelecomManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import standin.server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The in-app panic, auto answer, the delayed report, boot / provider / reminder, and the location update. */
public class PanicTest extends AppTestBase {
    /**
     * The whitelisted contact's number and the number the first test expects as the stored admin
     * account after a panic.
     */
    private static final String BUDI = "081200000003", POLICE = "081200000100";
    /**
     * Keyed by class name, so each service class has at most one live instance; an entry stays
     * until that service stops itself.
     */
    private final Map<String, Service> services = new HashMap<>();
    /** The services the app started that runServices leaves alone, as "class extras". */
    private final List<String> otherStarts = new ArrayList<>();

    /**
     * Runs the panic's services as Android would: created once, then each start command; one that stopped itself is
     * destroyed.
     */
    @SuppressWarnings("unchecked")
    private void runServices() throws Exception {
        Intent intent;
        // getNextStartedService hands each queued intent out once, so the loop drains the queue,
        // including starts made by onStartCommand calls inside the loop.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            // Any other service, such as MediaButtonService, is only recorded, so tests can assert
            // it was started with the right extras.
            if (!name.equals(EmergencyService.class.getName()) && !name.equals(GPSService.class.getName())) {
                otherStarts.add(name + " " + intent.getExtras());
                continue;
            }
            if (!services.containsKey(name))
                services.put(name, Robolectric.buildService((Class<Service>) Class.forName(name), intent).create().get());
            services.get(name).onStartCommand(intent, 0, 1);
        }
        // An explicit iterator lets entries be removed while walking the map without a
        // ConcurrentModificationException.
        for (Iterator<Service> it = services.values().iterator(); it.hasNext(); ) {
            Service service = it.next();
            // onDestroy is called by hand for a service that called stopSelf. Removing the entry
            // makes running report false and lets a later start build a fresh instance.
            if (shadowOf(service).isStoppedBySelf()) {
                service.onDestroy();
                it.remove();
            }
        }
    }

    /** Ends GPSService's read timer when a test leaves it running. */
    @After
    public void stopGps() {
        // Runs only when a test left GPSService in the map; the command is sent directly to that
        // instance, not through the start queue.
        if (services.containsKey(GPSService.class.getName()))
            services.get(GPSService.class.getName()).onStartCommand(new Intent().putExtra("GPSCommand", 10), 0, 1);
    }

    /** waitFor, running the services started meanwhile each round. */
    private void await(Callable<Boolean> condition) throws Exception {
        // Each poll first delivers pending service starts; a plain waitFor would never run
        // services started while waiting.
        waitFor(() -> {
            runServices();
            return condition.call();
        });
    }

    private boolean running(Class<?> service) throws Exception {
        // runServices runs first, so starts and self-stops since the last call show in the map
        // before the check.
        runServices();
        return services.containsKey(service.getName());
    }

    /** Two fixes 2 s apart at the point, through the location manager; GPSService sends the second, more precise one. */
    private void fix(double latitude, double longitude) throws Exception {
        runServices();
        // Idling the main looper runs queued main-thread work before the two fixes are simulated.
        shadowOf(Looper.getMainLooper()).idle();
        long time = System.currentTimeMillis();
        // The first fix is 30 m accurate and the second is 10 m two seconds later. The last test
        // shows 30 m is too coarse for the callback, so the second fix is the one expected to be
        // reported.
        shadowOf(locationManager()).simulateLocation(location(latitude, longitude, 30, time));
        shadowOf(locationManager()).simulateLocation(location(latitude, longitude, 10, time + 2000));
    }

    private static Location location(double latitude, double longitude, float accuracy, long time) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(accuracy);
        location.setTime(time);
        // The elapsed time uses the same milliseconds in nanoseconds, e.g. 2000 ms becomes
        // 2,000,000,000 ns, so both clocks of a fix agree.
        location.setElapsedRealtimeNanos(time * 1000000);
        return location;
    }

    private LocationManager locationManager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** Logged in as sari (tutorial done, phone set) with both location providers on; whitelist budi with the status given. */
    private void ready(int budiStatus) throws Exception {
        loginAs("sari@example.com", "sari123");
        // A negative status skips the insert and leaves the user with no contact; tests pass -1
        // for that case.
        if (budiStatus >= 0)
            new DatabaseHelperWhitelist(context).insertWhitelist(new Whitelist("Budi", BUDI, budiStatus));
        // Both providers are on because, as the home-button test shows, a disabled network
        // provider sends the user to location settings instead of starting a panic.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    private static MainActivity home(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static void tap(MainActivity home, int times) {
        // The taps run back to back with no delay, so all of them fall inside the two-second
        // window the triple-tap test relies on.
        for (int i = 0; i < times; i++) home.findViewById(R.id.ib_emerge).performClick();
    }

    /** Three taps on the home button and a fix; returns once the panic is on. */
    private void startPanic(MainActivity home) throws Exception {
        tap(home, 3);
        fix(-6.2, 106.8);
        // The panic counts as on only once GPSService is running and the saved emergeState is 1;
        // running also drains pending starts on each poll.
        waitFor(() -> running(GPSService.class) && pref.loadIntegerPreference("emergeState") == 1);
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the owner's own class, not its superclasses, so the named
        // field must be declared there.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** The reports the backend stand-in holds for the panic session the app saved ("send lat,lng ..."). */
    @SuppressWarnings("unchecked")
    private List<String> reported() throws Exception {
        // Sessions are keyed by the saved email, a slash and the saved session number; with
        // session 1234 the key ends in "/1234".
        Object session = ((Map<String, ?>) field(backend, "sessions"))
                .get(pref.loadStringPreference("emailValue") + "/" + pref.loadLongPreference("session"));
        // A session not yet on the backend gives an empty list rather than null, and the points
        // are copied into a new list before returning.
        return session == null ? Collections.<String>emptyList() : new ArrayList<>((List<String>) field(session, "points"));
    }

    private static SmsManager sms() {
        return SmsManager.getDefault();
    }

    private NotificationManager notifications() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private AlarmManager alarmManager() {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    private ShadowAlarmManager.ScheduledAlarm alarm(long interval) {
        // Returns the first scheduled alarm whose repeat interval matches, e.g. 60000 for the
        // tracking alarm or 3600000 for the hourly reminder, or null when none matches.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager()).getScheduledAlarms())
            if (alarm.interval == interval) return alarm;
        return null;
    }

    private int enabled(Class<?> receiver) {
        // Returns one of the PackageManager COMPONENT_ENABLED_STATE values; the delayed-report
        // test uses it to see the network receiver switched on and off.
        return context.getPackageManager().getComponentEnabledSetting(new ComponentName(context, receiver));
    }

    @Test
    public void panicFromHomeButtonReportsTracksAndStops() throws Exception {
        // A non-registered contact is texted even though the report succeeds; the delayed-report
        // test shows that a registered one is texted only on failure.
        ready(Whitelist.USER_NON_REGISTERED);
        MainActivity home = home(null);
        startPanic(home);
        assertTrue(reported().get(0).startsWith("send -6.2,106.8"));
        // the fix goes to the app's own receivers only
        int located = 0;
        // Every broadcast carrying a location, by action or by extra, must name the app's package,
        // and at least one such broadcast must exist.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
            if (BroadcastUtil.BROADCAST_LOCATION.equals(sent.getAction()) || sent.hasExtra("gpsLocationResult")) {
                assertEquals(context.getPackageName(), sent.getPackage());
                located++;
            }
        assertTrue(located > 0);
        assertEquals(POLICE, new DatabaseHelperAdmin(context).getAllAdminAccount().get(0).getPhoneNumber());
        assertEquals(BUDI, shadowOf(sms()).getLastSentTextMessageParams().getDestinationAddress());
        String text = shadowOf(sms()).getLastSentTextMessageParams().getText();
        assertTrue(text, text.startsWith("Sari Lestari is in danger") && text.contains("maps.google.com/?q=-6.2,106.8"));
        List<Logger> history = new DatabaseHelperPanicHistory(context).getAllLogger();
        assertEquals(1, history.size());
        assertEquals(pref.loadLongPreference("session"), history.get(0).getSession());
        // Two alarms run during the panic: the 60 s tracking alarm fired below and the hourly
        // reminder.
        assertEquals(2, shadowOf(alarmManager()).getScheduledAlarms().size());
        assertTrue(alarm(3600000) != null);
        // EmergencyService must have gone to the foreground with notification id -2.
        assertEquals(-2, shadowOf(services.get(EmergencyService.class.getName())).getLastForegroundNotificationId());

        // the 60 s tracking alarm reports the held position again, without another SMS
        shadowOf(sms()).clearLastSentTextMessageParams();
        shadowOf(alarmManager()).fireAlarm(alarm(60000));
        await(() -> reported().size() == 2 && new DatabaseHelperPanicHistory(context).getAllLogger().size() == 2);
        assertEquals(null, shadowOf(sms()).getLastSentTextMessageParams());
        // each row carries the time of its own report
        List<Logger> rows = new DatabaseHelperPanicHistory(context).getAllLogger();
        assertTrue(rows.get(0).getDateTime() != rows.get(1).getDateTime());

        // Three more taps while the panic is on stop it; the stop is reported as a third point
        // starting with "handled".
        tap(home, 3);
        waitFor(() -> !running(EmergencyService.class) && !running(GPSService.class));
        assertEquals(0, pref.loadIntegerPreference("emergeState"));
        assertTrue(reported().toString(), reported().size() == 3 && reported().get(2).startsWith("handled"));
        assertTrue(shadowOf(sms()).getLastSentTextMessageParams().getText().contains("emergency handled"));
        // Stopping cancels both alarms and removes every notification.
        assertEquals(0, shadowOf(alarmManager()).getScheduledAlarms().size());
        assertEquals(0, shadowOf(notifications()).size());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void backendDownStillTextsAndReturningNetworkSendsDelayedReport() throws Exception {
        ready(Whitelist.USER_REGISTERED);
        // The backend is stopped before the panic, so every report in this test fails until the
        // server is started again.
        backend.stop();
        MainActivity home = home(null);
        tap(home, 3);
        fix(-7.8012, 110.3647);
        waitFor(() -> running(GPSService.class) && pref.loadIntegerPreference("emergeState") == 1);
        // a registered contact is texted only when the report fails
        assertEquals(BUDI, shadowOf(sms()).getLastSentTextMessageParams().getDestinationAddress());
        List<Logger> delayed = new DatabaseHelperDelayPanic(context).getAllLogger();
        assertEquals(1, delayed.size());
        assertEquals(pref.loadLongPreference("session"), delayed.get(0).getSession());
        assertEquals(1, new DatabaseHelperPanicHistory(context).getAllLogger().size());
        // After a failed report the network receiver is enabled, so a returning connection can
        // send the queued rows.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, enabled(NetworkChangeBroadcastReceiver.class));
        // stopped while still down: the delayed row is the "handled" report
        tap(home, 3);
        // Stopping while the backend is still down adds a second delayed row.
        waitFor(() -> !running(EmergencyService.class) && new DatabaseHelperDelayPanic(context).getRowCount() == 2);

        // The delayed report: the backend is reachable again, still knowing the login
        Map<Object, Object> tokens = (Map<Object, Object>) field(backend, "tokens");
        backend = BackendServer.start(BackendServer.PORT);
        ((Map<Object, Object>) field(backend, "tokens")).putAll(tokens);
        // The connectivity broadcast reaches the enabled NetworkChangeBroadcastReceiver, which is
        // expected to send and delete every queued row.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> new DatabaseHelperDelayPanic(context).getRowCount() == 0);
        // The delayed row keeps the fix as it was taken, to the last digit.
        assertTrue(reported().toString(), reported().get(0).startsWith("handled -7.8012,110.3647"));
        // Once the queue is empty, the receiver is disabled again.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, enabled(NetworkChangeBroadcastReceiver.class));
    }

    /** Counts the calls answered, since Robolectric's telecom service does nothing on acceptRingingCall. */
    @Implements(TelecomManager.class)
    public static class AnsweringTelecomManager extends ShadowTelecomManager {
        /**
         * Static so the test can reset and read it without reaching the shadow instance; the test
         * sets it to 0 before use.
         */
        static int answered;

        @Implementation
        @Override
        protected void acceptRingingCall() {
            answered++;
        }
    }

    /** The service a PHONE_STATE broadcast started, or null. */
    private String ring(String state, String number) {
        // Sends the phone-state broadcast the way telephony would, with the call state and the
        // caller's number.
        context.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        // Idling delivers the broadcast to its receivers before the started-service queue is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Only the next start is taken; any further starts from the same broadcast stay queued.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        return started == null ? null : started.getComponent().getClassName();
    }

    @Test
    @Config(shadows = AnsweringTelecomManager.class)
    public void autoAnswerPicksUpWhitelistAndAdminCallsDuringPanic() throws Exception {
        ready(Whitelist.USER_NON_REGISTERED);
        MainActivity home = home(null);
        runServices();
        String ringing = TelephonyManager.EXTRA_STATE_RINGING, answer = AutoAnswerIntentService.class.getName();
        // Before the panic, even a whitelisted caller starts nothing.
        assertEquals(null, ring(ringing, BUDI));
        startPanic(home);
        // The contact's number in international form, with spaces and dashes, must still count as
        // the contact.
        assertEquals(answer, ring(ringing, "+62 812-0000-0003"));
        assertEquals(answer, ring(ringing, POLICE));
        // An unknown number starts nothing, and neither does a known number in a non-ringing
        // state.
        assertEquals(null, ring(ringing, "081299999999"));
        assertEquals(null, ring(TelephonyManager.EXTRA_STATE_IDLE, BUDI));

        // The answer permission is granted before the service runs; the shadow counter then shows
        // that acceptRingingCall was called exactly once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ANSWER_PHONE_CALLS);
        AnsweringTelecomManager.answered = 0;
        Robolectric.buildService(AutoAnswerIntentService.class, new Intent(context, AutoAnswerIntentService.class))
                .create().startCommand(0, 1);
        waitFor(() -> AnsweringTelecomManager.answered == 1);
    }

    @Test
    public void bootResumesPanicProviderChangeWarnsAndReminderNotifies() throws Exception {
        ready(Whitelist.USER_NON_REGISTERED);
        // A home widget is placed so that the provider warning can later be read from its view.
        int widget = shadowOf(AppWidgetManager.getInstance(context)).createWidget(XWidgetProvider.class, R.layout.widget_home_emerge);
        // the phone went off during the panic of session 1234, with the shortcut key on
        pref.saveIntegerPreference("emergeState", 1);
        pref.saveLongPreference("session", 1234);
        pref.saveBooleanPreference("shortcutKey", true);
        // Draining and then clearing the starts so far leaves otherStarts holding only what the
        // boot broadcast causes.
        runServices();
        otherStarts.clear();
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // Boot turns the shortcut key preference off and posts notification -12.
        assertFalse(pref.loadBooleanPreference("shortcutKey"));
        assertTrue(shadowOf(notifications()).getNotification(-12) != null);
        // A fix after boot must be reported under the resumed session 1234.
        fix(-6.3, 106.9);
        waitFor(() -> reported().size() == 1);
        assertTrue(reported().get(0).startsWith("send -6.3,106.9"));
        // The boot path also stops MediaButtonService, which is checked through the extras
        // runServices recorded.
        assertTrue(otherStarts.toString(), otherStarts.toString().contains(MediaButtonService.class.getName() + " Bundle[{extraFunction=stopService}]"));

        // Firing the hourly alarm must post the status reminder, whose tap opens
        // SplashscreenActivity.
        shadowOf(alarmManager()).fireAlarm(alarm(3600000));
        shadowOf(Looper.getMainLooper()).idle();
        Notification reminder = shadowOf(notifications()).getNotification(EmergencyService.NOTIFICATION_ID_STATUS_REMINDER);
        assertEquals(context.getString(R.string.you_still_in_emergency_condition), shadowOf(reminder).getContentTitle());
        assertEquals(SplashscreenActivity.class.getName(),
                shadowOf(reminder.contentIntent).getSavedIntent().getComponent().getClassName());

        // Turning one provider off during the panic posts a warning notification and shows the
        // all-providers message on the widget.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(notifications()).getNotification(NotificationFunction.NOTIFICATION_WARNING) != null);
        TextView info = shadowOf(AppWidgetManager.getInstance(context)).getViewFor(widget).findViewById(R.id.tv_widget_3);
        assertEquals(context.getString(R.string.please_use_all_location_provider), info.getText().toString());
    }

    @Test
    public void settingsChangeSendsLocationOnceAndStops() throws Exception {
        // No contact is set up; the phone change still runs a single location send.
        ready(-1);
        MainActivity activity = home(new Intent(context, MainActivity.class)
                .putExtra(MainActivity.EXTRA_FRAGMENT_SELECTED, FragmentChangePhone.class.getSimpleName()));
        ((TextView) activity.findViewById(R.id.et_new_phone)).setText("081299999999");
        // Confirming the new number starts GPSService, which after one fix is expected to stop
        // itself.
        activity.findViewById(R.id.bt_ok).performClick();
        waitFor(() -> running(GPSService.class));
        fix(-6.25, 106.85);
        waitFor(() -> !running(GPSService.class));
        Object sari = null;
        // The backend's accounts are read by reflection and matched by email; the stored
        // coordinates must then equal the fix within 1e-9.
        for (Object account : (List<?>) field(backend, "accounts"))
            if ("sari@example.com".equals(field(account, "email"))) sari = account;
        assertEquals(-6.25, (double) field(sari, "latitude"), 1e-9);
        assertEquals(106.85, (double) field(sari, "longitude"), 1e-9);
    }

    /** The emergencyCommand of the EmergencyService start among the services started, or 0. */
    private static int panicCommand() {
        // Drains the whole started-service queue and keeps the command of the last
        // EmergencyService start, so 0 means none was started.
        int command = 0;
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null)
            if (intent.getComponent().getClassName().equals(EmergencyService.class.getName()))
                command = intent.getIntExtra(EmergencyService.EMERGENCY_COMMAND, 0);
        return command;
    }

    @Test
    public void threeTapsWithinTwoSecondsStartPanic() throws Exception {
        ready(Whitelist.USER_NON_REGISTERED);
        MainActivity home = home(null);
        tap(home, 2);
        assertEquals("Press 1 more time(s)", ShadowToast.getTextOfLatestToast());
        // Waiting 2.1 s lets the two-second window lapse, so the next tap counts from one again.
        Thread.sleep(2100);
        tap(home, 1);
        assertEquals("Press 2 more time(s)", ShadowToast.getTextOfLatestToast());
        assertEquals(0, panicCommand());
        // The tap after the pause plus these two make three inside the window, which starts the
        // panic.
        tap(home, 2);
        assertEquals(EmergencyService.CMD_START_EMERGE, panicCommand());
        assertTrue(pref.loadBooleanPreference("emergeBusy"));
        // A further triple tap while emergeBusy is set queues no EmergencyService start.
        tap(home, 3);
        assertEquals(0, panicCommand());
    }

    @Test
    public void homeButtonSendsToPhoneWhitelistOrLocationSettingsFirst() throws Exception {
        ready(-1);
        // With an empty phone number, the first tap opens FragmentChangePhone instead of counting
        // toward a panic.
        pref.saveStringPreference("phoneValue", "");
        MainActivity home = home(null);
        tap(home, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.fr_content) instanceof FragmentChangePhone);

        // With a phone set but no contact, the tap opens FragmentWhitelist.
        pref.saveStringPreference("phoneValue", "081200000002");
        home = home(null);
        tap(home, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.fr_content) instanceof FragmentWhitelist);

        new DatabaseHelperWhitelist(context).insertWhitelist(new Whitelist("Budi", BUDI, Whitelist.USER_NON_REGISTERED));
        // With a contact but the network provider off, three taps open the location source
        // settings and start no panic.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        home = home(null);
        tap(home, 3);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
        assertEquals(0, panicCommand());
    }

    @Test
    public void smsTextFitsIn160AndIsMarkedTestBeforeTutorialEnds() throws Exception {
        Location here = location(-6.2, 106.8, 10, 0);
        StringBuilder name = new StringBuilder();
        // A 200-character name forces the message to be cut to exactly 160 characters, while the
        // test marker and the location link must survive.
        for (int i = 0; i < 200; i++) name.append('n');
        pref.saveStringPreference("nameValue", name.toString());
        String text = SMSFunction.getSmsMessage(context, here, true);
        assertEquals(160, text.length());
        assertTrue(text, text.startsWith("[TEST]nnn") && text.contains("maps.google.com/?q=-6.2,106.8"));

        // Once the tutorial is marked done the test marker goes away; passing false gives the
        // handled text.
        pref.saveBooleanPreference("tutorial", true);
        pref.saveStringPreference("nameValue", "Sari");
        assertTrue(SMSFunction.getSmsMessage(context, here, false).startsWith("Sari is safe, emergency handled."));
        // A fix at 0,0 is treated as an unknown position.
        assertTrue(SMSFunction.getSmsMessage(context, location(0, 0, 10, 0), true).contains("Position unknown."));
    }

    @Test
    public void requestGivesUpAfterTwoRetriesSoTheErrorPathRuns() throws Exception {
        // Two timeouts are absorbed by the policy and the third must be rethrown, which caps a
        // request at two retries.
        RetryPolicy policy = new StringRequestBase(context, null, null).getRetryPolicy();
        policy.retry(new TimeoutError());
        policy.retry(new TimeoutError());
        try {
            policy.retry(new TimeoutError());
            fail("a timed-out request would be retried for ever");
        } catch (TimeoutError expected) {
        }
    }

    @Test
    public void replyThatIsNotJsonCountsAsFailedReport() throws Exception {
        ready(Whitelist.USER_REGISTERED);
        backend.stop();
        // A plain HTTP server takes the backend's port and answers every path with status 200 and
        // an HTML body, so the reply succeeds but is not JSON.
        HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", BackendServer.PORT), 0);
        proxy.createContext("/", exchange -> {
            byte[] body = "<html>Service Unavailable</html>".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        proxy.start();
        try {
            tap(home(null), 3);
            fix(-6.2, 106.8);
            waitFor(() -> running(GPSService.class) && pref.loadIntegerPreference("emergeState") == 1);
        } finally {
            // Stopped in finally so the port is freed even when the wait fails.
            proxy.stop(0);
        }
        // The non-JSON reply is treated as a failure: the registered contact is texted, emergeBusy
        // is cleared and one delayed row is queued.
        assertEquals(BUDI, shadowOf(sms()).getLastSentTextMessageParams().getDestinationAddress());
        assertFalse(pref.loadBooleanPreference("emergeBusy"));
        assertEquals(1, new DatabaseHelperDelayPanic(context).getRowCount());
    }

    @Test
    public void firstFixSentFromTheReadTimerDoesNotCrash() throws Exception {
        final List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions thrown on other threads are collected here instead of being lost, and the
        // previous handler is restored in finally.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            ready(Whitelist.USER_NON_REGISTERED);
            // a held fix of 30 m: too coarse for the callback, good enough for the first timer tick
            shadowOf(locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER,
                    location(-6.2, 106.8, 30, System.currentTimeMillis()));
            tap(home(null), 3);
            // await drives the services while waiting for the first report and GPSService's isSent
            // flag.
            await(() -> reported().size() == 1 && (boolean) field(services.get(GPSService.class.getName()), "isSent"));
            assertEquals(Collections.emptyList(), crashes);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
