/*
 * Asks the server to reset the password for an entered email address and reports the outcome in a
 * warning dialog. The OK button checks locally that the email is present and well formed, then
 * builds a RequestForgetPassword whose callbacks are this activity and queues it through
 * BaseActivity's addRequest. onResponse reads "success" and "message" from the JSON reply to
 * choose the dialog, and closes the screen only after a successful reset's dialog is dismissed.
 * Network failures go to errorResponsePrepare with the reset-failed title.
 */
package com.dalratro.x_igent_app.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import butterknife.Bind;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.splunk.mint.Mint;
import com.dalratro.x_igent_app.R;
import com.dalratro.x_igent_app.background.data_loader.string_request.RequestForgetPassword;
import com.dalratro.x_igent_app.util.DialogUtil;
import com.dalratro.x_igent_app.util.InternetUtility;
import com.dalratro.x_igent_app.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordActivity extends BaseActivity implements Response.Listener<String>,Response.ErrorListener{
    @Bind(R.id.tb_toolbar)
    Toolbar toolbar;
    @Bind(R.id.et_email)
    AppCompatEditText etEmail;
    @Bind(R.id.bt_ok)
    AppCompatButton btOk;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_forget_password;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts the Splunk MINT crash-reporting session with the key from string resources,
        // before any other setup in this screen.
        Mint.initAndStartSession(this, getResources().getString(R.string.splunkmint_api_key));

        if (toolbar != null) {
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        }
        // Keeps the soft keyboard hidden when the screen opens, even though it has an input field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        btOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = etEmail.getText().toString();
                // Emptiness is checked first, so a blank field shows "complete the data fields"
                // rather than "invalid email"; no request is sent unless both checks pass.
                if (StringUtil.isEmpty(email)) {
                    showWarningDialog(getString(R.string.reset_password_failed), getString(R.string.please_complete_data_fields));
                } else {
                    if (!InternetUtility.checkEmailAddress(email)) {
                        showWarningDialog(getString(R.string.reset_password_failed), getString(R.string.invalidate_email));
                    } else {
                        // The request is stored in BaseActivity's stringRequest field and then
                        // queued by addRequest. Inside this anonymous listener,
                        // this.getClass().getSimpleName() is the listener class's name, not the
                        // activity's.
                        stringRequest = new RequestForgetPassword(getApplicationContext(), ForgetPasswordActivity.this, ForgetPasswordActivity.this).getStringRequest(email);
                        addRequest(this.getClass().getSimpleName());
                    }
                }
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResponse(String response) {
        // Runs before parsing, so whatever BaseActivity does on a reply happens even when the JSON
        // turns out to be malformed.
        responsePrepare(response);
        try {
            JSONObject jObj = new JSONObject(response);
            Boolean sukses = jObj.getBoolean("success");
            String msg = jObj.getString("message");
            // The message decides first: "No Data Found" means an unregistered email whatever
            // "success" says. Otherwise success=true means the reset was sent, and success=false
            // is shown as an unconfirmed account.
            if (!msg.equals("No Data Found")){
                if (sukses){
                    alertDialog = DialogUtil.getWarningDialog(this, getString(R.string.password_reset_successfull), getString(R.string.new_password_sent_to_your_email));
                    // Only the success dialog finishes the activity when it is dismissed; the
                    // other dialogs leave the user on this screen to retry.
                    alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    });
                } else {
                    alertDialog = DialogUtil.getWarningDialog(this, getString(R.string.account_is_not_active), getString(R.string.you_have_not_made_a_confirmation_by_email));
                }
            } else {
                alertDialog = DialogUtil.getWarningDialog(this, getString(R.string.email_not_registered), getString(R.string.please_register_first));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A reply without a boolean "success" or a string "message" lands here and is shown as
            // a data error rather than crashing.
            alertDialog = DialogUtil.getWarningDialog(this, getString(R.string.reset_password_failed), getString(R.string.data_error_sent_occured));
        }
        // Shows whichever alertDialog one of the branches above assigned; every path through the
        // try or catch sets one.
        showDialog();
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // The reset-failed title is passed so the error dialog matches the one used for local
        // validation failures.
        errorResponsePrepare(volleyError, getString(R.string.reset_password_failed));
    }
}
