package com.dalratro.x_igent_app.background.data_loader.string_request;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.dalratro.x_igent_app.R;
import com.dalratro.x_igent_app.background.StringRequestBase;

import java.util.HashMap;
import java.util.Map;

/**
 * Request for user/forgetPassword: asks the server to reset the password of an email.
 * Sent from the login side, before any token exists, so only the email goes out.
 * The reply carries success and message.
 */
public class RequestForgetPassword {

    private final Context context;
    private final Response.Listener<String> listener;
    private final Response.ErrorListener errorListener;

    public RequestForgetPassword(Context context, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        this.context = context;
        this.listener = listener;
        this.errorListener = errorListener;
    }

    public StringRequestBase getStringRequest(final String email) {
        return new StringRequestBase(context, listener, errorListener) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("app", "user");
                params.put("req", "forgetPassword");
                params.put("version", context.getString(R.string.version_asynctask));
                params.put("email", email);
                return params;
            }
        };
    }
}
