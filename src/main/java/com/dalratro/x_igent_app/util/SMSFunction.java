package com.dalratro.x_igent_app.util;

import android.content.Context;
import android.location.Location;
import android.telephony.SmsManager;
import android.widget.Toast;

import com.dalratro.x_igent_app.R;
import com.dalratro.x_igent_app.data_class.Whitelist;
import com.dalratro.x_igent_app.helper.DatabaseHelperWhitelist;
import com.dalratro.x_igent_app.preference.MainPreference;

import java.util.ArrayList;

public class SMSFunction {

    /**
     * Builds the SMS text as the user name followed by the message. The name is trimmed so that
     * the combined text stays within 160 characters; when the message alone is longer, the name
     * is kept whole.
     */
    public static String getSmsMessage(Context context, Location location, boolean isEmerge) {
        MainPreference pref = new MainPreference(context);
        String content;
        if (isEmerge) {
            content = " " + context.getString(R.string.sms_is_in_danger_situation) + "\r\n";
        } else {
            content = " " + context.getString(R.string.sms_has_been_handled) + "\r\n";
        }
        // A location of exactly 0,0 is treated as unknown, and the message says the position
        // cannot be shown.
        if (location.getLatitude() == 0 && location.getLongitude() == 0) {
            content = content + context.getString(R.string.sms_you_cant_look_position);
        } else {
            content = content + context.getString(R.string.sms_you_can_look_position_in_this_url) + "\r\n" + "maps.google.com/?q=" +
                    location.getLatitude() + ","
                    + location.getLongitude();
        }
        content = content + " \r\n\r\n" + context.getString(R.string.sms_powered_by);
        // The name gets diff characters, so a name of 200 against a diff of 40 is cut to 40. If the
        // message alone is longer than 160, diff is negative and the name is left whole.
        int diff = 160 - content.length();
        String name = pref.loadStringPreference("nameValue");
        if (!pref.loadBooleanPreference("tutorial")) {
            // The "[TEST]" prefix is added while the tutorial preference is unset. It counts
            // toward the name's length limit.
            name = "[TEST]" + name;
        }
        //if name too long
        if (diff >= 0 && name.length() > diff) {
            //Cut it to avoid crash
            name = name.substring(0, diff);
        }
        content = name + content;

        return content;
    }

    /**
     * Sends the text to whitelist contacts whose register status is 0 when isToUnregistered is
     * set, and 1 otherwise.
     */
    public static void sendSms(Context context, Location location, boolean isToUnregistered, boolean isEmergeTrigger) {
        DatabaseHelperWhitelist dbWhitelist = new DatabaseHelperWhitelist(context);
        ArrayList<Whitelist> listWhitelist = new ArrayList<>(dbWhitelist.getAllWhitelist());
        int dbSize = listWhitelist.size();
        String content = getSmsMessage(context, location, isEmergeTrigger);
        if (dbSize > 0) {
            int i = 0;
            SmsManager smsManager = SmsManager.getDefault();
            Whitelist whitelist;
            while (i < dbSize) {
                whitelist = listWhitelist.get(i);
                try {
                    if (isToUnregistered && whitelist.getStatusRegister() == Whitelist.USER_NON_REGISTERED ||
                            (!isToUnregistered && whitelist.getStatusRegister() == Whitelist.USER_REGISTERED)) {
                        // A text longer than one SMS goes out in parts.
                        if (content.length() > 160)
                            smsManager.sendMultipartTextMessage(whitelist.getPhone(), null, smsManager.divideMessage(content), null, null);
                        else smsManager.sendTextMessage(whitelist.getPhone(), null, content, null, null);
                    }
                    i++;
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    break;
                }catch (SecurityException e) {
                    e.printStackTrace();
                    Toast.makeText(context, context.getString(R.string.your_smartphone_not_allowed_auto_sending_sms), Toast.LENGTH_LONG).show();
                    break;
                }
            }
        }
    }
}
