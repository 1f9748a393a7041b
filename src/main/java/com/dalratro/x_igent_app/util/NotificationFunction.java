/*
 * Builds and posts the app's Android notifications: new comments or recommendations on the
 * timeline, panic status alerts read from the panic history database, a notice that history was
 * deleted, and a setup warning chosen by SystemChecker. startForegroundGPS and
 * showSystemNotification differ from the rest: they build a Notification and return it for the
 * caller to use, except when the band is turned off from the phone, which cancels the band
 * notification and returns null. Fixed ids are shared across methods. A panic alert and the
 * deletion notice both use NOTIFICATION_STATUS, so each replaces the other. Most tap targets go
 * through TaskStackBuilder, so Back walks the activity's parent stack.
 */
package com.dalratro.x_igent_app.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.ContextCompat;

import com.dalratro.x_igent_app.R;
import com.dalratro.x_igent_app.activity.CommentTimelineActivity;
import com.dalratro.x_igent_app.activity.MainActivity;
import com.dalratro.x_igent_app.activity.MapsActivity;
import com.dalratro.x_igent_app.activity.tutorial_general.TutorialGeneralActivity;
import com.dalratro.x_igent_app.data_class.Logger;
import com.dalratro.x_igent_app.fragment.activity_fragment.FragmentShortcutKey;
import com.dalratro.x_igent_app.fragment.activity_fragment.FragmentWhitelist;
import com.dalratro.x_igent_app.fragment.settings_fragment.FragmentChangePhone;
import com.dalratro.x_igent_app.helper.DatabaseHelperPanicHistory;
import com.dalratro.x_igent_app.preference.MainPreference;

public class NotificationFunction {
    /**
     * These three values are notification ids, and NOTIFICATION_SHORTCUT and NOTIFICATION_X_BAND
     * also act as the device selector and request code in showSystemNotification.
     */
    public static final int NOTIFICATION_TIMELINE_COMMENT = 180;
    public static final int NOTIFICATION_SHORTCUT = 181;
    public static final int NOTIFICATION_X_BAND = 182;
    /**
     * Values 1 to 4 are passed as showSystemNotification's value argument when notificationType is
     * NOTIFICATION_ENABILITY.
     */
    public static final int NOTIFICATION_IS_ENABLE = 1;
    public static final int NOTIFICATION_IS_DISABLE_FROM_PHONE = 2;
    public static final int NOTIFICATION_IS_DISABLE_FROM_DEVICE = 3;
    public static final int NOTIFICATION_IS_LOSS = 4;
    /**
     * Shared by the panic status and deletion notifications, so whichever is posted last is the
     * one shown.
     */
    public static final int NOTIFICATION_STATUS = 171;
    /**
     * The two showSystemNotification notificationType values: an on or off state change, or a band
     * battery update.
     */
    public static final int NOTIFICATION_ENABILITY = 190;
    public static final int NOTIFICATION_UPDATE_BATTERY = 191;
    /**
     * Id of the setup warning, which sendWarningNotification cancels again once no error remains.
     */
    public static final int NOTIFICATION_WARNING = 177;

    /**
     * The type "comment" selects the new-comment text, and any other value selects the
     * recommendation text. A null type throws before anything is posted. The fixed id means a
     * newer timeline notification replaces the older one.
     */
    public static void sendTimelineNotification(Context context, String idNotification, String type, String idPost, String userId, String userName, String latestComment) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // In Android vibration patterns, values alternate between wait and vibrate times in
        // milliseconds. This one starts at once, then vibrates 100, pauses 200, vibrates 300,
        // pauses 400, vibrates 500 and pauses 600.
        long[] pattern = {0, 100, 200, 300, 400, 500, 600};

        String title = "X-Igent";
        String msg;
        if (type.equals("comment")) {
            msg = context.getString(R.string.new_comment);
        } else {
            msg = context.getString(R.string.new_recommend);
        }

        // The result is the action text, a space, the "from" word, then the user name on its own
        // line.
        msg = msg + " " + context.getString(R.string.from) + "\n" + userName;

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setContentTitle(title)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                .setAutoCancel(true)
                .setVibrate(pattern)
                .setContentText(msg);

        // The green LED is lit for 500 ms and dark for 1500 ms.
        mBuilder.setLights(Color.GREEN, 500, 1500)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setSmallIcon(R.drawable.notification_broadcast_handled_white_24dp);

        Intent intent = new Intent(context, CommentTimelineActivity.class);
        intent.putExtra("extraPostId", idPost);
        // FLAG_CANCEL_CURRENT drops any earlier matching PendingIntent, so tapping opens the
        // latest post id, not a stale one.
        PendingIntent contentIntent = TaskStackBuilder.create(context)
                .addNextIntentWithParentStack(intent)
                .getPendingIntent(0, PendingIntent.FLAG_CANCEL_CURRENT);
        mBuilder.setContentIntent(contentIntent);

        mNotificationManager.notify(NOTIFICATION_TIMELINE_COMMENT, mBuilder.build());
    }

    /**
     * Looks up the log for this email and time, and posts nothing when there is none. The red or
     * green colour, the icon and the sound depend on the log's panic status and log type.
     */
    public static void sendStatusReceiverNotification(Context context, String email, long dateTime) {
        DatabaseHelperPanicHistory db = new DatabaseHelperPanicHistory(context);
        Logger logger = db.getLogger(email, dateTime);
        if (logger != null) {
            // Read before building the notification and used both for the subtext and for the test
            // of whether to show it.
            int unreadHistory = db.getUnreadCount();
            long[] pattern = {0, 100, 200, 300, 400, 500, 600};
            String dataResourceDirectory = "raw";
            String dataResourceFilename = "siren";
            String title = "X-Igent";
            int accentColor, icon, lightColor;
            Uri iconSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            // Test logs are marked in the title, e.g. "X-Igent [TEST]".
            if (logger.getTest()) {
                title = title + " " + "[TEST]";
            }

            String msg = StringUtil.getMessageNotification(context, logger);
            String subMsg = String.valueOf(unreadHistory) + " " + context.getString(R.string.unread_history);


            // Only the emergency-received status gets red. Every other status takes the green,
            // handled look.
            if (logger.getPanicStatus() == Logger.LOG_STATUS_EMERGE_RECEIVE) {
                accentColor = ContextCompat.getColor(context, R.color.pastel_red);
                lightColor = Color.RED;
                if (logger.getLogType() == Logger.LOG_TYPE_PANIC_WHITELIST) {
                    // A whitelist panic plays the bundled res/raw/siren sound through an
                    // android.resource URI. Every other case keeps the default notification sound.
                    iconSound = Uri.parse("android.resource://" + context.getPackageName() + "/" + dataResourceDirectory + "/" + dataResourceFilename);
                    icon = R.drawable.red_s_exclamation;
                } else {
                    icon = R.drawable.notification_broadcast_emerge_white_24dp;
                }
            } else {
                accentColor = ContextCompat.getColor(context, R.color.pastel_green);
                lightColor = Color.GREEN;
                if (logger.getLogType() == Logger.LOG_TYPE_PANIC_WHITELIST) {
                    icon = R.drawable.grn_s_accept;
                } else {
                    icon = R.drawable.notification_broadcast_handled_white_24dp;
                }
            }

            // These extras let the map open exactly this log's email, time and session.
            Intent intent = new Intent(context, MapsActivity.class);
            intent.putExtra("extraEmail", email)
                    .putExtra("extraDateTime", dateTime)
                    .putExtra("extraSessionID", logger.getSession());
            PendingIntent contentIntent = TaskStackBuilder.create(context)
                    .addNextIntentWithParentStack(intent)
                    .getPendingIntent(0, PendingIntent.FLAG_CANCEL_CURRENT);

            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // From Lollipop the platform builder is used so the accent colour can be set. The
            // compat branch below builds the same notification without setColor.
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                Notification.Builder builder = new Notification.Builder(context)
                        .setContentTitle(title)
                        .setStyle(new Notification.BigTextStyle().bigText(msg))
                        .setAutoCancel(true)
                        .setVibrate(pattern)
                        .setContentText(msg)
                        .setSmallIcon(icon)
                        .setSound(iconSound)
                        .setLights(lightColor, 500, 2000)
                        .setColor(accentColor);
                // The unread count shows only above one. With 1 unread there is no subtext, and
                // with 3 it reads "3" plus the unread-history text.
                if (unreadHistory > 1) {
                    builder.setSubText(subMsg);
                }

                builder.setContentIntent(contentIntent);

                mNotificationManager.notify(NOTIFICATION_STATUS, builder.build());
            } else {
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                        .setContentTitle(title)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                        .setAutoCancel(true)
                        .setVibrate(pattern)
                        .setContentText(msg)
                        .setSmallIcon(icon)
                        .setSound(iconSound)
                        .setLights(lightColor, 500, 2000);
                if (unreadHistory > 1) {
                    builder.setSubText(subMsg);
                }

                builder.setContentIntent(contentIntent);

                mNotificationManager.notify(NOTIFICATION_STATUS, builder.build());
            }
        }
    }

    /**
     * Posts under NOTIFICATION_STATUS, so it takes the place of the latest panic alert. Tapping
     * opens MainActivity.
     */
    public static void sendDeleteReceiverNotification(Context context) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String title = "X-Igent";

        String msg = context.getString(R.string.near_you) + " " + context.getString(R.string.handled) +"\n" +context.getString(R.string.history_has_been_deleted_from_your_smartphone);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setContentTitle(title)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                .setAutoCancel(true)
                .setVibrate(new long[]{0, 100, 200, 300, 400, 500, 600})
                .setContentText(msg);

        // The LED blinks evenly, 500 ms on and 500 ms off.
        mBuilder.setLights(Color.GREEN, 500, 500)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setSmallIcon(R.drawable.notification_broadcast_handled_white_24dp);
        Intent intent = new Intent(context, MainActivity.class);
        PendingIntent contentIntent = TaskStackBuilder.create(context)
                .addNextIntentWithParentStack(intent)
                .getPendingIntent(0, PendingIntent.FLAG_CANCEL_CURRENT);
        mBuilder.setContentIntent(contentIntent);

        mNotificationManager.notify(NOTIFICATION_STATUS, mBuilder.build());
    }

    /**
     * SystemChecker's result picks the message, icon and tap target. When it matches no case, any
     * posted warning is cancelled and nothing new is posted, so a later call after the user fixes
     * the setting clears the warning.
     */
    public static void sendWarningNotification(Context context) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The equality tests below run first, in order GPS, whitelist, then ALL, and only after
        // those is the phone-number bit checked.
        int error = SystemChecker.checkAllError(context);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setContentTitle("X-Igent")
                .setAutoCancel(true)
                .setVibrate(new long[]{0, 100, 200, 300, 400, 500, 600})
                .setSound(soundUri);
        Intent intentNotification;
        String msg;
        if (error == SystemChecker.ERROR_GPS) {
            // Opens the system location settings through the action string, not an app screen.
            intentNotification = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
            msg = context.getString(R.string.please_set_GPS_to_high_accuracy_mode_in_order_that_panic_button_can_be_operated);
            mBuilder.setSmallIcon(R.drawable.ic_location_off_white_24dp);
        } else if (error == SystemChecker.ERROR_WHITELIST) {
            intentNotification = new Intent(context, MainActivity.class);
            // MainActivity reads this extra to choose the screen to show. ERROR_ALL also lands on
            // the whitelist screen.
            intentNotification.putExtra("EXTRA_FRAGMENT_SELECTED", FragmentWhitelist.class.getSimpleName());
            msg = context.getString(R.string.please_add_your_college_contact_in_order_that_panic_button_can_be_operated);
            mBuilder.setSmallIcon(R.drawable.ic_person_off_white_24dp);
        } else if (error == SystemChecker.ERROR_ALL) {
            msg = context.getString(R.string.please_set_GPS_to_high_accuracy_mode_and_add_your_college_contact_in_order_that_panic_button_can_be_operated);
            intentNotification = new Intent(context, MainActivity.class);
            intentNotification.putExtra("EXTRA_FRAGMENT_SELECTED", FragmentWhitelist.class.getSimpleName());
            mBuilder.setSmallIcon(R.drawable.ic_person_place_off_white_24dp);
        } else if ((error & SystemChecker.ERROR_PHONE_NUMBER) > 1) {
            msg = context.getString(R.string.please_set_your_phone_number_in_order_that_your_phone_can_be_called_if_you_in_emergency_situation);
            intentNotification = new Intent(context, MainActivity.class);
            intentNotification.putExtra("EXTRA_FRAGMENT_SELECTED", FragmentChangePhone.class.getSimpleName());
            mBuilder.setSmallIcon(R.drawable.ic_phone_android_off_white_24dp);
        } else {
            mNotificationManager.cancel(NOTIFICATION_WARNING);
            return;
        }
        PendingIntent contentIntent = TaskStackBuilder.create(context)
                .addNextIntentWithParentStack(intentNotification)
                .getPendingIntent(0, PendingIntent.FLAG_CANCEL_CURRENT);
        mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                .setContentText(msg)
                .setContentIntent(contentIntent);
        mNotificationManager.notify(NOTIFICATION_WARNING, mBuilder.build());
    }

    /**
     * The tap target depends on the "tutorial" preference: true opens MainActivity, and false
     * opens the tutorial. The notification is only built and returned, never posted here.
     */
    public static Notification startForegroundGPS(Context context) {
        Intent notificationIntent;
        if (new MainPreference(context).loadBooleanPreference("tutorial")) {
            notificationIntent = new Intent(context, MainActivity.class);
        } else {
            notificationIntent = new Intent(context, TutorialGeneralActivity.class);
        }
        // The intent is plain, with no parent stack. FLAG_UPDATE_CURRENT keeps any existing
        // PendingIntent and replaces its extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        mBuilder.setLights(Color.RED, 500, 1500)
                .setSmallIcon(R.drawable.emerge_processing)
                .setContentTitle(context.getString(R.string.x_igent_is_tracking_you))
                .setContentText(context.getString(R.string.you_are_in_emergency_condition))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(context.getString(R.string.you_are_in_emergency_condition)))
                .setContentIntent(pendingIntent);

        return mBuilder.build();
    }

    /**
     * device picks the shortcut or band branch, and notificationType with value picks the case
     * inside it. Any combination that matches no case falls through with the defaults below: icon
     * 0, no text, no sound, no vibration, a yellow LED with zero on and off times, and
     * auto-cancel.
     */
    public static Notification showSystemNotification(Context context, int device, int notificationType, int value) {
        com.orhanobut.logger.Logger.d("showSystemNotification");
        int icon = 0;
        Intent notificationIntent = new Intent(context, MainActivity.class);
        String contentTitle = context.getString(R.string.xigent), contentText = null;
        int lightColor = Color.YELLOW;
        // An empty pattern means no vibration.
        long[] pattern = new long[0];
        Uri iconSound = null;
        boolean isEnableClear = true;
        int lightOn = 0, lightOff = 0;

        switch (device) {
            case NOTIFICATION_SHORTCUT:
                if (notificationType == NOTIFICATION_ENABILITY) {
                    notificationIntent.putExtra("EXTRA_FRAGMENT_SELECTED", FragmentShortcutKey.class.getSimpleName());
                    if (value == NOTIFICATION_IS_ENABLE) {
                        icon = R.drawable.ic_shortcut_key_white_24dp;
                        contentText = context.getString(R.string.shortcut_key_on);
                        // While the shortcut is on, tapping opens the screen but leaves the
                        // notification in place. Turning it off alerts with sound, a short
                        // vibration and a 2000/500 ms LED blink.
                        isEnableClear = false;
                    } else {
                        icon = R.drawable.ic_shortcut_key_off_white_24dp;
                        contentText = context.getString(R.string.shortcut_key_off);
                        iconSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        pattern = new long[]{0, 100, 200, 300, 400};
                        lightOn = 2000;
                        lightOff = 500;
                    }
                }

                break;
            case NOTIFICATION_X_BAND:
                if (notificationType == NOTIFICATION_ENABILITY) {
                    if (value == NOTIFICATION_IS_ENABLE) {
                        icon = R.drawable.ic_watch_white_24dp;
                        contentTitle = context.getString(R.string.x_band_on);
                        contentText = context.getString(R.string.x_band_on_desc);
                        isEnableClear = false;
                    } else if (value == NOTIFICATION_IS_DISABLE_FROM_PHONE) {
                        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_X_BAND);
                        return null;
                    } else if (value == NOTIFICATION_IS_DISABLE_FROM_DEVICE) {
                        icon = R.drawable.ic_watch_disable_white_24dp;
                        contentTitle = context.getString(R.string.x_band_off);
                        contentText = context.getString(R.string.x_band_off_desc);
                        iconSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        pattern = new long[]{0, 100, 200, 300, 400};
                        lightOn = 2000;
                        lightOff = 500;
                    } else if (value == NOTIFICATION_IS_LOSS) {
                        icon = R.drawable.ic_watch_disable_white_24dp;
                        contentTitle = context.getString(R.string.x_band_loss);
                        contentText = context.getString(R.string.x_band_loss_desc);
                        // Losing the band uses the alarm sound instead of the notification sound,
                        // and the notification stays after a tap.
                        iconSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
                        pattern = new long[]{0, 100, 200, 300, 400};
                        lightOn = 2000;
                        lightOff = 500;
                        isEnableClear = false;
                    }
                } else if (notificationType == NOTIFICATION_UPDATE_BATTERY) {
                    icon = R.drawable.ic_watch_white_24dp;
                    contentTitle = context.getString(R.string.x_band_on);
                    // value is the argument to the R.string.battery format, e.g. 80 is filled into
                    // that text.
                    contentText = context.getString(R.string.battery, value);
                    isEnableClear = false;
                }

                break;
        }
        // The device is the request code, so the shortcut and band intents neither overwrite each
        // other's extras nor share the main-screen intents of request code 0 that others cancel.
        PendingIntent contentIntent = TaskStackBuilder.create(context)
                .addNextIntentWithParentStack(notificationIntent)
                .getPendingIntent(device, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setContentTitle(contentTitle)
                .setWhen(System.currentTimeMillis());
        // setShowWhen(false) hides the time that setWhen records.
        mBuilder.setSmallIcon(icon)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(contentText))
                .setAutoCancel(isEnableClear)
                .setVibrate(pattern)
                .setLights(lightColor, lightOn, lightOff)
                .setSound(iconSound)
                .setShowWhen(false)
                .setContentText(contentText);
        mBuilder.setContentIntent(contentIntent);

        return mBuilder.build();
    }
}
