/*
 * Lets the user switch the panic button between normal and test mode, stored only in the local
 * "modeValue" preference with no server request. onActivityCreated checks a radio button from the
 * stored value and wires OK. OK saves the choice and leaves the screen.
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

import com.dalratro.x_igent_app.R;
import com.dalratro.x_igent_app.fragment.activity_fragment.BaseFragment;

public class FragmentChangePanicButtonMode extends BaseFragment {

    @Bind(R.id.rb_normal) AppCompatRadioButton rbNormal;
    @Bind(R.id.rb_test) AppCompatRadioButton rbTest;
    @Bind(R.id.bt_ok) AppCompatButton btOk;

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_change_panic_button_mode;
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.title_activity_panic_button_mode);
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
        // Stored 0 checks normal and any other value checks test, so on entry exactly one of the
        // two is checked.
        if (pref.loadIntegerPreference("modeValue") == 0) {
            rbTest.setChecked(false);
            rbNormal.setChecked(true);
        } else {
            rbNormal.setChecked(false);
            rbTest.setChecked(true);
        }

        btOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Test maps to 1 and anything else to 0, the same values read above.
                boolean isTestMode = rbTest.isChecked();
                int modeValue;
                if (isTestMode) {
                    modeValue = 1;
                } else {
                    modeValue = 0;
                }
                pref.saveIntegerPreference("modeValue", modeValue);
                // If popping the back stack throws, fr_content is replaced with FragmentFeedback
                // using a plain commit.
                try {
                    getActivity().getSupportFragmentManager().popBackStack();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    getFragmentManager().beginTransaction().replace(R.id.fr_content, new FragmentFeedback()).commit();
                }
            }
        });
    }
}
