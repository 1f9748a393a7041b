/*
 * Shows whether the GPS and network location providers are on, using two icons, a border colour
 * and a mode text, and opens the system location settings when the status row is tapped. refreshUI
 * queries LocationManager and runs on view creation, on resume and when a provider-change
 * broadcast arrives. The receiver is registered in onResume and unregistered in onPause, so it
 * listens only while the page is in the foreground and the two calls must stay paired.
 */
package com.dalratro.x_igent_app.fragment;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Bind;

import com.dalratro.x_igent_app.R;
import com.dalratro.x_igent_app.fragment.activity_fragment.BaseFragmentNonToolbar;

public class TutorialSlidePageFragment4 extends BaseFragmentNonToolbar {
    @Bind(R.id.tv_status_gps)
    AppCompatTextView tvStatusGps;
    @Bind(R.id.iv_gps_provider)
    ImageView ivGPSProvider;
    @Bind(R.id.iv_network_provider)
    ImageView ivNetworkProvider;
    @Bind(R.id.ll_status_provider)
    LinearLayout llStatusProvider;

    private static final String ARG_PAGE = "page";
    private LocationManager locationManager;

    public TutorialSlidePageFragment4() {
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_location;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);

        if (rootView == null) {
            getActivity().finish();
        } else {
            // locationManager must be set before the refreshUI call below, and before onResume,
            // which also reads it.
            locationManager = (LocationManager) getActivity().getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
            llStatusProvider.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intentSettingGps = new Intent();
                        // Opens the system screen where location sources are switched on or off.
                        intentSettingGps.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        getActivity().startActivity(intentSettingGps);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                        // If no settings screen can be opened, the user is told to open it
                        // manually.
                        showWarningDialog(getString(R.string.open_location_setting_failed), getString(R.string.you_can_open_location_setting_manually));
                    }
                }
            });
            refreshUI();
        }

        return rootView;
    }

    // Receiver
    @Override
    public void onResume() {
        super.onResume();
        // Only broadcasts with this action reach the receiver; a refresh follows at once so
        // changes made while paused are shown.
        getActivity().registerReceiver(receiverProviderChanged,
                new IntentFilter("com.ideaplus.xigentv2.receiver.gps_provider_changed"));
        refreshUI();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering balances the registration in onResume; unregistering a receiver that is
        // not registered throws IllegalArgumentException.
        getActivity().unregisterReceiver(receiverProviderChanged);
    }

    private void refreshUI() {
        // Starts at 2 and loses one for each disabled provider, so any disabled provider gives the
        // error border colour.
        int countProvider = 2;
        boolean isGPSEnable = false, isNetworkEnable = false;
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            ivGPSProvider.setImageResource(R.drawable.ic_satellite_on_white_18dp);
            isGPSEnable = true;
        } else {
            ivGPSProvider.setImageResource(R.drawable.ic_satellite_off_white_18dp);
            countProvider--;
        }

        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            ivNetworkProvider.setImageResource(R.drawable.ic_signal_network_on_18dp);
            isNetworkEnable = true;
        } else {
            ivNetworkProvider.setImageResource(R.drawable.ic_signal_network_off_18dp);
            countProvider--;
        }

        if (countProvider < 2) {
            llStatusProvider.setBackgroundResource(R.color.border_widget_error);
        } else {
            llStatusProvider.setBackgroundResource(R.color.border_widget_normal);
        }

        // gpsMode indexes array_mode_gps: 0 when neither is on, 1 network only, 2 GPS only, 3
        // both. For example GPS on and network off gives 2, so the array needs at least four
        // entries.
        int gpsMode = 0;
        if (isNetworkEnable && isGPSEnable) gpsMode = 3;
        else if (isGPSEnable) gpsMode = 2;
        else if (isNetworkEnable) gpsMode = 1;

        tvStatusGps.setText(getResources().getStringArray(R.array.array_mode_gps)[gpsMode]);
    }

    /**
     * Factory storing the page number under ARG_PAGE in the arguments.
     */
    public static TutorialSlidePageFragment4 create(int pageNumber) {
        TutorialSlidePageFragment4 fragment = new TutorialSlidePageFragment4();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, pageNumber);
        fragment.setArguments(args);
        return fragment;
    }

    // Refreshes the provider status when a provider change is broadcast
    private final BroadcastReceiver receiverProviderChanged = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A receiver registered without a handler runs on the main thread, so refreshUI can
            // update the views directly.
            refreshUI();
        }
    };
}
