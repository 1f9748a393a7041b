/*
 * Loads place details for a reference string through GooglePlaces in the background. It maps the
 * service status to a user-facing message and hands the message and details to the listener,
 * tagged with this class's simple name.
 */
package com.dalratro.x_igent_app.background.asynctask;

import android.content.Context;

import com.dalratro.x_igent_app.data_class.PlaceDetails;
import com.dalratro.x_igent_app.interfaces.AsyncTaskListener;
import com.dalratro.x_igent_app.util.GooglePlaces;

public class AsyncTaskLoadPlaceDetails extends AsyncTaskInternetBase {

    private PlaceDetails placeDetails;

    public AsyncTaskLoadPlaceDetails(Context context, AsyncTaskListener listener) {
        super(context, listener, Class.class.getSimpleName());
    }

    @Override
    protected String doInBackground(Object... params) {

        String reference = params[0].toString();

        // Stays "err;" when getPlaceDetails throws, and then the listener gets RESULT_NOT_SUCCESS
        // with null details.
        String status = "err;";
        GooglePlaces googlePlaces = new GooglePlaces();

        try {
            placeDetails = googlePlaces.getPlaceDetails(reference);
            status = "success";
        } catch (Exception e) {
            e.printStackTrace();
        }

        return status;
    }

    @Override
    protected void onPostExecute(String message) {
        if (message.contains("err;")) {
            if (listener != null)
                listener.onPostExecute(AsyncTaskLoadPlaceDetails.class.getSimpleName(), RESULT_NOT_SUCCESS, message, null);
        } else {
            message = null;
            // "success" only means the call did not throw. The service status still decides the
            // message, and RESULT_SUCCESS is reported even for error statuses. Example:
            // "OVER_QUERY_LIMIT" yields the query-limit message with RESULT_SUCCESS.
            String status = placeDetails.status;

            if (status.equals("OK")) {
                message = "OK";
            } else if (status.equals("UNKNOWN_ERROR")) {
                message = "Sorry unknown error occured";
            } else if (status.equals("OVER_QUERY_LIMIT")) {
                message = "Sorry query limit to google places is reached";
            } else if (status.equals("REQUEST_DENIED")) {
                message = "Sorry error occured. Request is denied";
            } else if (status.equals("INVALID_REQUEST")) {
                message = "Sorry error occured. Invalid Request";
            } else if (status.equals("ZERO_RESULTS")){
                message = "Sorry no place found";
            } else {
                message = "Sorry error occured";
            }

            if (listener != null)
                listener.onPostExecute(AsyncTaskLoadPlaceDetails.class.getSimpleName(), RESULT_SUCCESS, message, placeDetails);
        }
    }
}
