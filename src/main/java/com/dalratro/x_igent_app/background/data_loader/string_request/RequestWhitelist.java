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
 * Request for whitelist/add|update|remove: keeps the server's copy of the whitelist in step.
 * The operation ("add", "update" or "remove") is sent as req. The old phone and name are only
 * given for an update; for add and remove they are null and left out of the form.
 * The reply echoes app, req, name, list (phone), list_old and status.
 */
public class RequestWhitelist {

    private final Context context;
    private final Response.Listener<String> listener;
    private final Response.ErrorListener errorListener;

    public RequestWhitelist(Context context, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        this.context = context;
        this.listener = listener;
        this.errorListener = errorListener;
    }

    public StringRequestBase getStringRequest(final String executeOperation, final String phone, final String name,
                                              final String oldPhone, final String oldName) {
        return new StringRequestBase(context, listener, errorListener) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("app", "whitelist");
                params.put("req", executeOperation);
                params.put("token", new MainPreference(context).loadStringPreference("token"));
                params.put("version", context.getString(R.string.version_asynctask));
                params.put("name", name);
                params.put("list", phone);
                // Volley refuses null form values.
                if (oldPhone != null)
                    params.put("list_old", oldPhone);
                if (oldName != null)
                    params.put("name_old", oldName);
                return params;
            }
        };
    }
}
