/*
 * Shows the newest point of one panic session, chosen by the email and session extras, and on
 * confirm sends a verify request for it. The click builds the request in the shared stringRequest
 * field and queues it. The reply comes to onResponse, which rewrites every row of the session as
 * verified and confirmed, returns RESULT_OK and closes. A refused reply or unreadable JSON shows a
 * dialog and leaves the rows unchanged, since the rows are written only after the success flag has
 * been read.
 */
package com.dalratro.x_igent_app.activity;

import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import butterknife.Bind;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.splunk.mint.Mint;
import com.dalratro.x_igent_app.R;
import com.dalratro.x_igent_app.background.StringRequestBase;
import com.dalratro.x_igent_app.data_class.Logger;
import com.dalratro.x_igent_app.helper.DatabaseHelperPanicHistory;
import com.dalratro.x_igent_app.util.DateTimeFunction;
import com.dalratro.x_igent_app.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Police role: verifies one incident session (app=emerge, req=verify), marks its rows verified.
 */
public class VerificationActivity extends BaseActivity implements Response.Listener<String>, Response.ErrorListener {
    @Bind(R.id.tb_toolbar)
    Toolbar toolbar;
    @Bind(R.id.tv_name)
    AppCompatTextView tvName;
    @Bind(R.id.tv_date_time)
    AppCompatTextView tvDateTime;
    @Bind(R.id.tv_address)
    AppCompatTextView tvAddress;
    @Bind(R.id.bt_ok)
    AppCompatButton btOk;

    private String email;
    private long session;
    private DatabaseHelperPanicHistory dbPanicHistory;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_verification;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Mint.initAndStartSession(this, getResources().getString(R.string.splunkmint_api_key));

        if (toolbar != null) {
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(getString(R.string.title_activity_verification));
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        }

        // The caller writes "extraSessionId" with a lower-case d, unlike the map's "extraSessionID".
        email = getIntent().getStringExtra("extraEmail");
        // Defaults to 0 when the extra is absent, and every lookup below then uses session 0.
        session = getIntent().getLongExtra("extraSessionId", 0);
        dbPanicHistory = new DatabaseHelperPanicHistory(getApplicationContext());

        // Newest row first: it names the person and gives the latest time and place.
        ArrayList<Logger> listLogger = dbPanicHistory.getUserLoggerBySession(email, session, false);
        // With no row, the three texts keep their layout values, yet the confirm button is still
        // wired below.
        if (listLogger.size() > 0) {
            Logger logger = listLogger.get(0);
            tvName.setText(logger.getName());
            tvDateTime.setText(DateTimeFunction.getDateTimeHumanVisibility3(getApplicationContext(), logger.getDateTime()));
            if (StringUtil.isEmpty(logger.getAddress())) {
                // Without a saved address, the coordinates are shown joined by a comma; for
                // example, latitude -6.2 and longitude 106.8 show as "-6.2, 106.8".
                tvAddress.setText(String.valueOf(logger.getLatitude()) + ", " + String.valueOf(logger.getLongitude()));
            } else {
                tvAddress.setText(logger.getAddress());
            }
        }

        btOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click replaces stringRequest with a new request built from the email and
                // session read in onCreate.
                stringRequest = new StringRequestBase(getApplicationContext(), VerificationActivity.this, VerificationActivity.this) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> params = new HashMap<>();
                        params.put("app", "emerge");
                        params.put("req", "verify");
                        // getParams is called when Volley builds the request body, so the token
                        // sent is the one saved under "token" at that moment.
                        params.put("token", pref.loadStringPreference("token"));
                        params.put("email", email);
                        // The session id travels as decimal text; for example, 42 becomes "42".
                        params.put("session_id", String.valueOf(session));
                        return params;
                    }
                };
                addRequest(TAG);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up behaves as Back, which sets no result, so the caller gets RESULT_CANCELED.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResponse(String response) {
        // Called before parsing, so it runs even when the reply is not valid JSON.
        responsePrepare(response);
        try {
            JSONObject jObj = new JSONObject(response);
            if (jObj.getBoolean("success")) {
                // Confirmed YES keeps the session when the victim later reports safe; the push
                // handler deletes a handled session only while it is unconfirmed or refused.
                ArrayList<Logger> listLogger = dbPanicHistory.getUserLoggerBySession(email, session, true);
                for (Logger logger : listLogger) {
                    logger.setPanicStatus(Logger.LOG_STATUS_VERIFIED);
                    logger.setConfirmed(Logger.LOG_CONFIRM_YES);
                    dbPanicHistory.updateLogger(logger);
                }
                // Lets the caller tell a completed verification apart from leaving with Back.
                setResult(RESULT_OK);
                finish();
            } else {
                showWarningDialog(getString(R.string.verification_failed), jObj.getString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            showWarningDialog(getString(R.string.verification_failed), getString(R.string.data_error_sent_occured));
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        errorResponsePrepare(volleyError, getString(R.string.verification_failed));
    }
}
