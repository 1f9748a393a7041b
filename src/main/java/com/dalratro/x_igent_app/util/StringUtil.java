package com.dalratro.x_igent_app.util;

import android.content.Context;

import com.dalratro.x_igent_app.R;
import com.dalratro.x_igent_app.data_class.Logger;

public class StringUtil {

    // return true if string is empty
    public static boolean isEmpty(String string) {
        return string == null || string.trim().length() == 0;
    }

    // return to true if phone number is invalid
    public static boolean isInvalidPhone(String phone) {
        // Fewer than 6 characters after trimming counts as invalid, as does null.
        return phone == null || phone.trim().length() < 6;
    }

    // remove phone number's unnecessary string
    public static String getStringFromPhoneFormat(String phone) {
        // Order matters: spaces go first so "+62" can match, and "+62" becomes "0" before lone "+"
        // signs are dropped. Example: "+62 812-34" gives "081234".
        return isInvalidPhone(phone) ? null : phone.replace(" ", "").replace("+62", "0").replace("+", "").replace("-", "");
    }

    // return to number in int from Boolean.value
    public static int booleanToInt(boolean boolValue) {
        return boolValue ? 1 : 0;
    }

    // return to Boolean.value in bool from integer
    public static boolean intToBoolean(int integerValue) {
        // Any nonzero value is true, not just 1.
        return integerValue != 0;
    }

    // return message notification from Logger entry
    public static String getMessageNotification(Context context, Logger logger) {
        // Log type 1 shows the logger's own name; every other type shows the near-you text.
        String user = logger.getLogType() == Logger.LOG_TYPE_PANIC_WHITELIST ? logger.getName() : context.getString(R.string.near_you);
        String status;

        // panic status 2 means in emergency, anything else means handled
        if (logger.getPanicStatus() == Logger.LOG_STATUS_EMERGE_RECEIVE) {
            status = user + " " + context.getString(R.string.in_emergency);
        } else
            status = user + " " + context.getString(R.string.handled);
        return status;
    }
}
