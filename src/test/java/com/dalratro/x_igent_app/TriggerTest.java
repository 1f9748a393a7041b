/*
 * Robolectric tests for the panic triggers outside the in-app button: the home and lock-screen
 * widget via WidgetIntentReceiver, the headset media button via MediaButtonService, and a BLE
 * badge via PBDeviceService. Each test arranges shared app state through preferences (logged-in
 * email, tutorial, emergeState, emergeBusy, tap counters and timestamps), the whitelist database
 * and the shadow location providers. It then fires the trigger through Robolectric shadows: widget
 * view clicks, system broadcasts, or GATT callbacks. Most tests then check whether
 * EmergencyService was started with command 1, or what screen, toast or notification appeared
 * instead. The BLE helpers keep the current GATT connection and badge characteristics in instance
 * fields, so connect or acceptConnection must run before notify.
 */
package com.dalratro.x_igent_app;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalratro.x_igent_app.activity.LoginActivity;
import com.dalratro.x_igent_app.activity.MainActivity;
import com.dalratro.x_igent_app.activity.tutorial_general.TutorialGeneralActivity;
import com.dalratro.x_igent_app.background.EmergencyService;
import com.dalratro.x_igent_app.background.MediaButtonService;
import com.dalratro.x_igent_app.background.WidgetIntentReceiver;
import com.dalratro.x_igent_app.ble.service.PBDeviceService;
import com.dalratro.x_igent_app.fragment.activity_fragment.FragmentHome;
import com.dalratro.x_igent_app.data_class.Whitelist;
import com.dalratro.x_igent_app.helper.DatabaseHelperWhitelist;
import com.dalratro.x_igent_app.util.NotificationFunction;
import com.dalratro.x_igent_app.util.WidgetUpdater;
import com.dalratro.x_igent_app.widget.XWidgetProvider;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY;
import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_READ;
import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE;
import static com.dalratro.x_igent_app.ble.service.PBDeviceManager.LBS_UUID_BUTTON_CHAR;
import static com.dalratro.x_igent_app.ble.service.PBDeviceManager.LBS_UUID_DEVICE_DISCONNECT_CHAR;
import static com.dalratro.x_igent_app.ble.service.PBDeviceManager.LBS_UUID_SERVICE;
import static com.dalratro.x_igent_app.ble.service.PBDeviceManager.LBS_UUID_USER_STATUS_CHAR;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The other panic triggers: widget, shortcut key / headset, BLE badge. */
public class TriggerTest extends AppTestBase {
    /**
     * The badge's address serves both as the remote device and as the address the service is
     * started with and notifyConnection reports, so the two always match.
     */
    private static final String ADDRESS = "C0:FF:EE:00:00:01";
    /**
     * Collects every intent that reaches the receivers registered by listen, in arrival order;
     * tests index into it, so entry 0 is the first matching broadcast after the first listen call.
     */
    private final List<Intent> local = new ArrayList<>();
    private BluetoothDevice badge;
    /**
     * Set by acceptConnection to the newest GATT connection; it stays null until connect or
     * acceptConnection has run.
     */
    private BluetoothGatt gatt;
    /**
     * Handles to the badge's button and disconnect characteristics in the current connection,
     * replaced on every acceptConnection.
     */
    private BluetoothGattCharacteristic button, disconnect;

    @Before
    public void setUpTriggers() throws Exception {
        // Declares BLE support and turns the adapter on before each test, so scans and connections
        // are possible; one test switches the feature off again to reach the unsupported path.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The shadow of this device records every GATT connection the app opens to it, which
        // acceptConnection reads back.
        badge = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
    }

    /**
     * Shadow of the application, used to read intents queued by startService and startActivity and
     * to stub bindService.
     */
    private static ShadowApplication app() {
        return shadowOf(RuntimeEnvironment.getApplication());
    }

    private String str(int id, Object... args) {
        return context.getString(id, args);
    }

    /**
     * Runs everything queued on the main looper, so posted broadcasts, handler callbacks and
     * toasts have happened before the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Empties the started-service queue so the next getNextStartedService returns only what the
     * step under test starts.
     */
    private static void drainStartedServices() {
        while (app().getNextStartedService() != null) ;
    }

    /**
     * Consumes the next started service, so callers drain the queue first; emergencyCommand must
     * be 1, since an intent without that extra would read 0 and fail.
     */
    private void assertPanicStarted() {
        Intent panic = app().getNextStartedService();
        assertEquals(EmergencyService.class.getName(), panic.getComponent().getClassName());
        assertEquals(1, panic.getIntExtra("emergencyCommand", 0));
        assertTrue(pref.loadBooleanPreference("emergeBusy"));
    }

    /**
     * Switches GPS and network providers together; the app's "use all location providers" state is
     * reached with both off.
     */
    private void providers(boolean enabled) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, enabled);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, enabled);
    }

    /**
     * Adds exactly one whitelist entry; the tests later delete it by the same phone number to
     * empty the list again.
     */
    private void addWhitelist() {
        new DatabaseHelperWhitelist(context).insertWhitelist(new Whitelist("Budi Santoso", "081200000003", 1));
    }

    /**
     * Logged in, one whitelist entry and both providers on: the state in which every trigger is
     * expected to start a panic.
     */
    private void readyUser() throws Exception {
        loginAs("sari@example.com", "sari123");
        addWhitelist();
        providers(true);
    }

    /**
     * EXTRA_FRAGMENT_SELECTED chooses which fragment MainActivity shows; setup runs create, start
     * and resume.
     */
    private MainActivity open(String fragment) {
        Intent intent = new Intent(context, MainActivity.class).putExtra(MainActivity.EXTRA_FRAGMENT_SELECTED, fragment);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private NotificationManager notifications() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * The receiver is registered with LocalBroadcastManager, so only in-process local broadcasts
     * of that action reach it, and it is never unregistered.
     */
    private void listen(String action) {
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                local.add(intent);
            }
        }, new IntentFilter(action));
    }

    // ---- widget

    private ShadowAppWidgetManager widgets() {
        return shadowOf(AppWidgetManager.getInstance(context));
    }

    /** Clicks a view of the placed widget: its PendingIntent starts WidgetIntentReceiver. */
    private Intent click(int widgetId, int viewId) {
        // Draining first guarantees that the intent read after the click is the one fired by the
        // widget's PendingIntent.
        drainStartedServices();
        widgets().getViewFor(widgetId).findViewById(viewId).performClick();
        Intent intent = app().getNextStartedService();
        assertEquals(WidgetIntentReceiver.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Hands the intent to the IntentService as its worker thread would. */
    private void handle(Intent intent) throws Exception {
        // The service is only created, never started, so no worker thread dispatches the intent;
        // the protected onHandleIntent is called by reflection on the test thread, and idle then
        // runs whatever it posted to the main looper.
        WidgetIntentReceiver service = Robolectric.buildService(WidgetIntentReceiver.class, intent).create().get();
        Method onHandleIntent = WidgetIntentReceiver.class.getDeclaredMethod("onHandleIntent", Intent.class);
        onHandleIntent.setAccessible(true);
        onHandleIntent.invoke(service, intent);
        idle();
    }

    /**
     * Returns the activity the tap opened, or null when it only counted the tap or did nothing.
     */
    private Intent tap(String action) throws Exception {
        handle(new Intent(context, WidgetIntentReceiver.class).setAction(action));
        return app().getNextStartedActivity();
    }

    /**
     * Settings screens are opened by action without a component, so e.g. the location settings
     * intent yields Settings.ACTION_LOCATION_SOURCE_SETTINGS while app screens yield their class
     * name.
     */
    private static String target(Intent intent) {
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction();
    }

    /** The text of a visible widget view ("shown" for other views), null when hidden. */
    private String shown(int widgetId, int viewId) {
        // GONE and INVISIBLE both count as hidden; a ProgressBar or button that is visible returns
        // "shown".
        View view = widgets().getViewFor(widgetId).findViewById(viewId);
        return view.getVisibility() != View.VISIBLE ? null : view instanceof TextView ? ((TextView) view).getText().toString() : "shown";
    }

    /**
     * Only the third tap starts the panic: the first two only count, so no service is started
     * after them.
     */
    @Test
    public void threeTapsOnHomeWidgetStartPanic() throws Exception {
        readyUser();
        int id = widgets().createWidget(XWidgetProvider.class, R.layout.widget_home_emerge);
        assertEquals(str(R.string.tap_on_button_to_sos_1), shown(id, R.id.tv_widget_1));
        handle(click(id, R.id.bt_widget_home));
        handle(click(id, R.id.bt_widget_home));
        assertNull(app().getNextStartedService());
        handle(click(id, R.id.bt_widget_home));
        assertPanicStarted();
        // After the panic, the provider status row of the same widget still opens the system
        // location settings.
        handle(click(id, R.id.ll_status_provider));
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, app().getNextStartedActivity().getAction());
    }

    @Test
    public void widgetStatesFollowActivationWhitelistProvidersAndEmergency() throws Exception {
        // Two widgets of the same provider; the second is marked as a keyguard widget through its
        // options so it gets the lock-screen layout.
        int home = widgets().createWidget(XWidgetProvider.class, R.layout.widget_home_emerge);
        int lock = widgets().createWidget(XWidgetProvider.class, R.layout.widget_lock_emerge);
        Bundle options = new Bundle();
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_HOST_CATEGORY, AppWidgetProviderInfo.WIDGET_CATEGORY_KEYGUARD);
        AppWidgetManager.getInstance(context).updateAppWidgetOptions(lock, options);
        // Before any login both widgets show the not-activated text, and the lock widget hides its
        // button.
        assertEquals(str(R.string.xigent_not_activated), shown(home, R.id.tv_widget_1));
        assertEquals(str(R.string.xigent_not_activated), shown(lock, R.id.tv_widget_3));
        assertNull(shown(lock, R.id.bt_widget_home));

        // Whitelist comes before providers: with both missing only the whitelist is asked for.
        providers(false);
        // No sendUpdateWidget follows the login, so logging in is expected to refresh the widgets
        // by itself.
        loginAs("sari@example.com", "sari123");
        assertEquals(str(R.string.whitelist_is_null), shown(home, R.id.tv_widget_3));
        assertEquals(str(R.string.way_to_add_whitelist_1), shown(lock, R.id.tv_widget_1));

        addWhitelist();
        // Database and provider changes are followed by an explicit widget update so both widgets
        // redraw from the new state.
        WidgetUpdater.sendUpdateWidget(context);
        assertEquals(str(R.string.please_use_all_location_provider), shown(home, R.id.tv_widget_3));
        assertEquals(str(R.string.way_to_setting_gps_provider_1), shown(lock, R.id.tv_widget_1));

        providers(true);
        WidgetUpdater.sendUpdateWidget(context);
        // Fully ready: the home widget shows the SOS prompt, while the lock widget shows its
        // button and hides the text block.
        assertEquals(str(R.string.tap_on_button_to_sos_1), shown(home, R.id.tv_widget_1));
        assertEquals("shown", shown(lock, R.id.bt_widget_home));
        assertNull(shown(lock, R.id.ll_texts));

        // emergeBusy marks a panic that is still reading the location: a progress text and bar
        // appear and the home button is disabled against more taps.
        pref.saveBooleanPreference("emergeBusy", true);
        WidgetUpdater.sendUpdateWidget(context);
        assertEquals(str(R.string.read_location_process), shown(home, R.id.tv_widget_1));
        assertEquals("shown", shown(lock, R.id.pb_widget_home));
        assertFalse(widgets().getViewFor(home).findViewById(R.id.bt_widget_home).isEnabled());

        pref.saveBooleanPreference("emergeBusy", false);
        // With emergeState 1 and not busy, the emergency is running: the home widget offers the
        // safe tap and the lock widget hides its button.
        pref.saveIntegerPreference("emergeState", 1);
        WidgetUpdater.sendUpdateWidget(context);
        assertEquals(str(R.string.tap_on_button_to_safe_1_widget), shown(home, R.id.tv_widget_1));
        assertEquals(str(R.string.emerge_condition_working), shown(lock, R.id.tv_widget_3));
        assertNull(shown(lock, R.id.bt_widget_home));
    }

    @Test
    public void widgetTapsOpenWhatIsMissingAndCountOnlyWithinTwoSeconds() throws Exception {
        // The checks come in a fixed order: no email opens login, no tutorial opens the tutorial,
        // no whitelist opens the whitelist fragment, providers off open location settings, and
        // only then are taps counted.
        String button = XWidgetProvider.WIDGET_ACTION_BUTTON;
        assertEquals(LoginActivity.class.getName(), target(tap(button)));
        // Only the email is stored, without a full login, which is already enough to pass the
        // login check.
        pref.saveStringPreference("emailValue", "sari@example.com");
        assertEquals(TutorialGeneralActivity.class.getName(), target(tap(button)));
        pref.saveBooleanPreference("tutorial", true);
        Intent main = tap(button);
        assertEquals(MainActivity.class.getName(), target(main));
        assertEquals("FragmentWhitelist", main.getStringExtra(MainActivity.EXTRA_FRAGMENT_SELECTED));

        addWhitelist();
        providers(false);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, target(tap(button)));

        providers(true);
        // In the ready state the first tap opens nothing and toasts the remaining presses: one
        // counted tap leaves 2 of the 3.
        assertNull(tap(button));
        assertEquals(str(R.string.press) + " 2 " + str(R.string.more_again), ShadowToast.getTextOfLatestToast());
        // A second tap after the 2 s window starts a new count instead of going on.
        pref.saveLongPreference("widgetTimeStamp", System.currentTimeMillis() - 2500);
        tap(button);
        // With the stored timestamp 2500 ms old, the tap resets the count to 1 instead of raising
        // it to 2, so nothing starts.
        assertEquals(1, pref.loadIntegerPreference("widgetCount"));
        assertNull(app().getNextStartedService());

        // A running emergency is not counted: the tap opens the app to end it; while busy, nothing.
        pref.saveIntegerPreference("emergeState", 1);
        // A running emergency sends the tap to MainActivity without counting, and a busy one
        // returns null from tap.
        assertEquals(MainActivity.class.getName(), target(tap(button)));
        pref.saveBooleanPreference("emergeBusy", true);
        assertNull(tap(button));
    }

    // ---- shortcut key / headset

    private MainActivity openShortcutKey() throws Exception {
        final MainActivity activity = open("FragmentShortcutKey");
        // The screen fills itself once its button images are built off the main thread.
        waitFor(() -> text(activity, R.id.tv_home_info_row_3).length() + text(activity, R.id.tv_process_description).length() > 0);
        return activity;
    }

    /**
     * Clicks a button of the latest AlertDialog, then runs what the click posted.
     */
    private static void answer(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle();
    }

    /** A media button event as the system hands it to the registered receiver. */
    private void key(int action) {
        // KEYCODE_HEADSETHOOK is the headset's single button; the broadcast only reaches receivers
        // the app registered at runtime, so with no service running it is ignored.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, KeyEvent.KEYCODE_HEADSETHOOK)));
        idle();
    }

    /**
     * Sends a system broadcast and lets its receivers run before returning.
     */
    private void broadcast(Intent intent) {
        context.sendBroadcast(intent);
        idle();
    }

    /**
     * Plugging a headset raises two dialogs in turn; the first positive answer starts a service
     * that is drained away, and the second starts MediaButtonService with the shortcut-key
     * command.
     */
    @Test
    public void headsetPlugSetsUpShortcutKeyAndThreePressesStartPanic() throws Exception {
        readyUser();
        MainActivity activity = openShortcutKey();
        assertEquals(str(R.string.shortcut_key_process_before), text(activity, R.id.tv_process_description));
        broadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        answer(DialogInterface.BUTTON_POSITIVE);
        drainStartedServices();
        answer(DialogInterface.BUTTON_POSITIVE);
        Intent start = app().getNextStartedService();
        assertEquals(MediaButtonService.CMD_START_SERVICE_SHORTCUT_KEY, start.getStringExtra(MediaButtonService.EXTRA_COMMAND));
        // The controller creates the service and delivers the start intent with flags 0 and start
        // id 1, as the system would after startService.
        ServiceController<MediaButtonService> service = Robolectric.buildService(MediaButtonService.class, start).create().startCommand(0, 1);
        assertTrue(pref.loadBooleanPreference("shortcutKey"));
        assertEquals(str(R.string.shortcut_key_on),
                shadowOf(shadowOf(service.get()).getLastForegroundNotification()).getContentText());

        // Three key-downs in quick succession start the panic; a fourth only toasts that an
        // emergency is already running.
        for (int i = 0; i < 3; i++) key(KeyEvent.ACTION_DOWN);
        assertPanicStarted();
        key(KeyEvent.ACTION_DOWN);
        assertEquals(str(R.string.emergency_call_already_running), ShadowToast.getTextOfLatestToast());

        // Unplugging the trigger turns the shortcut key off.
        broadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        // The unplug broadcast is handled outside the service's start commands, yet the service
        // stops itself and rewrites its notification to the off text.
        assertFalse(pref.loadBooleanPreference("shortcutKey"));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertEquals(str(R.string.shortcut_key_off), shadowOf(shadowOf(notifications())
                .getNotification(MediaButtonService.NOTIFICATION_MEDIA_BUTTON)).getContentText());
    }

    /**
     * The screen checks the whitelist before the providers, and offers the shortcut setup row only
     * when both are in place.
     */
    @Test
    public void shortcutScreenAsksForWhitelistThenProvidersBeforeOfferingSetup() throws Exception {
        loginAs("sari@example.com", "sari123");
        providers(false);
        MainActivity activity = openShortcutKey();
        assertEquals(str(R.string.whitelist_is_null), text(activity, R.id.tv_home_info_row_3));
        assertEquals(View.GONE, activity.findViewById(R.id.ll_shortcut_key).getVisibility());

        addWhitelist();
        // The app's own provider-changed broadcast makes the screen re-check its readiness;
        // changing the shadow providers alone is not what the test relies on.
        broadcast(new Intent("com.ideaplus.xigentv2.receiver.gps_provider_changed"));
        assertEquals(str(R.string.please_use_all_location_provider), text(activity, R.id.tv_home_info_row_3));
        // Not ready: plugging a headset asks nothing.
        Dialog before = ShadowDialog.getLatestDialog();
        // Not ready yet, so the plug must leave the latest dialog the same instance as before.
        broadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        assertSame(before, ShadowDialog.getLatestDialog());

        providers(true);
        broadcast(new Intent("com.ideaplus.xigentv2.receiver.gps_provider_changed"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_shortcut_key).getVisibility());
    }

    /**
     * Presses count only while the service runs, only on ACTION_DOWN and only within 2 s of the
     * previous press, and a third press with an empty whitelist starts nothing.
     */
    @Test
    public void pressCounterNeedsServiceKeyDownsWithinTwoSecondsAndWhitelist() throws Exception {
        readyUser();
        // No service is running, so this press is not counted and the count stays 0.
        key(KeyEvent.ACTION_DOWN);
        assertEquals(0, pref.loadIntegerPreference("mediaButtonCount"));

        Intent headset = new Intent(context, MediaButtonService.class).putExtra(MediaButtonService.EXTRA_COMMAND, MediaButtonService.CMD_START_SERVICE_HEADSET);
        ServiceController<MediaButtonService> service = Robolectric.buildService(MediaButtonService.class, headset).create().startCommand(0, 1);
        key(KeyEvent.ACTION_DOWN);
        // ACTION_UP is ignored: after one down and one up the count is 1.
        key(KeyEvent.ACTION_UP);
        assertEquals(1, pref.loadIntegerPreference("mediaButtonCount"));
        key(KeyEvent.ACTION_DOWN);
        assertEquals(2, pref.loadIntegerPreference("mediaButtonCount"));
        // The third press comes too late: the count starts again.
        pref.saveLongPreference("mediaButtonTimeStamp", System.currentTimeMillis() - 2500);
        // The 2500 ms old timestamp is outside the 2 s window, so this press resets the count to 1
        // instead of making it 3.
        key(KeyEvent.ACTION_DOWN);
        assertEquals(1, pref.loadIntegerPreference("mediaButtonCount"));

        new DatabaseHelperWhitelist(context).deleteWhitelist("081200000003");
        drainStartedServices();
        // From a count of 1 these two presses reach 2 and then 3, the third press, which with no
        // whitelist entry only toasts and leaves emergeBusy false.
        key(KeyEvent.ACTION_DOWN);
        key(KeyEvent.ACTION_DOWN);
        assertEquals(str(R.string.cant_run_with_empty_whitelist), ShadowToast.getTextOfLatestToast());
        assertNull(app().getNextStartedService());
        assertFalse(pref.loadBooleanPreference("emergeBusy"));

        // withIntent swaps the delivered intent, so the same service instance receives the stop
        // command as start id 2.
        service.withIntent(new Intent(headset).putExtra(MediaButtonService.EXTRA_COMMAND, MediaButtonService.CMD_STOP_SERVICE)).startCommand(0, 2);
        assertFalse(pref.loadBooleanPreference("shortcutKey"));
        // After the stop command a key-down must leave the stored count unchanged.
        int count = pref.loadIntegerPreference("mediaButtonCount");
        key(KeyEvent.ACTION_DOWN);
        assertEquals(count, pref.loadIntegerPreference("mediaButtonCount"));
    }

    /**
     * A stop arriving after logout must still stop the service and give up audio focus, and a
     * later focus loss must not throw, which the test shows by ending normally.
     */
    @Test
    public void stopWithoutStoredUserReleasesFocusAndStopsService() throws Exception {
        readyUser();
        Intent headset = new Intent(context, MediaButtonService.class).putExtra(MediaButtonService.EXTRA_COMMAND, MediaButtonService.CMD_START_SERVICE_HEADSET);
        ServiceController<MediaButtonService> service = Robolectric.buildService(MediaButtonService.class, headset).create().startCommand(0, 1);
        // logged out meanwhile: the stored user is gone when the stop arrives
        pref.saveStringPreference("emailValue", "");
        service.withIntent(new Intent(headset).putExtra(MediaButtonService.EXTRA_COMMAND, MediaButtonService.CMD_STOP_SERVICE)).startCommand(0, 2);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // The service itself is the focus change listener handed to abandonAudioFocus.
        assertSame(service.get(), shadowOf((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getLastAbandonedAudioFocusListener());
        // a later focus loss finds nothing left to tear down
        service.get().onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
    }

    /**
     * Count 2 with a timestamp 100 ms old makes this tap the third within the window, while the
     * empty email blocks the panic.
     */
    @Test
    public void thirdWidgetTapWithEmptyUserToastsFromTheMainThread() throws Exception {
        addWhitelist();
        providers(true);
        pref.saveStringPreference("emailValue", "");
        pref.saveIntegerPreference("widgetCount", 2);
        pref.saveLongPreference("widgetTimeStamp", System.currentTimeMillis() - 100);
        final Intent intent = new Intent(context, WidgetIntentReceiver.class).setAction(XWidgetProvider.WIDGET_ACTION_BUTTON);
        final WidgetIntentReceiver service = Robolectric.buildService(WidgetIntentReceiver.class, intent).create().get();
        final Method onHandleIntent = WidgetIntentReceiver.class.getDeclaredMethod("onHandleIntent", Intent.class);
        onHandleIntent.setAccessible(true);
        // Collects any exception from the worker thread, including the reflection wrapper around
        // one thrown inside onHandleIntent, so the main thread can assert there was none.
        final Throwable[] thrown = new Throwable[1];
        // onHandleIntent runs on the service's worker thread
        Thread worker = new Thread(() -> {
            // Running onHandleIntent off the main thread checks that the toast is posted to the
            // main looper instead of being shown from the worker.
            try {
                onHandleIntent.invoke(service, intent);
            } catch (Throwable e) {
                thrown[0] = e;
            }
        });
        worker.start();
        worker.join();
        // The toast only appears once the main looper runs what the worker posted after join.
        idle();
        assertNull(thrown[0]);
        // Compared with the literal text rather than a string resource.
        assertEquals("Anda di luar aplikasi X-Igent", ShadowToast.getTextOfLatestToast());
        assertNull(app().getNextStartedService());
    }

    // ---- BLE badge

    private static BluetoothGattCharacteristic characteristic(BluetoothGattService service, UUID uuid, int properties) {
        // Characteristic permissions stay 0; only the properties decide what the app can read,
        // write or subscribe to.
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid, properties, 0);
        // Notify-capable characteristics get the standard Client Characteristic Configuration
        // descriptor (0x2902), through which notifications are enabled.
        if ((properties & PROPERTY_NOTIFY) != 0)
            characteristic.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), 0));
        service.addCharacteristic(characteristic);
        return characteristic;
    }

    /** The badge takes the phone's GATT connection and offers its services (battery at 80 %). */
    private void acceptConnection() {
        List<BluetoothGatt> gatts = shadowOf(badge).getBluetoothGatts();
        // Each connect opens a new GATT object on the device, so the last one in the list is the
        // current connection.
        gatt = gatts.get(gatts.size() - 1);
        BluetoothGattService service = new BluetoothGattService(LBS_UUID_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        button = characteristic(service, LBS_UUID_BUTTON_CHAR, PROPERTY_NOTIFY | PROPERTY_READ);
        characteristic(service, LBS_UUID_USER_STATUS_CHAR, PROPERTY_WRITE | PROPERTY_READ);
        disconnect = characteristic(service, LBS_UUID_DEVICE_DISCONNECT_CHAR, PROPERTY_WRITE | PROPERTY_NOTIFY);
        // The standard Battery Service (0x180F); type 0 is the same value as SERVICE_TYPE_PRIMARY.
        BluetoothGattService batteryService = new BluetoothGattService(UUID.fromString("0000180F-0000-1000-8000-00805f9b34fb"), 0);
        // The standard Battery Level characteristic (0x2A19); its single byte 80 is read as 80 %.
        characteristic(batteryService, UUID.fromString("00002A19-0000-1000-8000-00805f9b34fb"), PROPERTY_READ | PROPERTY_NOTIFY)
                .setValue(new byte[]{80});
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        // Services added here are what the app's service discovery on this connection returns.
        shadow.addDiscoverableService(service);
        shadow.addDiscoverableService(batteryService);
        // Reports the connection as established; idle then lets the chained callbacks for
        // discovery, reads and writes run.
        shadow.notifyConnection(ADDRESS);
        idle();
    }

    /** Starts the service with the badge's address as the device list does, and lets the badge accept. */
    private ServiceController<PBDeviceService> connect() {
        // The address extra is what the service connects to, the same one the device list puts
        // into its start intent.
        Intent start = new Intent(context, PBDeviceService.class).putExtra(PBDeviceService.EXTRA_DEVICE_ADDRESS, ADDRESS);
        ServiceController<PBDeviceService> service = Robolectric.buildService(PBDeviceService.class, start).create().startCommand(0, 1);
        acceptConnection();
        return service;
    }

    /**
     * onBind ignores nothing the tests rely on; passing null is enough to obtain the binder, cast
     * to the app's PBBinder.
     */
    private static PBDeviceService.PBBinder binder(ServiceController<PBDeviceService> service) {
        return (PBDeviceService.PBBinder) service.get().onBind(null);
    }

    /** The badge notifies a value on one of its characteristics. */
    private void notify(BluetoothGattCharacteristic characteristic, int value) {
        // Calls the app's GATT callback directly, as the Bluetooth stack would on a notification;
        // the value goes out as a single byte, e.g. 1 becomes {1}.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, characteristic, new byte[]{(byte) value});
        idle();
    }

    private String xBand() {
        // Reads the title of the notification with id 182, or null when it has been removed.
        Notification notification = shadowOf(notifications()).getNotification(182);
        return notification == null ? null : shadowOf(notification).getContentTitle().toString();
    }

    /** An advertisement of the badge: flags, its 128-bit service UUID and its name. */
    private ScanResult advertisement() {
        // Advertising data is a sequence of length, type and data fields, where the length counts
        // the type byte: {2, 0x01, 0x06} is the flags field, and 17 with type 0x07 opens a
        // complete list of 128-bit service UUIDs.
        ByteBuffer bytes = ByteBuffer.allocate(28).order(ByteOrder.LITTLE_ENDIAN).put(new byte[]{2, 0x01, 0x06, 17, 0x07});
        // 128-bit UUIDs travel least significant byte first, so writing the low half and then the
        // high half little-endian reverses all 16 bytes.
        bytes.putLong(LBS_UUID_SERVICE.getLeastSignificantBits()).putLong(LBS_UUID_SERVICE.getMostSignificantBits());
        // Length 6 covers type 0x09 (complete local name) plus the 5 name bytes; in all 3 + 18 + 7
        // = 28 bytes, the size allocated above.
        bytes.put(new byte[]{6, 0x09}).put("Badge".getBytes());
        // RSSI -50 and timestamp 0 are arbitrary values for the shadow scanner to report.
        return new ScanResult(badge, ScanRecord.parseFromBytes(bytes.array()), -50, 0);
    }

    @Test
    public void badgeScanConnectBatteryPanicAndDisconnectFromPhone() throws Exception {
        readyUser();
        // The scanner shadow hands this result to any scan the app starts.
        shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).addScanResult(advertisement());
        // The service as Android creates it for the list's bind; started later with the tapped address.
        ServiceController<PBDeviceService> service = Robolectric.buildService(PBDeviceService.class).create();
        // Makes the fragment's bindService deliver this service's binder without going through the
        // system.
        app().setComponentNameAndServiceForBindService(new ComponentName(context, PBDeviceService.class), service.get().onBind(null));

        MainActivity activity = open("FragmentListDevice");
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_start_scan));
        // Advances the main looper clock by 2 s so delayed scan work has run and the list has been
        // filled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        RecyclerView list = activity.findViewById(R.id.lv_item);
        assertEquals(View.VISIBLE, list.getVisibility());
        // The RecyclerView only creates view holders after a measure and layout pass, so position
        // 0 exists only after it.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        drainStartedServices();
        // Tapping the first row must start the service carrying the badge's address.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent start = app().getNextStartedService();
        assertEquals(ADDRESS, start.getStringExtra(PBDeviceService.EXTRA_DEVICE_ADDRESS));
        service.withIntent(start).startCommand(0, 1);
        acceptConnection();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_content_connectivity).getVisibility());
        assertEquals(80, ((ProgressBar) activity.findViewById(R.id.pb_battery)).getProgress());
        assertEquals(str(R.string.battery, 80), shadowOf(shadowOf(notifications()).getNotification(182)).getContentText());
        // Right after connecting the app writes the user status; with no emergency running it
        // writes 0.
        assertArrayEquals(new byte[]{0}, shadowOf(gatt).getLatestWrittenBytes());

        drainStartedServices();
        // A button value of 1 from the badge starts the panic once the user is ready.
        notify(button, 1);
        assertPanicStarted();

        // Disconnecting from the phone closes the link, removes the band notification, stops the
        // service and hides the connection panel.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_disconnect));
        idle();
        assertFalse(shadowOf(gatt).isConnected());
        assertNull(xBand());
        // Removing the band notification must leave no null entry among the shown notifications.
        assertFalse(shadowOf(notifications()).getAllNotifications().contains(null));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertEquals(View.GONE, activity.findViewById(R.id.rl_content_connectivity).getVisibility());
    }

    @Test
    public void onlyButtonValueOneStartsPanicAndOnlyWhenReady() throws Exception {
        // Connects with no stored user, no whitelist and no emergency state, so the first presses
        // must be refused.
        ServiceController<PBDeviceService> service = connect();
        drainStartedServices();
        notify(button, 1);
        assertEquals(str(R.string.you_are_outside_xigent_application), ShadowToast.getTextOfLatestToast());
        pref.saveStringPreference("emailValue", "sari@example.com");
        notify(button, 1);
        assertEquals(str(R.string.cant_run_with_empty_whitelist), ShadowToast.getTextOfLatestToast());

        addWhitelist();
        // Values other than 1 are ignored, and with emergeState 1 even a 1 starts nothing.
        notify(button, 0);
        notify(button, 2);
        pref.saveIntegerPreference("emergeState", 1);
        notify(button, 1);
        assertNull(app().getNextStartedService());
        assertFalse(pref.loadBooleanPreference("emergeBusy"));

        pref.saveIntegerPreference("emergeState", 0);
        // Registered only now, so entry 0 is the broadcast of the next press.
        listen(PBDeviceService.BROADCAST_BLE_BUTTON_STATE_CHANGED);
        notify(button, 1);
        assertPanicStarted();
        // The binder reports the press, and the local broadcast carries true in EXTRA_DATA.
        assertTrue(binder(service).isButtonPressed());
        assertTrue(local.get(0).getBooleanExtra(PBDeviceService.EXTRA_DATA, false));
    }

    @Test
    public void userStatusWriteSendsOneOnlyForEmergencyAndReportsTheAck() {
        // emergeState is set before connecting, so the status written on connect is 1, as is the
        // value the binder reports and the first local broadcast carries.
        pref.saveIntegerPreference("emergeState", 1);
        listen(PBDeviceService.BROADCAST_BLE_USER_STATUS_CHANGED);
        ServiceController<PBDeviceService> service = connect();
        assertArrayEquals(new byte[]{1}, shadowOf(gatt).getLatestWrittenBytes());
        assertEquals(1, binder(service).getUserStatus());
        assertEquals(1, local.get(0).getIntExtra(PBDeviceService.EXTRA_DATA, -1));

        // A status of 2 is not the emergency value, so the badge receives {0} and the binder and
        // the second broadcast both report 0.
        binder(service).sendUserStatus(2);
        idle();
        assertArrayEquals(new byte[]{0}, shadowOf(gatt).getLatestWrittenBytes());
        assertEquals(0, binder(service).getUserStatus());
        assertEquals(0, local.get(1).getIntExtra(PBDeviceService.EXTRA_DATA, -1));
    }

    @Test
    public void logoutBadgeSideAndLinkLossDisconnectsEachTellTheirOwnWay() {
        // Registered once: entries 0 and 1 are the disconnect broadcasts of the first and second
        // connection in that order.
        listen(PBDeviceService.BROADCAST_BLE_DEVICE_DISCONNECT);
        pref.saveStringPreference("emailValue", "sari@example.com");
        ServiceController<PBDeviceService> service = connect();
        // Logging out writes {1} to the badge, disconnects and stops the service, and reports the
        // disconnect as coming from the phone.
        pref.logoutUser(context);
        idle();
        assertArrayEquals(new byte[]{1}, shadowOf(gatt).getLatestWrittenBytes());
        assertFalse(shadowOf(gatt).isConnected());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertEquals(PBDeviceService.WILL_DISCONNECT_FROM_PHONE, local.get(0).getIntExtra(PBDeviceService.EXTRA_DATA, 0));
        assertNull(xBand());
        assertFalse(shadowOf(notifications()).getAllNotifications().contains(null));

        // connect replaces gatt and the characteristics with the new connection, so the next
        // notify and asserts act on it.
        connect();
        // The badge announcing its own disconnect is reported as coming from the device, and the
        // band notification changes to the off title.
        notify(disconnect, 1);
        assertFalse(shadowOf(gatt).isConnected());
        assertEquals(PBDeviceService.WILL_DISCONNECT_FROM_DEVICE, local.get(1).getIntExtra(PBDeviceService.EXTRA_DATA, 0));
        assertEquals(str(R.string.x_band_off), xBand());

        connect();
        // A link drop reported by the stack gives the link-loss title instead of the off title.
        shadowOf(badge).simulateGattConnectionChange(8, BluetoothProfile.STATE_DISCONNECTED);
        idle();
        assertEquals(str(R.string.x_band_loss), xBand());
    }

    @Test
    public void deviceListLeavesWithoutBleAndAfterLinkLossTakesBatteryAndUnbinds() throws Exception {
        readyUser();
        // Without BLE the device list toasts and the activity falls back to the home fragment.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        MainActivity activity = open("FragmentListDevice");
        idle();
        assertEquals(str(R.string.ble_not_supported), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fr_content) instanceof FragmentHome);

        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // A created, unstarted service stands in for the bound one, as in the scan test.
        ServiceController<PBDeviceService> service = Robolectric.buildService(PBDeviceService.class).create();
        app().setComponentNameAndServiceForBindService(new ComponentName(context, PBDeviceService.class), service.get().onBind(null));
        // A controller is kept so the activity can be destroyed later and its unbind observed.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(context, MainActivity.class).putExtra(MainActivity.EXTRA_FRAGMENT_SELECTED, "FragmentListDevice")).setup();
        // The last bound connection is the one the device list just made.
        ServiceConnection connection = app().getBoundServiceConnections().get(app().getBoundServiceConnections().size() - 1);
        // The service goes away: a battery broadcast still shows its level, and leaving unbinds.
        connection.onServiceDisconnected(new ComponentName(context, PBDeviceService.class));
        // The battery broadcast is local; its action and extra names are the ones the list listens
        // for, so the bar still shows 50 after the service is gone.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.ideaplus.blepanicbutton.BROADCAST_BATTERY_LEVEL")
                .putExtra("com.ideaplus.blepanicbutton.EXTRA_BATTERY_LEVEL", 50));
        idle();
        assertEquals(50, ((ProgressBar) controller.get().findViewById(R.id.pb_battery)).getProgress());
        // Destroying the activity must unbind exactly the connection it bound.
        controller.pause().stop().destroy();
        assertTrue(app().getUnboundServiceConnections().contains(connection));
    }

    /**
     * A pause and resume must not leave two plug receivers: one plug adds exactly one dialog.
     */
    @Test
    public void shortcutScreenPausedAndResumedAsksOncePerPlug() throws Exception {
        readyUser();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(context, MainActivity.class).putExtra(MainActivity.EXTRA_FRAGMENT_SELECTED, "FragmentShortcutKey")).setup();
        waitFor(() -> text(controller.get(), R.id.tv_process_description).length() > 0);
        controller.pause().resume();
        int shown = ShadowDialog.getShownDialogs().size();
        broadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void shortcutNotificationStillOpensShortcutScreenAfterBandAndWarningNotifications() {
        providers(true);
        // The shortcut notification is shown first; the band battery notification and the warning
        // that follow must not cancel or replace its PendingIntent.
        Notification shortcut = NotificationFunction.showSystemNotification(context, NotificationFunction.NOTIFICATION_SHORTCUT,
                NotificationFunction.NOTIFICATION_ENABILITY, NotificationFunction.NOTIFICATION_IS_ENABLE);
        NotificationFunction.showSystemNotification(context, NotificationFunction.NOTIFICATION_X_BAND,
                NotificationFunction.NOTIFICATION_UPDATE_BATTERY, 80);
        NotificationFunction.sendWarningNotification(context);
        // The saved intent must still carry the fragment extra under the literal key, so tapping
        // opens the shortcut key screen.
        assertFalse(shadowOf(shortcut.contentIntent).isCanceled());
        assertEquals("FragmentShortcutKey", shadowOf(shortcut.contentIntent).getSavedIntent().getStringExtra("EXTRA_FRAGMENT_SELECTED"));
    }
}
