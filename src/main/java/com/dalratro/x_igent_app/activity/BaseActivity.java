/*
 * Base for the app's screens. It sets the content view, optionally binds views, creates the
 * preference helper, and records a weak self-reference and a log TAG. It also manages one shared
 * request and dialog cycle. A subclass assigns stringRequest, and then addRequest queues it and
 * may show a waiting dialog. The subclass's response handlers call responsePrepare or
 * errorResponsePrepare to dismiss that dialog. onDestroy cancels the request. Only one dialog is
 * tracked at a time: each show method dismisses the previous dialog before replacing it.
 */
package com.dalratro.x_igent_app.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.orhanobut.logger.Logger;
import com.dalratro.x_igent_app.background.AppController;
import com.dalratro.x_igent_app.background.StringRequestBase;
import com.dalratro.x_igent_app.preference.MainPreference;
import com.dalratro.x_igent_app.util.DialogUtil;
import com.dalratro.x_igent_app.util.StringUtil;

import java.lang.ref.WeakReference;

public abstract class BaseActivity extends AppCompatActivity {

	/**
	 * Passed to DialogUtil.isActivityFinishing, which guards every dialog call except the cleanup
	 * in onDestroy.
	 */
	protected WeakReference < AppCompatActivity > weakReference;
	/**
	 * The single dialog currently on screen; waiting, warning and error dialogs all share this
	 * field.
	 */
	protected AlertDialog alertDialog;
	/**
	 * Subclasses assign the request before calling addRequest; only the most recently assigned
	 * request is cancelled in onDestroy.
	 */
	protected StringRequestBase stringRequest;
	protected MainPreference pref;
	protected String TAG;

	protected abstract int getContentViewId();

	/**
	 * Same setup as the one-argument onCreate, but passing false skips ButterKnife binding so a
	 * subclass can bind later, after it has inflated views at runtime.
	 */
	protected void onCreate(@Nullable Bundle savedInstanceState, boolean isBind) {
		super.onCreate(savedInstanceState);
		setContentView(getContentViewId());
		if (isBind) {
			ButterKnife.bind(this);
		}
		pref = new MainPreference(getApplicationContext());
		weakReference = new WeakReference < > (this);
		TAG = getClass()
			.getSimpleName();
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getContentViewId());
		ButterKnife.bind(this);
		pref = new MainPreference(getApplicationContext());
		weakReference = new WeakReference < > (this);
		TAG = getClass()
			.getSimpleName();
	}

	protected boolean addRequest(String tag) {
		return addRequest(tag, true);
	}

	/**
	 * Queues stringRequest under the given tag. Returns false and does nothing when no request is
	 * set or the activity is finishing.
	 */
	protected boolean addRequest(String tag, boolean isShowAlert) {
		if ((stringRequest != null) && !DialogUtil.isActivityFinishing(weakReference)) {
			if (isShowAlert) {
				DialogUtil.dismissAlertDialog(alertDialog);
				alertDialog = DialogUtil.getWaitingDialog(this);
				alertDialog.show();
			}
			AppController
				.getInstance(getApplicationContext())
				.addToRequestQueue(stringRequest, tag);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Optionally logs the raw response, as "null response" for an empty one, then closes the
	 * waiting dialog if the activity is still alive.
	 */
	protected void responsePrepare(String json, boolean showLog) {
		if (showLog) {
			if (StringUtil.isEmpty(json)) {
				Logger.d("null response");
			} else {
				Logger.json(json);
			}
		}

		if (!DialogUtil.isActivityFinishing(weakReference)) {
			DialogUtil.dismissAlertDialog(alertDialog);
		}

	}

	protected void responsePrepare(String json) {
		responsePrepare(json, true);
	}

	/**
	 * Re-shows whatever alertDialog holds, so a dialog must already have been created by one of
	 * the other methods.
	 */
	protected void showDialog() {
		if (!DialogUtil.isActivityFinishing(weakReference)) {
			alertDialog.show();
		}
	}

	protected void dismissDialog() {
		if (!DialogUtil.isActivityFinishing(weakReference)) {
			DialogUtil.dismissAlertDialog(alertDialog);
		}
	}

	/**
	 * Replaces any open dialog with an error dialog built from the Volley error and the title.
	 */
	protected void errorResponsePrepare(VolleyError error, String title) {
		if (!DialogUtil.isActivityFinishing(weakReference)) {
			DialogUtil.dismissAlertDialog(alertDialog);
			alertDialog = DialogUtil.onErrorResponseDialog(this, error, title);
			alertDialog.show();
		}
	}

	protected void showWarningDialog(String titleStr, String messageStr) {
		if (!DialogUtil.isActivityFinishing(weakReference)) {
			DialogUtil.dismissAlertDialog(alertDialog);
			alertDialog = DialogUtil.getWarningDialog(this, titleStr, messageStr);
			alertDialog.show();
		}
	}

	protected void showWaitingDialog() {
		if (!DialogUtil.isActivityFinishing(weakReference)) {
			DialogUtil.dismissAlertDialog(alertDialog);
			alertDialog = DialogUtil.getWaitingDialog(this);
			alertDialog.show();
		}
	}

	/**
	 * Cancelling the pending request stops its listener from being called after destroy; the
	 * dialog is dismissed before super to avoid leaking its window.
	 */
	@Override
	protected void onDestroy() {
		if (stringRequest != null) {
			stringRequest.cancel();
		}
		DialogUtil.dismissAlertDialog(alertDialog);
		super.onDestroy();
	}

}
