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
 * Request for user/tutorial: tells the server how far the user got in the tutorial.
 * The value is the caller's tutorial code; TutorialSlidePageFragment6 sends TUTORIAL_END (1) when
 * the tutorial is finished. The reply carries success.
 */
public class RequestTestMode {

    private final Context context;
    private final Response.Listener<String> listener;
    private final Response.ErrorListener errorListener;

    public RequestTestMode(Context context, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        this.context = context;
        this.listener = listener;
        this.errorListener = errorListener;
    }

    public StringRequestBase getStringRequest(final int value) {
        return new StringRequestBase(context, listener, errorListener) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("app", "user");
                params.put("req", "tutorial");
                params.put("token", new MainPreference(context).loadStringPreference("token"));
                params.put("version", context.getString(R.string.version_asynctask));
                params.put("value", String.valueOf(value));
                return params;
            }
        };
    }
}
