/*
 * Volley error callback for the collaboration setting. It reports the failure through the
 * fragment's errorResponsePrepare and, only when that returns true, reverts the switch.
 */
package com.dalratro.x_igent_app.fragment.activity_fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dalratro.x_igent_app.R;

class CollaborationErrorListener implements Response.ErrorListener {
    final FragmentWhitelist fragment;

    CollaborationErrorListener(FragmentWhitelist fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Reverting means the switch shows the opposite of the requested value: with
        // fCollaborationValue 1 it becomes unchecked.
        if (fragment.errorResponsePrepare(error, fragment.getString(R.string.collaboration_setting_failed)))
            fragment.swCollaborationPanicButton.setChecked(!(fragment.fCollaborationValue == 1));
    }
}
