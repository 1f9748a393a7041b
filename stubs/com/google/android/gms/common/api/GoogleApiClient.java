// Stand-in for Google Play services' com.google.android.gms.common.api.GoogleApiClient: the Play
// services app is not used; connect() always succeeds and calls onConnected on the main looper.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context context;
        private ConnectionCallbacks callbacks;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder addApi(Api api) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            this.callbacks = callbacks;
            return this;
        }

        /** Never called back: connecting cannot fail. */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(context, callbacks);
        }
    }

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean connected = false;

    private final Runnable connectTask;

    private GoogleApiClient(Context context, final ConnectionCallbacks callbacks) {
        this.context = context;
        connectTask = new Runnable() {
            @Override
            public void run() {
                connected = true;
                callbacks.onConnected(null);
            }
        };
    }

    /** Connects asynchronously: onConnected follows on the main looper. */
    public void connect() {
        handler.post(connectTask);
    }

    /**
     * Drops the connection (and a pending connect). Location updates requested through this client
     * stop being delivered.
     */
    public void disconnect() {
        handler.removeCallbacks(connectTask);
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    /** The application context the client was built with. */
    public Context getContext() {
        return context;
    }
}
