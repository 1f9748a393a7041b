/*
 * Lets the user choose a gender and send it to the server, and saves it locally only after the
 * server reports success. onActivityCreated checks a radio button from the stored "genderValue"
 * preference and wires OK. OK turns the checked button into 1 or 2, keeps that number in
 * genderValue and sends it through RequestSettings. onResponse reads the JSON reply and either
 * saves genderValue and leaves the screen or shows a warning.
 */
package com.dalratro.x_igent_app.fragment.settings_fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatRadioButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dalratro.x_igent_app.R;
import com.dalratro.x_igent_app.background.data_loader.string_request.RequestSettings;
import com.dalratro.x_igent_app.fragment.activity_fragment.BaseFragment;
import com.dalratro.x_igent_app.fragment.activity_fragment.FragmentSettings;
import com.dalratro.x_igent_app.util.DialogUtil;
import com.dalratro.x_igent_app.util.LocationUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentChangeGender extends BaseFragment
        implements Response.Listener<String>, Response.ErrorListener {

    @Bind(R.id.rb_male) AppCompatRadioButton rbMale;
    @Bind(R.id.rb_female) AppCompatRadioButton rbFemale;
    @Bind(R.id.bt_ok) AppCompatButton btOk;

    /**
     * Value from the last OK tap, 1 for male and 2 for female; it stays 0 until a request is sent,
     * and onResponse saves it.
     */
    int genderValue = 0;

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_change_gender;
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.title_activity_change_gender);
    }

    @Override
    protected boolean showDrawerToggle() {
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Stored 1 checks male and stored 2 checks female; any other value leaves both unchecked,
        // so the user must choose before OK will send.
        if (pref.loadIntegerPreference("genderValue") == 1) {
            rbFemale.setChecked(false);
            rbMale.setChecked(true);
        } else  if (pref.loadIntegerPreference("genderValue") == 2) {
            rbMale.setChecked(false);
            rbFemale.setChecked(true);
        } else {
            rbMale.setChecked(false);
            rbFemale.setChecked(false);
        }
        btOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With neither button checked no request is made, and the warning asks the user to
                // choose.
                if (!(rbMale.isChecked() || rbFemale.isChecked())) {
                    showWarningDialog(getString(R.string.change_gender_failed),
                            getString(R.string.please_choose_one_gender));
                }
                else {
                    // Female maps to 2 and anything else to 1, the same values the preference
                    // check above reads.
                    boolean isFemale = rbFemale.isChecked();
                    if (isFemale) {
                        genderValue = 2;
                    }
                    else {
                        genderValue = 1;
                    }

                    // The fragment is both the success and the error listener; the request is put
                    // in the inherited stringRequest before addRequest is called.
                    stringRequest = new RequestSettings(context, FragmentChangeGender.this,
                                FragmentChangeGender.this).getStringRequest(RequestSettings.CODE_CHANGE_GENDER,
                                genderValue);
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

            if (success){
                // The saved value is the one from the last OK tap, which is the one that was sent.
                pref.saveIntegerPreference("genderValue", genderValue);
                // If popping the back stack throws, the settings screen is put into fr_content
                // with a commit that allows state loss.
                try {
                    getActivity().getSupportFragmentManager().popBackStack();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    getFragmentManager().beginTransaction().replace(R.id.fr_content, new FragmentSettings()).commitAllowingStateLoss();
                }
                LocationUtil.updateLocation(context);
            } else {
                // A message equal to the change_parameter_failed_code string gets the
                // log-out-and-in advice, and any other message gets the generic gender failure
                // text.
                if (message.equals(context.getString(R.string.change_parameter_failed_code))) {
                    alertDialog = DialogUtil.getWarningDialog(
                            getActivity(),
                            getString(R.string.error_occured),
                            getString(R.string.please_logout_and_login_again));
                } else {
                    alertDialog = DialogUtil.getWarningDialog(
                            getActivity(),
                            getString(R.string.change_gender_failed),
                            getString(R.string.data_error_sent_occured));
                }
                showDialog();
            }

        } catch (JSONException e) {
            e.printStackTrace();
            showWarningDialog(getString(R.string.change_gender_failed),
                    getString(R.string.data_error_sent_occured));
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Volley errors go to the shared base handler with this screen's failure title.
        errorResponsePrepare(error,getString(R.string.change_gender_failed));
    }
}
