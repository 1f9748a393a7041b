package com.dalratro.x_igent_app.background;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Singleton around a single RequestQueue, created on first use from the application context so
 * that activities, fragments, services and receivers all share it.
 */
public class AppController {

    private static AppController mInstance;

    private final RequestQueue mRequestQueue;

    private AppController(Context context) {
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized AppController getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new AppController(context);
        }
        return mInstance;
    }

    /**
     * Queues the request under the given tag (the callers pass their class name).
     */
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        req.setTag(tag);
        mRequestQueue.add(req);
    }
}
