/*
 * Rates whether the app can run as an int code built from three checks. The location check needs
 * both GPS and network providers on, the whitelist check needs at least one stored row, and the
 * phone check needs a saved number of at least five characters. checkAllError combines the first
 * two with bitwise OR, so GPS (1) and whitelist (2) failing together give 3, equal to ERROR_ALL.
 * The phone check runs only when both pass, so ERROR_PHONE_NUMBER (4) never combines with the
 * other codes.
 */
package com.dalratro.x_igent_app.util;

import android.content.Context;
import android.location.LocationManager;

import com.dalratro.x_igent_app.helper.DatabaseHelperWhitelist;
import com.dalratro.x_igent_app.preference.MainPreference;

public class SystemChecker {
    public static final int NORMAL = 0;
    public static final int ERROR_GPS = 1;
    public static final int ERROR_WHITELIST = 2;
    public static final int ERROR_ALL = 3;
    public static final int ERROR_PHONE_NUMBER = 4;

    //for checking all system are running fine
    public static int checkAllError(Context context) {
        int errCode = checkGPSProviderError(context);
        errCode = errCode | checkWhitelistError(context);
        if (errCode == NORMAL)
            errCode = errCode | checkPhoneNumberError(context);
        return errCode;
    }

    //check gps provider are turning on
    public static int checkGPSProviderError(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either provider being off is enough to return ERROR_GPS.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ?
                NORMAL : ERROR_GPS;
    }

    //check there are several whitelisted contact
    public static int checkWhitelistError(Context context) {
        DatabaseHelperWhitelist dbWhitelist = new DatabaseHelperWhitelist(context);
        int whitelistNum = dbWhitelist.getRowCount();
        return whitelistNum == 0 ? ERROR_WHITELIST : NORMAL;
    }

    //check phone number from user is registered
    public static int checkPhoneNumberError(Context context) {
        String phoneNumber = new MainPreference(context).loadStringPreference("phoneValue");
        // A missing value or one shorter than five characters fails; example: 1234 gives
        // ERROR_PHONE_NUMBER.
        return phoneNumber == null || phoneNumber.length() < 5 ? ERROR_PHONE_NUMBER : NORMAL;
    }
}
