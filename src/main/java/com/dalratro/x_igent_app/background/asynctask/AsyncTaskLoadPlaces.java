/*
 * Searches for nearby places of a chosen category around a LatLng within a radius, using
 * GooglePlaces in the background. The category number becomes a keyword, a place type or both. The
 * listener then receives RESULT_SUCCESS with a message built from the service status, or
 * RESULT_NOT_SUCCESS when the search threw. In both cases the result carries this class's simple
 * name and the places list.
 */
package com.dalratro.x_igent_app.background.asynctask;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.dalratro.x_igent_app.interfaces.AsyncTaskListener;
import com.dalratro.x_igent_app.util.GooglePlaces;
import com.dalratro.x_igent_app.util.PlacesList;

public class AsyncTaskLoadPlaces extends AsyncTaskInternetBase {

    private PlacesList nearPlaces = null;

    public AsyncTaskLoadPlaces(Context context, AsyncTaskListener listener) {
        super(context, listener, Class.class.getSimpleName());
    }

    @Override
    protected String doInBackground(Object... params) {

        String status = "err;";
        GooglePlaces googlePlaces = new GooglePlaces();

        try {
            String types = "";

            String keyword = "";

            // Expects params in the order category int, LatLng, radius int; a wrong type or
            // missing entry throws and ends as "err;".
            int placeSelected = (int) params[0];
            LatLng latLng = (LatLng) params[1];
            int radius = (int) params[2];

            // Categories 1 to 9 set a keyword, a type or both; case 3 sets both and cases 5 and 6
            // set only a type. Any other number leaves both empty and searches unfiltered.
            switch (placeSelected) {
                case 1:
                    keyword = "police station";
                    break;
                case 2:
                    keyword = "hospital";
                    break;
                case 3:
                    keyword = "pemadam+kebakaran";
                    types = "fire_station";
                    break;
                case 4:
                    keyword = "search and rescue sar";
                    break;
                case 5:
                    types = "car_repair";
                    break;
                case 6:
                    types = "gas_station";
                    break;
                case 7:
                    keyword = "jasa+marga";
                    break;
                case 8:
                    keyword = "plasa telkom";
                    break;
                case 9:
                    keyword = "pln";
                    break;
            }
            nearPlaces = googlePlaces.search(latLng.latitude, latLng.longitude, radius, keyword, types);
            status = "success";
        } catch (Exception e) {
            // status stays "err;"
        }

        return status;
    }

    @Override
    protected void onPostExecute(String message) {
        // On failure nearPlaces is still null, since it is assigned only when search returns.
        if (message.contains("err;")) {
            if (listener != null)
                listener.onPostExecute(AsyncTaskLoadPlaces.class.getSimpleName(), RESULT_NOT_SUCCESS, message, nearPlaces);
        } else {
            message = null;
            String status = nearPlaces.status;

            // OK is checked first, so an OK status with an empty list still reports "OK".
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
            } else if (status.equals("ZERO_RESULTS") || nearPlaces.results.size()==0) {
                message = "Sorry no place found";
            } else {
                message = "Sorry error occured";
            }

            if (listener != null)
                listener.onPostExecute(AsyncTaskLoadPlaces.class.getSimpleName(), RESULT_SUCCESS, message, nearPlaces);
        }
    }
}
