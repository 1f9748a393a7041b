/*
 * Lets the user replace the stored phone number. The current value is read from pref in onCreate,
 * shown in the field in onCreateView, and compared with the entry when the button is tapped. A
 * valid, changed number is sent through a RequestSettings string request. onResponse then saves it
 * as "phoneValue" and closes the screen, or shows a dialog chosen by the server's message.
 * sentPhone carries the number from the click to the asynchronous reply.
 */
package com.dalratro.x_igent_app.fragment.settings_fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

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

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentChangePhone extends BaseFragment implements Response.Listener<String>, Response.ErrorListener {

    @Bind(R.id.bt_ok) AppCompatButton btOk;
    @Bind(R.id.et_new_phone) AppCompatEditText etPhone;

    /**
     * Holds the "phoneValue" preference as it was at creation. It is used both to fill the field
     * and to reject an unchanged entry.
     */
    private String oldPhone;
    /** The phone as sent, saved when the server accepts it. */
    private String sentPhone;

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_change_phone;
    }

    @Override
    protected String getActionBarTitle(){
        return getString(R.string.title_activity_change_phone);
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

        // This is loaded in onCreate, before onCreateView uses it to fill the field.
        oldPhone = pref.loadStringPreference("phoneValue");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // etPhone is used right after this call, so the base class's onCreateView must already
        // have inflated the layout and bound the views.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // A null or empty stored phone leaves the field blank.
        if(oldPhone != null && !oldPhone.isEmpty()){
            etPhone.setText(oldPhone);
        }

        // The soft keyboard is forced open only if the field actually takes focus, so the user can
        // start typing at once.
        if (etPhone.requestFocus()) {
            InputMethodManager imm = ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE));
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        btOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newPhone = etPhone.getText().toString();

                // The format is checked first, by StringUtil.isInvalidPhone, and only then
                // equality with oldPhone. A valid entry identical to the stored number gets the
                // same-phone warning, and nothing is sent.
                if(StringUtil.isInvalidPhone(newPhone)){
                    showWarningDialog(getString(R.string.change_phone_failed),
                            getString(R.string.please_complete_data_fields));
                }
                else if(newPhone.equals(oldPhone)){
                    showWarningDialog(getString(R.string.change_phone_failed),
                            getString(R.string.the_new_phone_is_the_same_with_old_phone));
                }
                else{
                    // The number is kept so that the saved preference is what was actually sent,
                    // not what the field holds when the reply arrives.
                    sentPhone = newPhone;
                    stringRequest = new RequestSettings(context, FragmentChangePhone.this,
                            FragmentChangePhone.this).getStringRequest(RequestSettings.CODE_CHANGE_PHONE,
                            newPhone);
                    addRequest(getClass().getSimpleName());
                }
            }
        });
    }

    @Override
    public void onResponse(String json) {
        responsePrepare(json);

        try {
            JSONObject jObj = new JSONObject(json);
            Boolean success = jObj.getBoolean("success");
            String message = jObj.getString("message");

            if(success){
                // Save Data to Preference
                pref.saveStringPreference("phoneValue", sentPhone);

                try {
                    // popBackStack throws IllegalStateException after the state has been saved.
                    // The fallback puts a new FragmentSettings in fr_content with
                    // commitAllowingStateLoss.
                    getActivity().getSupportFragmentManager().popBackStack();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    getFragmentManager().beginTransaction().replace(R.id.fr_content, new FragmentSettings()).commitAllowingStateLoss();
                }

                LocationUtil.updateLocation(context);
            }
            else{
                // Two server codes are recognised: change_phone_failed_code means the number is
                // already used by another user, and change_parameter_failed_code asks the user to
                // log in again. Any other message gets the generic error.
                if(message.equals(context.getString(R.string.change_phone_failed_code))){
                    alertDialog = DialogUtil.getWarningDialog( getActivity(),
                            getString(R.string.change_phone_failed),
                            getString(R.string.phone_number_has_been_used_by_other_user));
                }
                else if(message.equals(context.getString(R.string.change_parameter_failed_code))){
                    alertDialog = DialogUtil.getWarningDialog( getActivity(),
                            getString(R.string.error_occured),
                            getString(R.string.please_logout_and_login_again));
                }
                else {
                    alertDialog = DialogUtil.getWarningDialog( getActivity(),
                            getString(R.string.change_phone_failed),
                            getString(R.string.data_error_sent_occured));
                }

                showDialog();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            showWarningDialog(getString(R.string.change_phone_failed),
                    getString(R.string.data_error_sent_occured));
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Network and HTTP failures are passed to errorResponsePrepare with the change-phone
        // failure title.
        errorResponsePrepare(error, getString(R.string.change_phone_failed));
    }
}
