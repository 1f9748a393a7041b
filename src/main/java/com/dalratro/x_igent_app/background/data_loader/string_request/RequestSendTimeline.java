package com.dalratro.x_igent_app.background.data_loader.string_request;

import android.content.Context;
import android.location.Location;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.dalratro.x_igent_app.background.StringRequestBase;
import com.dalratro.x_igent_app.preference.MainPreference;

import java.util.HashMap;
import java.util.Map;

/**
 * Request for timeline/createPost: publishes a new post with the place it was written.
 * Category is 1-based. The location may still be null when the user sends, then 0, 0 goes out.
 * The reply carries success and the new idPost (for the photo upload).
 */
public class RequestSendTimeline {

    private final Context context;
    private final Response.Listener<String> listener;
    private final Response.ErrorListener errorListener;

    public RequestSendTimeline(Context context, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        this.context = context;
        this.listener = listener;
        this.errorListener = errorListener;
    }

    public StringRequestBase getStringRequest(final String content, final int category, final Location location) {
        return new StringRequestBase(context, listener, errorListener) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("app", "timeline");
                params.put("req", "createPost");
                params.put("token", new MainPreference(context).loadStringPreference("token"));
                params.put("content", content);
                params.put("category", String.valueOf(category));
                params.put("latitude", String.valueOf(location != null ? location.getLatitude() : 0));
                params.put("longitude", String.valueOf(location != null ? location.getLongitude() : 0));
                return params;
            }
        };
    }
}
