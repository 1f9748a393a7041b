/*
 * Shows the last tutorial page, whose button sends a request built by RequestTestMode and routes
 * the reply back to this fragment as both listener and error listener. A reply with success true
 * stores the tutorial flag and restarts MainActivity as a fresh task. Any other reply shows a
 * warning dialog, and network errors go to the base class error handler.
 */
package com.dalratro.x_igent_app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dalratro.x_igent_app.R;
import com.dalratro.x_igent_app.activity.MainActivity;
import com.dalratro.x_igent_app.background.data_loader.string_request.RequestTestMode;
import com.dalratro.x_igent_app.fragment.activity_fragment.BaseFragmentNonToolbar;

import org.json.JSONException;
import org.json.JSONObject;

public class TutorialSlidePageFragment6 extends BaseFragmentNonToolbar
        implements Response.Listener<String>, Response.ErrorListener {
    private static final String ARG_PAGE = "page";
    public static final int TUTORIAL_END = 1;
    @Bind(R.id.bt_end) AppCompatButton btEnd;
    /**
     * Value sent with the request and checked again in onResponse to decide which preferences to
     * save.
     */
    private int tutorialValue;

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_end_tutorial;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        ViewGroup rootView = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);

        if (rootView == null) {
            getActivity().finish();
            return null;
        }

        btEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before the request is built, so onResponse sees the same value that was
                // sent.
                tutorialValue = TUTORIAL_END;
                stringRequest = new RequestTestMode(getActivity()
                        .getApplicationContext(), TutorialSlidePageFragment6.this,
                        TutorialSlidePageFragment6.this)
                        .getStringRequest(tutorialValue);
                addRequest(getClass().getSimpleName());
            }
        });

        return rootView;
    }

    public static TutorialSlidePageFragment6 create(int pageNumber) {
        TutorialSlidePageFragment6 fragment = new TutorialSlidePageFragment6();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, pageNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResponse(String response) {
        responsePrepare(response);
        Boolean success;
        try {
            // A missing key or a non-JSON body throws JSONException, and success false skips the
            // if; both fall through to the warning dialog below.
            success = new JSONObject(response).getBoolean("success");
            if (success) {
                if (tutorialValue == TUTORIAL_END) {
                    pref.saveBooleanPreference("tutorial", true);
                    Intent intent = new Intent(getActivity()
                            .getApplicationContext(), MainActivity.class);
                    // NEW_TASK together with CLEAR_TASK removes the existing back stack, so Back
                    // cannot return to the tutorial.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    getActivity().finish();
                } else {
                    pref.saveBooleanPreference("tutorial", false);
                    pref.saveIntegerPreference("stepTutorial", 0);
                }
                // This return is what keeps a successful reply from reaching the warning dialog.
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        showWarningDialog(getString(R.string.end_tutorial_failed), getString(R.string.data_error_sent_occured));
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        errorResponsePrepare(error, getString(R.string.end_tutorial_failed));

    }
}
