/*
 * Builds the Volley request that posts a comment. The context and listeners are kept at
 * construction; getStringRequest closes over idPost and comment in a new StringRequestBase, whose
 * getParams builds the form only when Volley sends the request.
 */
package com.dalratro.x_igent_app.background.data_loader.string_request;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.dalratro.x_igent_app.background.StringRequestBase;
import com.dalratro.x_igent_app.preference.MainPreference;

import java.util.HashMap;
import java.util.Map;

/**
 * Request for timeline/createComment: adds a comment to a post.
 * The reply has req "createComment", the new idComment and its datetime.
 */
public class RequestSendComment {

    private final Context context;
    private final Response.Listener<String> listener;
    private final Response.ErrorListener errorListener;

    public RequestSendComment(Context context, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        this.context = context;
        this.listener = listener;
        this.errorListener = errorListener;
    }

    /**
     * Example: ("12", "Nice") sends app=timeline, req=createComment, the token, idPost=12 and
     * comment=Nice; the text is passed as given, with no trimming.
     */
    public StringRequestBase getStringRequest(final String idPost, final String comment) {
        return new StringRequestBase(context, listener, errorListener) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("app", "timeline");
                params.put("req", "createComment");
                // The token is read from the preferences at send time; no version field goes with
                // the timeline requests.
                params.put("token", new MainPreference(context).loadStringPreference("token"));
                params.put("idPost", idPost);
                params.put("comment", comment);
                return params;
            }
        };
    }
}
