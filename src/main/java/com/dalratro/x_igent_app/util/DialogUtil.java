package com.dalratro.x_igent_app.util;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.ProgressBar;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.dalratro.x_igent_app.R;

import java.lang.ref.WeakReference;

/**
 * Builds the app's common dialogs. The dialogs are returned unshown; the caller shows them.
 */
public class DialogUtil {

    /**
     * True when there is no activity left to show a dialog on: the reference or the activity is
     * gone, or the activity is finishing.
     */
    public static boolean isActivityFinishing(WeakReference<AppCompatActivity> weakReference) {
        return weakReference == null || weakReference.get() == null || weakReference.get().isFinishing();
    }

    /**
     * Dismisses the dialog if it exists and is showing.
     */
    public static void dismissAlertDialog(AlertDialog alertDialog) {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    /**
     * A spinner that cannot be cancelled, shown while a request runs.
     */
    public static AlertDialog getWaitingDialog(Activity activity) {
        int padding = activity.getResources().getDimensionPixelSize(R.dimen.layout_margin);
        ProgressBar progressBar = new ProgressBar(activity);
        progressBar.setIndeterminate(true);
        progressBar.setPadding(padding, padding, padding, padding);
        return new AlertDialog.Builder(activity)
                .setView(progressBar)
                .setCancelable(false)
                .create();
    }

    /**
     * A title and message with an OK button that just closes the dialog.
     */
    public static AlertDialog getWarningDialog(Activity activity, String title, String message) {
        return new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .create();
    }

    /**
     * Explains a failed Volley request; without a title the general error title is used.
     */
    public static AlertDialog onErrorResponseDialog(Activity activity, VolleyError error, String title) {
        int messageId;
        if (error instanceof NoConnectionError) {
            messageId = R.string.err_con_unavailable;
        } else if (error instanceof TimeoutError || error instanceof NetworkError) {
            messageId = R.string.err_con_io;
        } else if (error instanceof ParseError) {
            messageId = R.string.err_json;
        } else if (error instanceof ServerError || error instanceof AuthFailureError) {
            messageId = R.string.data_error_sent_occured;
        } else {
            messageId = R.string.error_occured;
        }
        if (title == null) title = activity.getString(R.string.error_occured);
        return getWarningDialog(activity, title, activity.getString(messageId));
    }
}
