/*
 * Lets the user pick a birth date and send it to the server, and saves it locally only after the
 * server reports success. onCreate loads the stored value into birthDate, and the date button
 * shows it. That button opens a DatePickerFragment, whose result comes back through
 * onActivityResult into birthDate. OK sends birthDate in a RequestSettings string request.
 * onResponse then parses the JSON reply: on success it saves the preference and leaves the screen,
 * and otherwise it shows a warning dialog.
 */
package com.dalratro.x_igent_app.fragment.settings_fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.AppCompatButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dalratro.x_igent_app.R;
import com.dalratro.x_igent_app.background.data_loader.string_request.RequestSettings;
import com.dalratro.x_igent_app.fragment.DatePickerFragment;
import com.dalratro.x_igent_app.fragment.activity_fragment.BaseFragment;
import com.dalratro.x_igent_app.fragment.activity_fragment.FragmentSettings;
import com.dalratro.x_igent_app.util.DateTimeFunction;
import com.dalratro.x_igent_app.util.DialogUtil;
import com.dalratro.x_igent_app.util.LocationUtil;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentChangeBirthdate extends BaseFragment
        implements Response.Listener<String>, Response.ErrorListener {

    /**
     * Request code given to the picker through setTargetFragment; onActivityResult ignores results
     * with any other code.
     */
    public static final int REQUEST_DATE = 1;
    /**
     * Extra name under which onActivityResult reads the chosen date as a long.
     */
    public static final String KEY_DATE = "keyDate";

    @Bind(R.id.bt_ok) AppCompatButton btOk;
    @Bind(R.id.bt_birth_date) AppCompatButton btBirthDate;

    /**
     * Chosen date in milliseconds, the unit Calendar.getTimeInMillis gives; 0 means unset, and
     * both the button label and the OK check test for it.
     */
    private long birthDate;

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_change_birth_date;
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.title_activity_change_birth_date);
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
        birthDate = pref.loadLongPreference("birthDateValue");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // A stored 0 shows the prompt text instead of formatting time zero as a date.
        if (birthDate == 0) {
            btBirthDate.setText(getString(R.string.set_birth_date));
        } else {
            btBirthDate.setText(DateTimeFunction.dateTimeToStringDate2(birthDate));
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        btOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sending happens only in the else branch, so a 0 date is never sent.
                if (birthDate == 0) {
                    showWarningDialog(getString(R.string.change_birth_date_failed),
                            getString(R.string.please_complete_data_fields));
                }
                else {
                    // The fragment is both the success and the error listener, so the reply
                    // arrives in onResponse or onErrorResponse; the request is put in the
                    // inherited stringRequest before addRequest is called.
                    stringRequest = new RequestSettings(context,
                            FragmentChangeBirthdate.this,
                            FragmentChangeBirthdate.this).getStringRequest(
                            RequestSettings.CODE_CHANGE_BIRTH_DATE, birthDate);
                    addRequest(getClass().getSimpleName());
                }
            }
        });

        btBirthDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long pickerDate = birthDate;
                // With no date yet, the picker starts 15 years back: if today is 10 March of year
                // Y, it opens at 10 March of year Y-15.
                if (birthDate == 0) {
                    Calendar calendarNow = Calendar.getInstance();
                    calendarNow.add(Calendar.YEAR, -15);
                    // Only the picker opens there; birthDate stays 0 until a date is confirmed.
                    pickerDate = calendarNow.getTimeInMillis();
                }
                DialogFragment dlgDatePicker = DatePickerFragment.create(pickerDate);
                dlgDatePicker.setTargetFragment(FragmentChangeBirthdate.this, REQUEST_DATE);
                dlgDatePicker.show(getActivity().getSupportFragmentManager(), "datePicker");
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The extra is read whatever the resultCode is; a missing extra yields 0, which leaves the
        // label unchanged and makes OK warn again.
        if (requestCode == REQUEST_DATE) {
            birthDate = data.getLongExtra(KEY_DATE, 0);
            if (birthDate > 0) {
                btBirthDate.setText(DateTimeFunction.dateTimeToStringDate2(birthDate));
            }
        }
    }

    @Override
    public void onResponse(String json) {
        responsePrepare(json);

        try {
            JSONObject jObj = new JSONObject(json);

            // getBoolean and getString throw JSONException when a key is missing, and the catch
            // below turns that into the generic failure dialog.
            Boolean success = jObj.getBoolean("success");
            String message = jObj.getString("message");

            if (success){
                // Only a confirmed change is written, so a failed request leaves the stored date
                // as it was.
                pref.saveLongPreference("birthDateValue", birthDate);
                try {
                    getActivity().getSupportFragmentManager().popBackStack();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    getFragmentManager().beginTransaction().replace(R.id.fr_content, new FragmentSettings()).commitAllowingStateLoss();
                }
                LocationUtil.updateLocation(context);
            } else {
                // A message equal to the change_parameter_failed_code string gets the
                // log-out-and-in advice, and any other message gets the generic text; alertDialog
                // must be assigned before showDialog runs.
                if (message.equals(context.getString(R.string.change_parameter_failed_code))) {
                    alertDialog = DialogUtil.getWarningDialog(
                            getActivity(),
                            getString(R.string.error_occured),
                            getString(R.string.please_logout_and_login_again));
                } else {
                    alertDialog = DialogUtil.getWarningDialog(
                            getActivity(),
                            getString(R.string.change_birth_date_failed),
                            getString(R.string.data_error_sent_occured));
                }
                showDialog();
            }

        } catch (JSONException e) {
            e.printStackTrace();
            showWarningDialog(getString(R.string.change_birth_date_failed),
                    getString(R.string.data_error_sent_occured));
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Volley errors go to the shared base handler with this screen's failure title.
        errorResponsePrepare(error,getString(R.string.change_birth_date_failed));
    }
}
