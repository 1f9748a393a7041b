/*
 * Lets the user edit their name and send it to the server, and saves it locally only after the
 * server reports success. onCreate loads the stored name, which onCreateView puts into the field
 * before focusing it and raising the keyboard. OK checks the text against emptiness and the stored
 * name, records it in sentName and sends it through RequestSettings. onResponse parses the JSON
 * reply: on success it saves sentName and leaves the screen, and otherwise it shows a warning.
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

public class FragmentChangeName extends BaseFragment
        implements Response.Listener<String>, Response.ErrorListener {

    @Bind(R.id.et_new_name) AppCompatEditText etName;
    @Bind(R.id.bt_ok) AppCompatButton btOk;

    /**
     * Name loaded from the "nameValue" preference in onCreate; it may be null, and it is used both
     * to prefill the field and to reject unchanged input.
     */
    private String oldName;
    /** The name as sent, saved when the server accepts it. */
    private String sentName;

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_change_name;
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.title_activity_change_name);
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
        oldName = pref.loadStringPreference("nameValue");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Only a non-empty stored name is put in the field; otherwise the field keeps its layout
        // content.
        if (oldName != null && !oldName.isEmpty()) {
            etName.setText(oldName);
        }

        // The keyboard is toggled to show only when the field actually takes focus.
        if(etName.requestFocus()) {
            ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .toggleSoftInput(InputMethodManager.SHOW_FORCED,
                            InputMethodManager.HIDE_IMPLICIT_ONLY);
        }

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        btOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newName = etName.getText().toString();
                // Checks run in order: empty input first, then equality with the stored name,
                // which is case-sensitive, so "Ann" replacing "ann" is sent.
                if (StringUtil.isEmpty(newName)) {
                    showWarningDialog(getString(R.string.change_name_failed),
                            getString(R.string.please_complete_data_fields));
                }
                else if (newName.equals(oldName)) {
                    showWarningDialog(getString(R.string.change_name_failed),
                            getString(R.string.the_new_name_is_the_same_with_old_name));
                }
                else {
                    sentName = newName;
                    // The fragment is both the success and the error listener; the request is put
                    // in the inherited stringRequest before addRequest is called.
                    stringRequest = new RequestSettings(context, FragmentChangeName.this,
                            FragmentChangeName.this).getStringRequest(RequestSettings.CODE_CHANGE_NAME, newName);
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
                // This saves the name that was sent, not an edit made while the request ran.
                pref.saveStringPreference("nameValue", sentName);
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
                // log-out-and-in advice, and any other message gets the generic name failure text.
                if (message.equals(context.getString(R.string.change_parameter_failed_code))) {
                    alertDialog = DialogUtil.getWarningDialog(
                            getActivity(),
                            getString(R.string.error_occured),
                            getString(R.string.please_logout_and_login_again));
                } else {
                    alertDialog = DialogUtil.getWarningDialog(
                            getActivity(),
                            getString(R.string.change_name_failed),
                            getString(R.string.data_error_sent_occured));
                }
                showDialog();
            }

        } catch (JSONException e) {
            e.printStackTrace();
            showWarningDialog(getString(R.string.change_name_failed),
                    getString(R.string.data_error_sent_occured));
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Volley errors go to the shared base handler with this screen's failure title.
        errorResponsePrepare(error,getString(R.string.change_name_failed));
    }
}
