/*
 * Handles the server's reply to a collaboration change on the fragment's behalf, reading and
 * writing that fragment's fields directly. A successful reply stores the requested
 * fCollaborationValue under collaborationPanicButton and refreshes the location. A failed reply or
 * unparsable JSON shows a warning and turns the switch back.
 */
package com.dalratro.x_igent_app.fragment.activity_fragment;

import com.android.volley.Response;
import com.dalratro.x_igent_app.R;
import com.dalratro.x_igent_app.util.DialogUtil;
import com.dalratro.x_igent_app.util.LocationUtil;

import org.json.JSONException;
import org.json.JSONObject;

class CollaborationResponseListener implements Response.Listener<String> {
    final FragmentWhitelist fragment;

    CollaborationResponseListener(FragmentWhitelist fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(String json) {
        // responsePrepare runs before parsing, so it also runs for a reply that turns out to be
        // malformed.
        fragment.responsePrepare(json);
        try {
            JSONObject jObj = new JSONObject(json);
            Boolean success = jObj.getBoolean("success");
            String message = jObj.getString("message");

            if (success) {
                fragment.pref.saveIntegerPreference("collaborationPanicButton", fragment.fCollaborationValue);
                LocationUtil.updateLocation(fragment.context);
            } else {
                // A message equal to the change_parameter_failed_code string gets the
                // log-out-and-in-again warning; any other failure text gets the generic data
                // error.
                if (message.equals(fragment.context.getString(R.string.change_parameter_failed_code))) {
                    fragment.alertDialog = DialogUtil.getWarningDialog(fragment.getActivity(), fragment.getString(R.string.error_occured)
                            , fragment.getString(R.string.please_logout_and_login_again));
                } else {
                    fragment.alertDialog = DialogUtil.getWarningDialog(fragment.getActivity(), fragment.getString(R.string.collaboration_setting_failed)
                            , fragment.getString(R.string.data_error_sent_occured));
                }
                fragment.showDialog();
                // With fCollaborationValue 1 the switch becomes unchecked; with any other value it
                // becomes checked.
                fragment.swCollaborationPanicButton.setChecked(!(fragment.fCollaborationValue == 1));
            }
        } catch (JSONException e) {
            fragment.swCollaborationPanicButton.setChecked(!(fragment.fCollaborationValue == 1));

            e.printStackTrace();
            fragment.showWarningDialog(fragment.getString(R.string.collaboration_setting_failed), fragment.getString(R.string.data_error_sent_occured));
        }
    }
}
