/*
 * Feeds push messages to XigentGcmListenerService as the push host would and checks the effects:
 * history rows, notifications, status broadcasts, started services, sent SMS and timeline notices.
 * deliver builds a start intent from alternating key and value strings and runs one service create
 * and startCommand. panic wraps deliver with the full emergency key set, sending req send for an
 * alert and handled otherwise. Before each test the launcher is made the device's top task.
 * topActivity, deliver, panic, SARI and BUDI are package-visible so PoliceTest can reuse them.
 */
package com.dalratro.x_igent_app;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.dalratro.x_igent_app.activity.CommentTimelineActivity;
import com.dalratro.x_igent_app.background.EmergencyService;
import com.dalratro.x_igent_app.background.XigentGcmListenerService;
import com.dalratro.x_igent_app.data_class.Logger;
import com.dalratro.x_igent_app.data_class.Whitelist;
import com.dalratro.x_igent_app.helper.DatabaseHelperPanicHistory;
import com.dalratro.x_igent_app.helper.DatabaseHelperWhitelist;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pushes handed to XigentGcmListenerService by the push host. */
public class PushTest extends AppTestBase {
    static final String SARI = "sari@example.com";
    static final String BUDI = "budi@example.com";

    @Before
    public void setTopTask() {
        topActivity(context, "com.android.launcher.Launcher");
    }

    /** The activity of the device's top task, as getRunningTasks reports it. */
    static void topActivity(Context context, String className) {
        // The shadowed ActivityManager then reports exactly this one task, with the given class
        // under the app's package.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(context.getPackageName(), className);
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
    }

    /** Hands a message to the listener service as the push host does: a start intent with the data as extras. */
    static void deliver(String... keyValues) {
        Intent intent = new Intent();
        // A sender value is always added; the remaining arguments are read in pairs, so an odd
        // count throws ArrayIndexOutOfBoundsException on the last key.
        intent.putExtra("from", "1234567890");
        for (int i = 0; i < keyValues.length; i += 2) {
            intent.putExtra(keyValues[i], keyValues[i + 1]);
        }
        // Each delivery builds a new service instance; startCommand with flags 0 and start id 1
        // runs onStartCommand once.
        Robolectric.buildService(XigentGcmListenerService.class, intent).create().startCommand(0, 1);
    }

    /** A panic point of a contact (type panic_whitelist) or of someone nearby (any other type). */
    static void panic(String email, String name, long session, long dateTime, String condition, String type) {
        // Any condition other than alert is sent as req handled; for example, condition "safe"
        // delivers req handled with condition safe. Phone, location and provider are fixed, and
        // test is false.
        deliver("app", "emerge", "req", condition.equals("alert") ? "send" : "handled", "email", email, "nama", name,
                "phone", "0812", "datetime", String.valueOf(dateTime), "latitude", "-6.2", "longitude", "106.8",
                "accuracy", "12.5", "provider", "gps", "condition", condition, "test", "false",
                "session_id", String.valueOf(session), "type", type);
    }

    private List<Logger> rows(String email, long session) {
        return new DatabaseHelperPanicHistory(context).getUserLoggerBySession(email, session, true);
    }

    private Notification notification(int id) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Looks up a posted notification by id in the shadowed NotificationManager; the assertions
        // need it to be non-null.
        return shadowOf(manager).getNotification(id);
    }

    private List<Intent> statusBroadcasts() {
        List<Intent> list = new ArrayList<>();
        // Keeps only broadcasts with the service's status action, in sending order, so index 0 and
        // index 1 belong to the first and second pushes.
        for (Intent intent : shadowOf((Application) context).getBroadcastIntents()) {
            if (XigentGcmListenerService.BROADCAST_STATUS_RECEIVER.equals(intent.getAction())) list.add(intent);
        }
        return list;
    }

    @Test
    public void contactAlertIsStoredNotifiedAndBroadcast() {
        panic(SARI, "Sari", 100L, 1000L, "alert", "panic_whitelist");

        List<Logger> rows = rows(SARI, 100L);
        assertEquals(1, rows.size());
        assertEquals(Logger.LOG_STATUS_EMERGE_RECEIVE, rows.get(0).getPanicStatus());
        assertEquals(Logger.LOG_TYPE_PANIC_WHITELIST, rows.get(0).getLogType());
        // A newly received contact alert is stored unread, with the provider that was sent.
        assertFalse(rows.get(0).getRead());
        assertEquals("gps", rows.get(0).getProvider());
        assertNotNull(notification(171));
        Intent broadcast = statusBroadcasts().get(0);
        assertEquals(SARI, broadcast.getStringExtra("extraEmail"));
        assertEquals(100L, broadcast.getLongExtra("extraSessionID", 0));
        assertEquals(1000L, broadcast.getLongExtra("extraDateTime", 0));
        // The broadcast is limited to the app's own package.
        assertEquals(context.getPackageName(), broadcast.getPackage());
    }

    @Test
    public void alertArrivingWithoutAnyTaskOfTheAppIsStoredAndNotified() {
        // An empty task list leaves no task of the app running, yet the alert must still be
        // stored, notified and broadcast once.
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.<ActivityManager.RunningTaskInfo>emptyList());
        panic(SARI, "Sari", 100L, 1000L, "alert", "panic_whitelist");
        assertEquals(1, rows(SARI, 100L).size());
        assertNotNull(notification(171));
        assertEquals(1, statusBroadcasts().size());
    }

    @Test
    public void requiredKeysAreCheckedAndProviderDefaults() {
        // The first push has only the app key and the second lacks test; neither stores a row or
        // broadcasts, so test is required along with the others.
        deliver("app", "emerge");
        deliver("app", "emerge", "req", "send", "email", SARI, "nama", "Sari", "phone", "0812", "datetime", "1000",
                "latitude", "-6.2", "longitude", "106.8", "accuracy", "5", "condition", "alert",
                "session_id", "100", "type", "panic_whitelist");
        assertEquals(0, rows(SARI, 100L).size());
        assertEquals(0, statusBroadcasts().size());

        deliver("app", "emerge", "req", "send", "email", SARI, "nama", "Sari", "phone", "0812", "datetime", "1000",
                "latitude", "-6.2", "longitude", "106.8", "accuracy", "5", "condition", "alert", "test", "true",
                "session_id", "100", "type", "panic_whitelist");
        Logger row = rows(SARI, 100L).get(0);
        // The missing provider is stored as "No Provider", and test "true" is kept.
        assertEquals("No Provider", row.getProvider());
        assertTrue(row.getTest());
    }

    @Test
    public void handledNearbySessionIsDeletedAndContactsKept() {
        panic(BUDI, "Budi", 200L, 1000L, "alert", "panic_nearby");
        // The safe point of a nearby session deletes the whole session: no rows remain, the second
        // broadcast carries extraDelete, and the notice says the history was deleted.
        panic(BUDI, "Budi", 200L, 2000L, "safe", "panic_nearby");
        assertEquals(0, rows(BUDI, 200L).size());
        assertTrue(statusBroadcasts().get(1).getBooleanExtra("extraDelete", false));
        assertTrue(notification(171).extras.getCharSequence(Notification.EXTRA_TEXT).toString()
                .contains(context.getString(R.string.history_has_been_deleted_from_your_smartphone)));

        // A contact's handled panic is kept as a status 3 row.
        panic(SARI, "Sari", 100L, 1000L, "alert", "panic_whitelist");
        panic(SARI, "Sari", 100L, 2000L, "safe", "panic_whitelist");
        // Index 1 is the second row, the one from the safe point.
        assertEquals(Logger.LOG_STATUS_HANDLE_RECEIVE, rows(SARI, 100L).get(1).getPanicStatus());
    }

    @Test
    public void verifiedPushEndsOwnPanicWithHandledSms() {
        // These preferences make the device the logged-in Sari with an active panic (emergeState
        // 1) and one non-registered contact to text.
        pref.saveStringPreference("emailValue", SARI);
        pref.saveStringPreference("passwordValue", "sari123");
        pref.saveStringPreference("nameValue", "Sari");
        pref.saveBooleanPreference("tutorial", true);
        pref.saveIntegerPreference("emergeState", 1);
        new DatabaseHelperWhitelist(context).insertWhitelist(new Whitelist("Budi", "081200000003", Whitelist.USER_NON_REGISTERED));

        deliver("app", "emerge", "req", "verified", "type", "panic_verification", "condition", "rejected");
        // A rejected condition starts no service.
        assertNull(shadowOf((Application) context).getNextStartedService());

        deliver("app", "emerge", "req", "verified", "type", "panic_verification", "condition", "verified",
                "latitude", "-6.21", "longitude", "106.82", "datetime", "5000");
        // A verified push sets emergeBusy and starts EmergencyService with CMD_VERIFIED; the test
        // then runs that command itself.
        assertTrue(pref.loadBooleanPreference("emergeBusy"));
        Intent command = shadowOf((Application) context).getNextStartedService();
        assertEquals(EmergencyService.class.getName(), command.getComponent().getClassName());
        assertEquals(EmergencyService.CMD_VERIFIED, command.getIntExtra(EmergencyService.EMERGENCY_COMMAND, 0));

        Robolectric.buildService(EmergencyService.class, command).create().startCommand(0, 1);
        // The handled SMS goes to the contact's number with the pushed coordinates as "lat,lng",
        // after which emergeState is reset to 0 and emergeBusy cleared.
        ShadowSmsManager.TextSmsParams sms = shadowOf(android.telephony.SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("081200000003", sms.getDestinationAddress());
        assertTrue(sms.getText().contains(context.getString(R.string.sms_has_been_handled)));
        assertTrue(sms.getText().contains("-6.21,106.82"));
        assertEquals(0, pref.loadIntegerPreference("emergeState"));
        assertFalse(pref.loadBooleanPreference("emergeBusy"));
    }

    @Test
    public void timelinePushPostsNoticeOpeningComments() {
        deliver("app", "timeline", "req", "notification", "idNotification", "9", "type", "comment", "idPost", "3",
                "userId", "2", "userName", "Budi", "latestComment", "Hi");
        Notification notice = notification(180);
        assertTrue(notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("Budi"));
        // The content intent holds a stack of intents; the last one is opened,
        // CommentTimelineActivity with the post id as a string extra.
        Intent[] stack = shadowOf(notice.contentIntent).getSavedIntents();
        Intent open = stack[stack.length - 1];
        assertEquals(CommentTimelineActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("3", open.getStringExtra("extraPostId"));
    }
}
