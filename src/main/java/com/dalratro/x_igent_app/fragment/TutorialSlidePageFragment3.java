/*
 * Shows the stored whitelist contact's name, phone and registration state as an image and two
 * description texts. refreshUI reads the first row of the whitelist table and runs when the view
 * is created, on every resume and whenever the fragment is notified through
 * UpdateWhitelistListener, so the page follows changes made elsewhere.
 */
package com.dalratro.x_igent_app.fragment;

import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.Bind;

import com.dalratro.x_igent_app.R;
import com.dalratro.x_igent_app.data_class.Whitelist;
import com.dalratro.x_igent_app.fragment.activity_fragment.BaseFragmentNonToolbar;
import com.dalratro.x_igent_app.helper.DatabaseHelperWhitelist;
import com.dalratro.x_igent_app.interfaces.UpdateWhitelistListener;

/**
 * The listener callback lets another component request a redraw after the whitelist changes.
 */
public class TutorialSlidePageFragment3 extends BaseFragmentNonToolbar implements UpdateWhitelistListener {
    @Bind(R.id.tv_whitelist_status_description_1)
    AppCompatTextView tvWhitelistStatusDescription1;
    @Bind(R.id.tv_whitelist_status_description_2)
    AppCompatTextView tvWhitelistStatusDescription2;
    @Bind(R.id.iv_whitelist_status)
    ImageView ivStatus;
    @Bind(R.id.tv_name)
    AppCompatTextView tvName;
    @Bind(R.id.tv_phone)
    AppCompatTextView tvPhone;

    private static final String ARG_PAGE = "page";

    public TutorialSlidePageFragment3() {
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshUI();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_whitelist_description;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);

        if (rootView == null) {
            // Without a root view there is nothing to fill, so the host activity is finished.
            getActivity().finish();
        } else {
            refreshUI();
        }

        return rootView;
    }

    /**
     * A new database helper is made on each call and reads the current row count. When the table
     * is empty nothing is set and the views keep their layout defaults.
     */
    private void refreshUI() {
        DatabaseHelperWhitelist dbWhitelist = new DatabaseHelperWhitelist(this.getActivity().getApplicationContext());
        int dbSize = dbWhitelist.getRowCount();
        if (dbSize > 0) {
            Whitelist whitelist = dbWhitelist.getAllWhitelist().get(0);
            // A status of 0 selects the grey icon and unregistered texts; any other value selects
            // the green icon and registered texts.
            if (whitelist.getStatusRegister() == 0) {
                ivStatus.setImageResource(R.drawable.ic_account_circle_grey_48dp);
                tvWhitelistStatusDescription1.setText(R.string.whitelist_status_description_1_unregistered);
                tvWhitelistStatusDescription2.setText(R.string.whitelist_status_description_2_unregistered);
            } else {
                ivStatus.setImageResource(R.drawable.ic_account_circle_green_48dp);
                tvWhitelistStatusDescription1.setText(R.string.whitelist_status_description_1_registered);
                tvWhitelistStatusDescription2.setText(R.string.whitelist_status_description_2_registered);
            }
            tvName.setText(whitelist.getName());
            tvPhone.setText(whitelist.getPhone());
        }
    }

    /**
     * Factory storing the page number under ARG_PAGE in the arguments.
     */
    public static TutorialSlidePageFragment3 create(int pageNumber) {
        TutorialSlidePageFragment3 fragment = new TutorialSlidePageFragment3();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, pageNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onUpdateWhitelistListener() {
        // Redraws from the database so the page matches the latest stored entry.
        refreshUI();
    }
}
