package com.dalratro.x_igent_app.fragment.activity_fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.orhanobut.logger.Logger;
import com.dalratro.x_igent_app.R;
import com.dalratro.x_igent_app.background.AppController;
import com.dalratro.x_igent_app.background.StringRequestBase;
import com.dalratro.x_igent_app.interfaces.FragmentInteractionListener;
import com.dalratro.x_igent_app.preference.MainPreference;
import com.dalratro.x_igent_app.util.DialogUtil;
import com.dalratro.x_igent_app.util.StringUtil;

import java.lang.ref.WeakReference;

/**
 * Base activity ini merupakan dasar fragment tanpa toolbar. Metode request sudah terprogram.
 * Daftar isi method:
 * 1. onAttach
 * 2. on create view
 * 3. on destroy
 * 4. request data
 * 5. response prepare
 * 6. abstract methods (1)
 */
public abstract class BaseFragmentNonToolbar extends Fragment {
    protected AlertDialog alertDialog;
    protected Context context;
    protected WeakReference<AppCompatActivity> weakReference;
    protected Activity activity;
    protected FragmentInteractionListener interactionListener;
    protected MainPreference pref;
    protected StringRequestBase stringRequest;
    protected String TAG;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        this.activity = getActivity();
        /** Listener digunakan untuk melakukan komunikasi dua arah:
         * Menerima dan mengirimkan sinyal antara parent activity dan child fragment.
         * Selain itu listener internal ini sering digunakan untuk:
         * 1. menerima tap item menu drawer (biasanya menggunakan list view)
         * 2. ActionBar menampilkan hamburger icon (menu drawer) dan icon Up navigation
         * Errors detected:
         * ClassCastException mungkin terjadi.
         * */
        if (context instanceof FragmentInteractionListener) {
            // The instanceof check means this cast cannot fail, and the catch never runs; a host
            // that lacks the interface just leaves interactionListener null.
            try {
                interactionListener = (FragmentInteractionListener) context;
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }
        // The cast throws ClassCastException if the host is not an AppCompatActivity, so every
        // host activity must extend AppCompatActivity.
        weakReference = new WeakReference<>((AppCompatActivity) activity);
        pref = new MainPreference(context);
        TAG = getClass().getSimpleName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inisiasi View
        View view = inflater.inflate(getContentViewId(), container, false);
        ButterKnife.bind(this, view);
        return view;
    }


    @Override
    public void onDestroy() {
        // The request is cancelled before the dialog is dismissed, so any late response stops
        // arriving after this fragment is gone.
        if (stringRequest != null) stringRequest.cancel();
        DialogUtil.dismissAlertDialog(alertDialog);
        super.onDestroy();
    }

    /**
     * Request Data
     * Methods
     */
    protected boolean addRequest(String requestTag) {
        return addRequest(requestTag, true);
    }

    protected boolean addRequest(String requestTag, boolean showDialog) {
        // Returns false without queueing when no request was prepared or the activity is
        // finishing, so callers must assign stringRequest before calling this.
        if (stringRequest == null || DialogUtil.isActivityFinishing(weakReference)) return false;
        if (showDialog) {
            // A dialog still showing from an earlier call is dismissed before it is replaced, so
            // back-to-back calls leave no dialog on screen that nothing can dismiss.
            DialogUtil.dismissAlertDialog(alertDialog);
            alertDialog = DialogUtil.getWaitingDialog(activity);
            alertDialog.show();
        }
        AppController.getInstance(context).addToRequestQueue(stringRequest, requestTag);
        return true;
    }
    /**
     * Handler Layer
     * Methods
     */

    protected void responsePrepare(String response, boolean showLog) {
        if (showLog) {
            if (StringUtil.isEmpty(response)) Logger.d("null response");
            else Logger.json(response);
        }
        // The dialog is dismissed only while the activity is alive, because touching a dialog of a
        // finishing activity can throw a window error.
        if (!DialogUtil.isActivityFinishing(weakReference))
            DialogUtil.dismissAlertDialog(alertDialog);
    }

    protected void responsePrepare(String response) {
        responsePrepare(response, true);
    }

    protected void showDialog() {
        // This assumes alertDialog was built earlier, through addRequest or one of the show
        // methods; if it is still null, this line throws.
        if (!DialogUtil.isActivityFinishing(weakReference)) alertDialog.show();
    }

    protected void dismissDialog() {
        if (!DialogUtil.isActivityFinishing(weakReference)) DialogUtil.dismissAlertDialog(alertDialog);
    }

    /**
     * @param errorResponse Untuk handle HTTP error response:
     *                      - Dismiss waiting dialog
     *                      - Construct and show error description dialog
     * @param titleLabel    A title label that will be shown in error dialog
     * @return true jika dialog error ditampilkan
     */
    protected boolean errorResponsePrepare(VolleyError errorResponse, String titleLabel) {
        // Returns false when the activity is finishing, so the caller knows no error dialog was
        // shown.
        if (!DialogUtil.isActivityFinishing(weakReference)) {
            DialogUtil.dismissAlertDialog(alertDialog);
            alertDialog = DialogUtil.onErrorResponseDialog(activity, errorResponse, titleLabel);
            alertDialog.show();
            return true;
        } else return false;
    }

    protected void showFailedDialog(String errorLabel) {
        showWarningDialog(errorLabel, context.getString(R.string.err_json));
    }

    protected void showWarningDialog(String titleLabel, String messageLabel) {
        if (!DialogUtil.isActivityFinishing(weakReference)) {
            // At most one dialog is tracked: the current one is dismissed before the field is
            // overwritten, so no untracked dialog is left on screen.
            DialogUtil.dismissAlertDialog(alertDialog);
            alertDialog = DialogUtil.getWarningDialog(activity, titleLabel, messageLabel);
            alertDialog.show();
        }
    }

    protected void showWaitingDialog() {
        if (!DialogUtil.isActivityFinishing(weakReference)) {
            DialogUtil.dismissAlertDialog(alertDialog);
            alertDialog = DialogUtil.getWaitingDialog(activity);
            alertDialog.show();
        }
    }

    /**
     * Abstract methods
     */
    protected abstract int getContentViewId();
}
