/*
 * Shows one logged event as a page. create packs the Logger's time, status, coordinates and
 * address into the arguments Bundle, onCreate unpacks them into fields, and onCreateView fills the
 * bound views from those fields. The status integer picks an icon, and refreshUI shows the address
 * or, when it is empty, the raw latitude and longitude. Through UpdateAddressListener, a later
 * non-empty address replaces the stored one and redraws the position text.
 */
package com.dalratro.x_igent_app.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.Bind;

import com.dalratro.x_igent_app.R;
import com.dalratro.x_igent_app.data_class.Logger;
import com.dalratro.x_igent_app.fragment.activity_fragment.BaseFragmentNonToolbar;
import com.dalratro.x_igent_app.interfaces.UpdateAddressListener;
import com.dalratro.x_igent_app.util.DateTimeFunction;
import com.dalratro.x_igent_app.util.StringUtil;

public class MapsSlidePageFragment extends BaseFragmentNonToolbar
        implements UpdateAddressListener {

    private static final String ARG_PAGE = "page";
    private static final String STATUS = "status";
    private static final String DATE_TIME = "dateTime";
    private static final String LATITUDE = "latitude";
    private static final String LONGITUDE = "longitude";
    private static final String ADDRESS = "address";

    /**
     * Copies of the Bundle arguments, read once in onCreate; address may later be replaced by
     * onUpdateAddressListener.
     */
    private long dateTime;
    private int status;
    private double latitude;
    private double longitude;
    private String address;
    @Bind(R.id.tv_position)
    AppCompatTextView tvPosition;
    @Bind(R.id.tv_date_time)
    AppCompatTextView tvDateTime;
    @Bind(R.id.iv_mark)
    ImageView ivStatus;

    public MapsSlidePageFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null here, so the fragment has to be built through create or
        // be given the same keys.
        status = getArguments().getInt(STATUS);
        dateTime = getArguments().getLong(DATE_TIME);
        latitude = getArguments().getDouble(LATITUDE);
        longitude = getArguments().getDouble(LONGITUDE);
        address = getArguments().getString(ADDRESS);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_maps_slide_page;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);

        // A null root from the base class means there are no bound views to fill, so the hosting
        // activity is finished instead.
        if (rootView == null) {
            getActivity().finish();
            return null;
        }

        tvDateTime.setText(DateTimeFunction.getDateTimeHumanVisibility3(getActivity().getApplicationContext(), dateTime));
        // Statuses 0 and 2 share the red exclamation icon, 1 and 3 share the green check, and 4
        // gets the blue double check; any other value leaves the layout's own image.
        switch (status) {
            case 0:
                ivStatus.setImageResource(R.drawable.ic_exclamation_red_48dp);
                break;
            case 1:
                ivStatus.setImageResource(R.drawable.ic_done_green_48dp);
                break;
            case 2:
                ivStatus.setImageResource(R.drawable.ic_exclamation_red_48dp);
                break;
            case 3:
                ivStatus.setImageResource(R.drawable.ic_done_green_48dp);
                break;
            case 4:
                ivStatus.setImageResource(R.drawable.ic_done_all_blue_48dp);
                break;
        }

        refreshUI();

        return rootView;
    }

    @SuppressLint("SetTextI18n")
    private void refreshUI() {
        // The null check matters because onUpdateAddressListener can call this while tvPosition is
        // not bound.
        if (tvPosition != null) {
            if (StringUtil.isEmpty(address)) {
                // For example, latitude -6.9 and longitude 107.6 give the text "-6.9, 107.6".
                tvPosition.setText(String.valueOf(latitude) + ", " + String.valueOf(longitude));
            } else {
                tvPosition.setText(address);
            }
        }
    }

    public static MapsSlidePageFragment create(int pageNumber, Logger logger) {
        MapsSlidePageFragment fragment = new MapsSlidePageFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, pageNumber);
        args.putLong(DATE_TIME, logger.getDateTime());
        // The logger's panic status becomes the STATUS argument that selects the icon in
        // onCreateView.
        args.putInt(STATUS, logger.getPanicStatus());
        args.putDouble(LATITUDE, logger.getLatitude());
        args.putDouble(LONGITUDE, logger.getLongitude());
        args.putString(ADDRESS, logger.getAddress());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onUpdateAddressListener(String address) {
        // An empty address is ignored, so it cannot overwrite one already shown.
        if (!StringUtil.isEmpty(address)) {
            this.address = address;
            refreshUI();
        }
    }
}
