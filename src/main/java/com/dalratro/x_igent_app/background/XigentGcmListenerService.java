/*
 * Handles incoming GCM push messages by dispatching on the "app" and "req" keys of the data
 * bundle. For emerge "send" or "handled" messages, it checks and parses the panic fields into a
 * Logger. It then either deletes or stores that session in the panic history database, may post a
 * notification, and always sends a package-restricted status broadcast. An emerge "verified"
 * message sets the emergeBusy preference, vibrates and starts EmergencyService. A timeline
 * "notification" message is passed on to NotificationFunction. The dbPanicHistory field is rebuilt
 * on each message before sendNotification runs, and that method depends on it.
 */
package com.dalratro.x_igent_app.background;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;

import com.google.android.gms.gcm.GcmListenerService;
import com.dalratro.x_igent_app.activity.MapsActivity;
import com.dalratro.x_igent_app.data_class.Logger;
import com.dalratro.x_igent_app.helper.DatabaseHelperPanicHistory;
import com.dalratro.x_igent_app.preference.MainPreference;
import com.dalratro.x_igent_app.util.NotificationFunction;
import com.dalratro.x_igent_app.util.StringUtil;

import java.util.List;

public class XigentGcmListenerService extends GcmListenerService {
    /**
     * Action of the status broadcast. It always carries extraEmail, extraSessionID and
     * extraDateTime, and adds extraDelete only when the session was removed.
     */
    public static final String BROADCAST_STATUS_RECEIVER = "com.ideaplus.xigentv2.receiver.status_receiver";

    /**
     * Set in onMessageReceived and used by sendNotification to delete or insert panic history, so
     * it must be assigned before that call.
     */
    private DatabaseHelperPanicHistory dbPanicHistory;


    @Override
    public void onMessageReceived(String from, Bundle data) {
        // Must come before sendNotification, because the send/handled branch writes through this
        // field.
        dbPanicHistory = new DatabaseHelperPanicHistory(getApplicationContext());
        sendNotification(data);
    }


    /**
     * Any missing required field ends processing silently, with nothing stored, notified or
     * broadcast.
     */
    private void sendNotification(Bundle bundle) {
        if (bundle == null)
            return;

        String app = bundle.getString("app");
        String req = bundle.getString("req");

        // Both routing keys are required; a message lacking either one is ignored.
        if (StringUtil.isEmpty(app) || StringUtil.isEmpty(req))
            return;

        if (app.equals("emerge")) {
            if (req.equals("send") || req.equals("handled")) {
                String email = bundle.getString("email");
                String nama = bundle.getString("nama");
                String phone = bundle.getString("phone");
                if (StringUtil.isEmpty(email) || StringUtil.isEmpty(nama) || StringUtil.isEmpty(phone))
                    return;

                // Each required field below returns early when absent; present values are parsed
                // straight into numbers or flags.
                String temp = bundle.getString("datetime");
                if (temp == null)
                    return;

                long milis = Long.parseLong(temp);

                temp = bundle.getString("latitude");
                if (temp == null)
                    return;
                double latitude = Double.parseDouble(temp);

                temp = bundle.getString("longitude");
                if (temp == null)
                    return;
                double longitude = Double.parseDouble(temp);

                temp = bundle.getString("accuracy");
                if (temp == null)
                    return;
                float accuracy = Float.parseFloat(temp);

                temp = bundle.getString("provider");
                // Provider is the only optional field in this branch and defaults to "No
                // Provider".
                String provider = temp != null ? temp : "No Provider";

                temp = bundle.getString("condition");
                if (temp == null)
                    return;
                // Any condition other than "alert" is treated as a handled report.
                boolean isEmerge = temp.equals("alert");

                temp = bundle.getString("test");
                if (temp == null)
                    return;
                // Boolean.parseBoolean yields true only for "true" in any letter case; any other
                // text gives false.
                boolean isTest = Boolean.parseBoolean(temp);

                temp = bundle.getString("session_id");
                if (temp == null)
                    return;
                long sessionId = Long.parseLong(temp);

                temp = bundle.getString("type");
                if (temp == null)
                    return;
                String type = temp;

                // Every type other than "panic_whitelist" is logged as a collaboration panic.
                int logType = Logger.LOG_TYPE_PANIC_COLLABORATION;
                if (type.equals("panic_whitelist")) {
                    logType = Logger.LOG_TYPE_PANIC_WHITELIST;
                }

                int logStatus = Logger.LOG_STATUS_HANDLE_RECEIVE;
                if (isEmerge) {
                    logStatus = Logger.LOG_STATUS_EMERGE_RECEIVE;
                }

                DatabaseHelperPanicHistory db = new DatabaseHelperPanicHistory(getApplicationContext());
                // The confirmation of the first stored entry for this email and session is carried
                // into the new Logger, so a later report keeps the earlier confirmation. With no
                // stored entry it stays LOG_CONFIRM_NONE.
                List<Logger> listLogger = db.getUserLoggerBySession(email, sessionId, true);

                int logConfirmation = Logger.LOG_CONFIRM_NONE;
                if (listLogger.size() > 0) {
                    logConfirmation = listLogger.get(0).getConfirmed();
                }

                Logger logger = new Logger(nama, email, phone, logStatus, latitude, longitude, null, milis, sessionId, logType, isTest, accuracy, provider, logConfirmation, false);
                Intent intentBroadcast = new Intent(BROADCAST_STATUS_RECEIVER);
                // Only the app's own receivers get the email and session.
                intentBroadcast.setPackage(getPackageName());
                intentBroadcast.putExtra("extraEmail", email);
                intentBroadcast.putExtra("extraSessionID", sessionId);
                intentBroadcast.putExtra("extraDateTime", milis);

                // The session is deleted only when all three hold: collaboration type, handled
                // status, and confirmation NONE or NO. Example: a collaboration message whose
                // condition is not "alert", with no stored entries, has confirmation NONE, so its
                // history is removed instead of stored.
                if (logger.getLogType() == Logger.LOG_TYPE_PANIC_COLLABORATION && logger.getPanicStatus() == Logger.LOG_STATUS_HANDLE_RECEIVE && (logger.getConfirmed() == Logger.LOG_CONFIRM_NONE || logger.getConfirmed() == Logger.LOG_CONFIRM_NO)) {
                    intentBroadcast.putExtra("extraDelete", true);
                    dbPanicHistory.deleteLoggerSingleSession(logger.getEmail(), logger.getSession());
                    NotificationFunction.sendDeleteReceiverNotification(getApplicationContext());
                } else {
                    dbPanicHistory.insertLogger(logger);

                    ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                    // Only the top task is inspected. The list is empty when the app has no task
                    // of its own, and a notification is then shown.
                    List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
                    // An empty class name never matches MapsActivity, so a notification is posted.
                    String classname = tasks.isEmpty() ? "" : tasks.get(0).topActivity.getClassName();

                    // The status notification is suppressed while MapsActivity is the top
                    // activity.
                    if (!classname.equals(MapsActivity.class.getName())) {
                        NotificationFunction.sendStatusReceiverNotification(getApplicationContext(), email, milis);
                    }
                }

                // Sent in both branches after the database change, so receivers reading the
                // history see the updated rows.
                sendBroadcast(intentBroadcast);
            } else if (req.equals("verified")) {
                String temp = bundle.getString("datetime");
                // Unlike send/handled, missing time or coordinates here default to 0; only type
                // and condition are required.
                long milis = !StringUtil.isEmpty(temp) ? Long.parseLong(temp) : 0;

                temp = bundle.getString("latitude");
                double latitude = !StringUtil.isEmpty(temp) ? Double.parseDouble(temp) : 0;

                temp = bundle.getString("longitude");
                double longitude = !StringUtil.isEmpty(temp) ? Double.parseDouble(temp) : 0;

                temp = bundle.getString("type");
                if (StringUtil.isEmpty(temp))
                    return;
                String type = temp;

                temp = bundle.getString("condition");
                if (StringUtil.isEmpty(temp))
                    return;
                String condition = temp;

                // Only this exact pair starts the verified flow; any other combination is ignored.
                if (type.equals("panic_verification") && condition.equals("verified")) {
                    MainPreference pref = new MainPreference(getApplicationContext());
                    // The busy flag is saved before EmergencyService is started with the verified
                    // command.
                    pref.saveBooleanPreference("emergeBusy", true);

                    Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(500);

                    Intent intent = new Intent(getApplicationContext(), EmergencyService.class);
                    intent.putExtra("emergencyCommand", EmergencyService.CMD_VERIFIED);
                    intent.putExtra("extraLatitude", latitude);
                    intent.putExtra("extraLongitude", longitude);
                    intent.putExtra("extraTime", milis);
                    startService(intent);
                }
            }
        } else if (app.equals("timeline")) {
            // Timeline fields are forwarded as they come and may be null; other req values are
            // ignored.
            if (req.equals("notification")) {
                String idNotification = bundle.getString("idNotification");
                String type = bundle.getString("type");
                String idPost = bundle.getString("idPost");
                String userId = bundle.getString("userId");
                String userName = bundle.getString("userName");
                String latestComment = bundle.getString("latestComment");
                NotificationFunction.sendTimelineNotification(getApplicationContext(), idNotification, type, idPost, userId, userName, latestComment);
            }
        }
    }
}
