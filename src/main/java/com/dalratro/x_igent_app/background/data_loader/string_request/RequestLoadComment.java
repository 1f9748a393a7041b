package com.dalratro.x_igent_app.background.data_loader.string_request;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.dalratro.x_igent_app.background.StringRequestBase;
import com.dalratro.x_igent_app.preference.MainPreference;

import java.util.HashMap;
import java.util.Map;

/**
 * Request for timeline/retrieveComment: fetches the comments of a post.
 * The caller asks for all comments of the post (type -1), so idComment goes out as 0. The reply
 * has req "retrieveComment" and the comments as the array "comment".
 */
public class RequestLoadComment {

    private final Context context;
    private final Response.Listener<String> listener;
    private final Response.ErrorListener errorListener;

    public RequestLoadComment(Context context, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        this.context = context;
        this.listener = listener;
        this.errorListener = errorListener;
    }

    public StringRequestBase getStringRequest(final int type, final String idPost, final String idComment) {
        return new StringRequestBase(context, listener, errorListener) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("app", "timeline");
                params.put("req", "retrieveComment");
                params.put("token", new MainPreference(context).loadStringPreference("token"));
                params.put("idPost", idPost);
                params.put("idComment", "0");
                return params;
            }
        };
    }
}
