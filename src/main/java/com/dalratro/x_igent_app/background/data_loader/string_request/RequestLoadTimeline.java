package com.dalratro.x_igent_app.background.data_loader.string_request;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.dalratro.x_igent_app.background.StringRequestBase;
import com.dalratro.x_igent_app.preference.MainPreference;

import java.util.HashMap;
import java.util.Map;

/**
 * Request for timeline/retrieveNew with type loadone: fetches a single post by its id.
 * Same request the timeline screens build by hand, here for one post (the caller's type -1). The
 * reply has req "retrieveNew" and the post as posts[0].
 */
public class RequestLoadTimeline {

    private final Context context;
    private final Response.Listener<String> listener;
    private final Response.ErrorListener errorListener;

    public RequestLoadTimeline(Context context, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        this.context = context;
        this.listener = listener;
        this.errorListener = errorListener;
    }

    public StringRequestBase getStringRequest(final int type, final String idPost) {
        return new StringRequestBase(context, listener, errorListener) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("app", "timeline");
                params.put("req", "retrieveNew");
                params.put("token", new MainPreference(context).loadStringPreference("token"));
                params.put("type", "loadone");
                params.put("idPost", idPost);
                return params;
            }
        };
    }
}
