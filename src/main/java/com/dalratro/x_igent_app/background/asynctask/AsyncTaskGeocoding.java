/*
 * Reverse-geocodes a latitude/longitude pair on a background thread into one line of the form
 * "street, sub-locality, locality, sub-admin area". It then reports the result to the listener.
 * The optional email, time and position parameters are echoed back only with a successful address.
 * Errors travel from doInBackground to onPostExecute as null or an "err;"-prefixed string.
 */
package com.dalratro.x_igent_app.background.asynctask;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.dalratro.x_igent_app.R;
import com.dalratro.x_igent_app.interfaces.AsyncTaskListener;
import com.dalratro.x_igent_app.util.StringUtil;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class AsyncTaskGeocoding extends AsyncTaskInternetBase {

    /**
     * Passed as the extra argument to the listener when no address was found.
     */
    private static final int NULL_LOCATION = 10;

    /**
     * These three fields are filled from params 2 to 4 and returned to the listener with a
     * successful address.
     */
    private String email = null;
    private long dateTime;
    private int position;

    public AsyncTaskGeocoding(Context context, AsyncTaskListener listener) {
        super(context, listener, Class.class.getSimpleName());
        this.context = context;
    }

    @Override
    protected String doInBackground(Object... params) {
        Geocoder geoCoder = new Geocoder(context, Locale.getDefault());

        double latitude = (double) params[0];
        double longitude = (double) params[1];

        // (0, 0) counts as no location; the null result becomes RESULT_SENT_ERROR.
        if (latitude == 0 && longitude == 0) {
            return null;
        }

        // If any optional parameter is missing or of the wrong type, all three are reset together.
        try {
            email = params[2].toString();
            dateTime = (long) params[3];
            position = (int) params[4];
        } catch (Exception e) {
            email = null;
            dateTime = 0;
            position = 0;
        }

        List<Address> addresses = null;
        try {
            addresses = geoCoder.getFromLocation(latitude, longitude, 1);
        } catch (IOException e1) {
            // The "err;" prefix marks a user-facing message that onPostExecute strips off.
            return "err;" + context.getString(R.string.err_con_io);
        } catch (IllegalArgumentException e2) {
            return "err;" + context.getString(R.string.err_con_unavailable);
        }

        String status = "";
        if (addresses != null && addresses.size() > 0) {
            Address address = addresses.get(0);

            String city = address.getSubAdminArea();
            String kecamatan = address.getLocality();
            String kelurahan = address.getSubLocality();
            String jalan = address.getThoroughfare();

            // Null parts become empty text, so a missing street gives ", sub-locality, locality,
            // area".
            status = String.format("%s, %s, %s, %s",
                    jalan == null ? "" : jalan,
                    kelurahan == null ? "" : kelurahan,
                    kecamatan == null ? "" : kecamatan,
                    city == null ? "" : city);
        }

        // Empty only when the geocoder returned no address.
        return status;
    }

    @Override
    protected void onPostExecute(String status) {
        if (status == null) {
            if (listener != null)
                listener.onPostExecute(RESULT_SENT_ERROR);
        } else if (status.contains("err;")) {
            // Removes the four-character "err;" prefix.
            String err = status.substring(4);
            if (listener != null)
                listener.onPostExecute(RESULT_SENT_ERROR, err);
        } else {
            if (StringUtil.isEmpty(status)) {
                if (listener != null)
                    listener.onPostExecute(RESULT_NOT_SUCCESS, NULL_LOCATION);
                return;
            }

            if (listener != null)
                listener.onPostExecute(RESULT_SUCCESS, status, email, dateTime, position);
        }
    }
}
