/*
 * Builds the Volley request that ends the stored session. The constructor keeps the context and
 * listeners; getStringRequest wraps them in a fresh StringRequestBase whose getParams fills the
 * form when Volley sends it, so the caller only has to queue the result.
 */
package com.dalratro.x_igent_app.background.data_loader.string_request;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.dalratro.x_igent_app.R;
import com.dalratro.x_igent_app.background.StringRequestBase;
import com.dalratro.x_igent_app.preference.MainPreference;

import java.util.HashMap;
import java.util.Map;

/**
 * Request for user/logout: ends the session of the stored token on the server.
 * Takes nothing from the caller; the token comes from the preferences. The reply carries success.
 */
public class RequestLogout {

    private final Context context;
    private final Response.Listener<String> listener;
    private final Response.ErrorListener errorListener;

    public RequestLogout(Context context, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        this.context = context;
        this.listener = listener;
        this.errorListener = errorListener;
    }

    public StringRequestBase getStringRequest() {
        return new StringRequestBase(context, listener, errorListener) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("app", "user");
                params.put("req", "logout");
                // Read at send time, not when the request is built, so a token saved in between is
                // the one that goes out.
                params.put("token", new MainPreference(context).loadStringPreference("token"));
                // Unlike the timeline requests, the user requests also send the app version taken
                // from resources.
                params.put("version", context.getString(R.string.version_asynctask));
                return params;
            }
        };
    }
}
