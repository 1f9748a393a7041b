/*
 * Shared base for the app's background network tasks, holding the context, the listener and a tag.
 * It forwards onPreExecute to the listener. Each subclass returns a status string from
 * doInBackground and turns it into one of the result codes below in onPostExecute.
 */
package com.dalratro.x_igent_app.background.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.dalratro.x_igent_app.interfaces.AsyncTaskListener;

public abstract class AsyncTaskInternetBase extends AsyncTask<Object, Integer, String> {

    protected Context context;
    protected final AsyncTaskListener listener;
    protected final String logD;

    /**
     * Result codes are passed as the first listener argument.
     */
    public static final int RESULT_SENT_ERROR = -1;
    public static final int RESULT_JSON_EXCEPTION = -2;
    public static final int RESULT_SUCCESS = -3;
    public static final int RESULT_NOT_SUCCESS = -4;
    public static final int RESULT_SKIP_PROCESS = -5;

    public AsyncTaskInternetBase(Context context, AsyncTaskListener listener, String logD) {
        this.context = context;
        this.listener = listener;
        this.logD = logD;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (listener != null)
            listener.onPreExecute();
    }

    @Override
    protected abstract String doInBackground(Object... params);

    @Override
    protected abstract void onPostExecute(String status);
}
