/*
 * Base Volley request that posts to the URL in the str_url_post string resource and attaches its
 * own retry policy; subclasses supply the form fields by overriding getParams, as GPSService does.
 */
package com.dalratro.x_igent_app.background;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dalratro.x_igent_app.R;

/**
 * POST request to the configured URL with a fixed 12 s timeout and at most 2 retries; after them
 * retry() throws, so the error listener is called.
 */
public class StringRequestBase extends StringRequest {

    /**
     * Each request builds its own policy, so retryCount starts at zero per request and is not
     * shared.
     */
    private RetryPolicy retryPolicy = new RetryPolicy() {
        private int retryCount = 0;

        @Override
        public int getCurrentTimeout() {
            // Every attempt waits 12 s; the timeout does not grow between retries.
            return 12000;
        }

        @Override
        public int getCurrentRetryCount() {
            return retryCount;
        }

        @Override
        public void retry(VolleyError error) throws VolleyError {
            // Counts 0 and 1 allow a retry, and at 2 the error is thrown, giving three attempts in
            // all.
            if (retryCount >= 2)
                throw error;
            retryCount++;
        }
    };

    public StringRequestBase(Context context, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Method.POST, context.getString(R.string.str_url_post), listener, errorListener);
        super.setRetryPolicy(retryPolicy);
    }

    public StringRequestBase(Context context, String subUrl, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // subUrl is appended as given; no separator is added.
        super(Method.POST, context.getString(R.string.str_url_post) + subUrl, listener, errorListener);
        super.setRetryPolicy(retryPolicy);
    }
}
