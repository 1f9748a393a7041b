/*
 * Takes an email and password, sends them as a login request and, on a successful reply, stores
 * the session, profile values and whitelist locally before opening the next screen. The click
 * handler builds the request in the shared stringRequest field and queues it with addRequest,
 * passing this activity as both the reply and the error listener. The password field carries the
 * typed value from the click to onResponse. A refused login, unreadable JSON or network error
 * shows a warning dialog and keeps this screen open.
 */
package com.dalratro.x_igent_app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.view.WindowManager;

import butterknife.Bind;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.splunk.mint.Mint;
import com.dalratro.x_igent_app.R;
import com.dalratro.x_igent_app.activity.tutorial_general.TutorialGeneralActivity;
import com.dalratro.x_igent_app.background.StringRequestBase;
import com.dalratro.x_igent_app.data_class.Whitelist;
import com.dalratro.x_igent_app.helper.DatabaseHelperWhitelist;
import com.dalratro.x_igent_app.preference.MainPreference;
import com.dalratro.x_igent_app.util.BroadcastProviderFunction;
import com.dalratro.x_igent_app.util.StringUtil;
import com.dalratro.x_igent_app.util.WidgetUpdater;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Login with email and password (app=user, req=login); opens the tutorial or the main screen.
 */
public class LoginActivity extends BaseActivity implements Response.Listener<String>, Response.ErrorListener {
    @Bind(R.id.et_email)
    AppCompatEditText etEmail;
    @Bind(R.id.et_password)
    AppCompatEditText etPassword;
    @Bind(R.id.bt_login)
    AppCompatButton btLogin;
    @Bind(R.id.tv_forget_password)
    AppCompatTextView tvForgetPassword;

    /**
     * The password as sent; the reply does not carry it, and createLoginSession stores its hash.
     */
    private String password;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_login;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Mint.initAndStartSession(this, getResources().getString(R.string.splunkmint_api_key));
        // Keeps the soft keyboard hidden when the screen opens, so it appears only once a field is
        // tapped.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        btLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String email = etEmail.getText().toString();
                // Kept in the field rather than a local so getParams and onResponse both see this
                // value. A second click overwrites it.
                password = etPassword.getText().toString();
                // If either field is empty, only the dialog is shown and no request is sent.
                if (StringUtil.isEmpty(email) || StringUtil.isEmpty(password)) {
                    showWarningDialog(getString(R.string.login_failed), getString(R.string.please_complete_data_fields));
                } else {
                    // Login sends no token: the reply hands one out.
                    stringRequest = new StringRequestBase(getApplicationContext(), LoginActivity.this, LoginActivity.this) {
                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            Map<String, String> params = new HashMap<>();
                            params.put("app", "user");
                            params.put("req", "login");
                            params.put("email", email);
                            params.put("password", password);
                            return params;
                        }
                    };
                    // Queues the request under this activity's tag. The reply then arrives in
                    // onResponse or onErrorResponse.
                    addRequest(TAG);
                }
            }
        });

        tvForgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the reset screen on top of this one, which stays in the back stack.
                startActivity(new Intent(getApplicationContext(), ForgetPasswordActivity.class));
            }
        });
    }

    /**
     * Reads {success, message} and, on success, data[0] with name, email, phone, token, role
     * (0 user, 1 police), gender (0 none, 1 male, 2 female), birthDate (ms), tutorial (boolean) and
     * whitelist (the contacts the server holds, each with name, list and status).
     */
    @Override
    public void onResponse(String response) {
        // Called before parsing, so it runs even when the reply turns out not to be valid JSON.
        responsePrepare(response);
        try {
            JSONObject jObj = new JSONObject(response);
            if (jObj.getBoolean("success")) {
                // Only the first element of data is read. An empty or missing array throws
                // JSONException and lands in the catch below.
                JSONObject jUser = jObj.getJSONArray("data").getJSONObject(0);
                boolean tutorial = jUser.getBoolean("tutorial");

                pref.createLoginSession(jUser.getString("email"), password, jUser.getString("name"),
                        jUser.getString("token"), true, jUser.getString("phone"));
                // Role and gender are stored as the raw ints from the reply, without any range
                // check.
                pref.saveIntegerPreference(MainPreference.KEY_ROLE, jUser.getInt("role"));
                pref.saveIntegerPreference(MainPreference.KEY_GENDER, jUser.getInt("gender"));
                pref.saveLongPreference(MainPreference.KEY_BIRTH_DATE, jUser.getLong("birthDate"));
                pref.saveBooleanPreference(MainPreference.KEY_TUTORIAL, tutorial);
                // Logout emptied the whitelist table: it is filled again from the server's copy.
                JSONArray jWhitelist = jUser.getJSONArray("whitelist");
                DatabaseHelperWhitelist dbWhitelist = new DatabaseHelperWhitelist(getApplicationContext());
                // Each contact becomes one inserted row, in reply order. A contact missing a field
                // throws, and control jumps to the catch with the earlier rows already written.
                for (int i = 0; i < jWhitelist.length(); i++) {
                    JSONObject jContact = jWhitelist.getJSONObject(i);
                    dbWhitelist.insertWhitelist(new Whitelist(jContact.getString("name"),
                            jContact.getString("list"), jContact.getInt("status")));
                }
                // Runs after the inserts, so any widget update reads the restored whitelist.
                WidgetUpdater.sendUpdateWidget(getApplicationContext());
                // Logout disabled the boot, network, location and auto-answer receivers.
                BroadcastProviderFunction.enableAllReceiver(getApplicationContext());

                Intent intent;
                // A tutorial value of false means the tutorial has not been finished, so it opens
                // first. SplashscreenActivity makes the same choice from KEY_TUTORIAL.
                if (!tutorial) {
                    intent = new Intent(getApplicationContext(), TutorialGeneralActivity.class);
                } else {
                    intent = new Intent(getApplicationContext(), MainActivity.class);
                }
                startActivity(intent);
                // Removes login from the back stack, so Back from the next screen does not return
                // here.
                finish();
            } else {
                showWarningDialog(getString(R.string.login_failed), jObj.getString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Preferences saved before the failing field stay saved, while the user remains on
            // this screen.
            showWarningDialog(getString(R.string.login_failed), getString(R.string.data_error_sent_occured));
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        errorResponsePrepare(volleyError, getString(R.string.login_failed));
    }
}
