/*
 * Lets the user change their password. The OK button checks three text fields, then sends the new
 * password through a RequestSettings string request, and onResponse or onErrorResponse handles the
 * server's reply. On success the returned name and token and the sent password are written through
 * pref, and the screen closes by popping the back stack. Both listeners are attached in
 * onActivityCreated, after the views are bound. sentPassword carries the value from the click to
 * the asynchronous reply.
 */
package com.dalratro.x_igent_app.fragment.settings_fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import butterknife.Bind;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dalratro.x_igent_app.R;
import com.dalratro.x_igent_app.background.data_loader.string_request.RequestSettings;
import com.dalratro.x_igent_app.fragment.activity_fragment.BaseFragment;
import com.dalratro.x_igent_app.fragment.activity_fragment.FragmentSettings;
import com.dalratro.x_igent_app.util.DialogUtil;
import com.dalratro.x_igent_app.util.LocationUtil;
import com.dalratro.x_igent_app.util.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentChangePassword extends BaseFragment implements Response.Listener<String>, Response.ErrorListener{

    @Bind(R.id.bt_ok) AppCompatButton btOk;
    @Bind(R.id.et_old_password) AppCompatEditText etOldPassword;
    @Bind(R.id.et_new_password) AppCompatEditText etNewPassword;
    @Bind(R.id.et_re_password) AppCompatEditText etRePassword;
    @Bind(R.id.ib_show_old_password) ImageButton ibShowOldPassword;

    /**
     * Records whether the old-password field shows plain text; it starts false, so the first tap
     * reveals the text.
     */
    private boolean isOldPasswordShow = false;
    /** The password as sent, saved when the server accepts it. */
    private String sentPassword;

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_change_password;
    }

    @Override
    protected String getActionBarTitle(){
        return getString(R.string.title_activity_change_password);
    }

    @Override
    protected boolean showDrawerToggle(){
        return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Each tap flips isOldPasswordShow and changes the icon and the transformation together,
        // keeping the three in step. A null transformation method shows the raw text, and a new
        // PasswordTransformationMethod masks it again.
        ibShowOldPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isOldPasswordShow){
                    isOldPasswordShow = false;
                    ibShowOldPassword.setImageResource(R.drawable.ic_visibility_grey_24dp);
                    etOldPassword.setTransformationMethod(new PasswordTransformationMethod());
                }
                else{
                    isOldPasswordShow = true;
                    ibShowOldPassword.setImageResource(R.drawable.ic_visibility_off_24dp);
                    etOldPassword.setTransformationMethod(null);
                }
            }
        });

        btOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String oldPassword = etOldPassword.getText().toString();
                String newPassword = etNewPassword.getText().toString();
                String reenterPassword = etRePassword.getText().toString();

                // The checks run in order and stop at the first failure: any empty field, an old
                // password that pref.isPasswordValue rejects, a confirmation that differs from the
                // new password, then a new password equal to the old one. For example, old "abc",
                // new "xyz" and confirmation "xyy" pass the first two checks and fail the third,
                // so no request is sent.
                if( StringUtil.isEmpty(oldPassword) || StringUtil.isEmpty(newPassword)
                        || StringUtil.isEmpty(reenterPassword)){
                    showWarningDialog(getString(R.string.change_password_failed),
                            getString(R.string.please_complete_data_fields));
                }
                else if(!pref.isPasswordValue(oldPassword)){
                    showWarningDialog(getString(R.string.change_password_failed),
                            getString(R.string.the_password_is_wrong));
                }
                else if(!newPassword.equals(reenterPassword)){
                    showWarningDialog(getString(R.string.change_password_failed),
                            getString(R.string.password_and_password_confirmation_is_not_equal));
                }
                else if(newPassword.equals(oldPassword)){
                    showWarningDialog(getString(R.string.change_password_failed),
                            getString(R.string.the_new_password_is_the_same_with_old_password));
                }
                else {
                    // The new password is kept here so that onResponse saves exactly what was
                    // sent, not what the field holds when the reply arrives.
                    sentPassword = newPassword;
                    // stringRequest is assigned before addRequest, which is passed only a tag,
                    // here the class's simple name "FragmentChangePassword".
                    stringRequest = new RequestSettings(context, FragmentChangePassword.this,
                            FragmentChangePassword.this).getStringRequest(RequestSettings.CODE_CHANGE_PASSWORD,
                            newPassword);
                    addRequest(getClass().getSimpleName());
                }
            }
        });
    }

    @Override
    public void onResponse(String json) {
        responsePrepare(json);

        try {
            // The reply must contain a boolean "success" and a string "message". Both are read
            // before the branch, so a reply missing either key goes to the catch block's failure
            // dialog.
            JSONObject jObj = new JSONObject(json);
            Boolean success = jObj.getBoolean("success");
            String message = jObj.getString("message");

            if(success){
                // "data" is read as a string and parsed as a JSON array, and only its first object
                // is used, for the "name" and "token" saved below.
                JSONObject obj = new JSONArray(jObj.getString("data")).getJSONObject(0);

                // Save Data to Preference
                pref.saveStringPreference("nameValue", obj.getString("name"));
                pref.savePasswordPreference(sentPassword);
                pref.saveStringPreference("token", obj.getString("token"));

                try {
                    // popBackStack throws IllegalStateException once the activity's state has been
                    // saved. The fallback then puts a new FragmentSettings in fr_content, and
                    // commitAllowingStateLoss lets that commit go through in that state.
                    getActivity().getSupportFragmentManager().popBackStack();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    getFragmentManager().beginTransaction().replace(R.id.fr_content, new FragmentSettings()).commitAllowingStateLoss();
                }

                LocationUtil.updateLocation(context);
            }
            else{
                // A server message equal to the change_parameter_failed_code string gets a dialog
                // asking the user to log out and log in again. Any other failure message gets the
                // generic send-error text. The dialog is built first and then shown by showDialog.
                if(message.equals(context.getString(R.string.change_parameter_failed_code))){
                    alertDialog = DialogUtil.getWarningDialog( getActivity(),
                            getString(R.string.error_occured),
                            getString(R.string.please_logout_and_login_again));
                }
                else {
                    alertDialog = DialogUtil.getWarningDialog( getActivity(),
                            getString(R.string.change_password_failed),
                            getString(R.string.data_error_sent_occured));
                }

                showDialog();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            showWarningDialog(getString(R.string.change_password_failed),
                    getString(R.string.data_error_sent_occured));
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Network and HTTP failures go to errorResponsePrepare with this screen's failure title.
        errorResponsePrepare(error, getString(R.string.change_password_failed));
    }
}
