/*
 * Shows a page with one large button whose image, text rows and click action depend on three
 * inputs: whether the whitelist database has rows, whether the GPS or network location provider is
 * enabled, and two stored preferences for state and busy. refreshUI recomputes dbSize and
 * countProvider and redraws the page after inflation, on every resume and whenever either
 * registered broadcast arrives. The click handler reads those same two fields, so it acts on the
 * latest refresh. Three quick presses start EmergencyService with a command chosen by the stored
 * state.
 */
package com.dalratro.x_igent_app.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import butterknife.Bind;

import com.dalratro.x_igent_app.R;
import com.dalratro.x_igent_app.activity.MainActivity;
import com.dalratro.x_igent_app.background.EmergencyService;
import com.dalratro.x_igent_app.fragment.activity_fragment.BaseFragmentNonToolbar;
import com.dalratro.x_igent_app.fragment.activity_fragment.FragmentWhitelist;
import com.dalratro.x_igent_app.helper.DatabaseHelperWhitelist;

import java.util.Calendar;

public class TutorialSlidePageFragment5 extends BaseFragmentNonToolbar {
    private static final String ARG_PAGE = "page";
    /**
     * Static, so one helper is shared by all instances; onCreateView replaces it each time a view
     * is built.
     */
    private static DatabaseHelperWhitelist dbWhitelist = null;

    /**
     * Time of the first press in the current press series, in milliseconds; 0 means no series has
     * started yet.
     */
    private long emergeButtonStamp = 0;
    /**
     * Presses counted in the current series; reset to 0 when a command fires and to 1 when a new
     * series starts.
     */
    private int emergeButtonCount = 0;
    /**
     * Number of enabled providers among GPS and network, from 0 to 2, set by refreshUI.
     */
    private int countProvider = 0;
    /**
     * Whitelist row count from the last refresh; 0 turns the button into a link to the whitelist
     * screen.
     */
    private int dbSize = 0;
    /**
     * Static, so a new hint toast can cancel one still on screen, even one shown by another
     * instance.
     */
    private static Toast toast;
    private LocationManager locationManager;

    @Bind(R.id.tv_home_info_row_1) AppCompatTextView tvHomeInfoRow1;
    @Bind(R.id.tv_home_info_row_2) AppCompatTextView tvHomeInfoRow2;
    @Bind(R.id.tv_home_info_row_3) AppCompatTextView tvHomeInfoRow3;
    @Bind(R.id.pb_emerge) ProgressBar pbEmerge;
    @Bind(R.id.ib_emerge) ImageButton ibEmerge;

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_panic_button;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        ViewGroup rootView = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);

        // A null root view finishes the host activity and skips the setup below, which uses the
        // views.
        if (rootView == null) {
            getActivity().finish();
            return null;
        }

        dbWhitelist = new DatabaseHelperWhitelist(getActivity().getApplicationContext());
        locationManager = (LocationManager) getActivity().getApplicationContext().getSystemService(Context.LOCATION_SERVICE);

        ibEmerge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in the same order as in refreshUI, so the action matches the
                // image shown: empty whitelist first, then no enabled location provider, then the
                // press counter.
                if (dbSize == 0) {
                    Intent intent = new Intent(getActivity()
                            .getApplicationContext(), MainActivity.class);
                    intent.putExtra("EXTRA_FRAGMENT_SELECTED",
                            FragmentWhitelist.class.getSimpleName());
                    startActivity(intent);
                } else if (countProvider == 0) {
                    Intent intentSettingGps = new Intent(
                            Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intentSettingGps);
                } else {
                    // While the busy flag is set, presses are ignored and do not advance the
                    // counter.
                    if (!pref.loadBooleanPreference("emergeBusy")) {
                        long nowStamp = Calendar.getInstance().getTimeInMillis();
                        emergeButtonCount++;
                        // Three presses within two seconds of the first one trigger the command
                        if ((nowStamp - emergeButtonStamp < 2000) && emergeButtonStamp != 0) {
                            if (emergeButtonCount < 3)
                                showCountToast();
                            else {
                                if (toast != null)toast.cancel();
                                emergeButtonCount = 0;
                                if (pref.loadIntegerPreference("emergeState") == 0) {
                                    // Re-reads the row count, so a whitelist emptied since the
                                    // last refresh keeps command 1 from being sent.
                                    dbSize = dbWhitelist.getRowCount();
                                    if (dbSize != 0) {
                                        Intent intent = new Intent(getActivity()
                                                .getApplicationContext(), EmergencyService.class);
                                        intent.putExtra("emergencyCommand", 1);
                                        // The busy flag is saved before refreshUI, so the redraw
                                        // hides the button and shows the progress bar.
                                        pref.saveBooleanPreference("emergeBusy", true);
                                        getActivity().startService(intent);
                                        refreshUI();
                                        ((Vibrator) getActivity().getApplicationContext().getSystemService(
                                                Context.VIBRATOR_SERVICE)).vibrate(500);
                                    }
                                } else {
                                    Intent intent = new Intent(getActivity()
                                            .getApplicationContext(), EmergencyService.class);
                                    // Any stored state other than 0 sends command 2, without the
                                    // vibration.
                                    intent.putExtra("emergencyCommand", 2);
                                    pref.saveBooleanPreference("emergeBusy", true);
                                    getActivity().startService(intent);
                                    refreshUI();
                                }
                            }
                        } else {
                            emergeButtonStamp = nowStamp;
                            emergeButtonCount = 1;
                            // First press of a series: the toast shows 3 - 1 = 2 presses left.
                            showCountToast();
                        }
                    }
                }
            }
        });

        refreshUI();

        return rootView;
    }


    /**
     * Both receivers only redraw the page; they are registered in onResume and unregistered in
     * onPause.
     */
    private final BroadcastReceiver receiverGPS = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            refreshUI();

        }
    };

    private final BroadcastReceiver receiverProviderChanged = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            refreshUI();

        }
    };


    private void refreshUI() {
        // Starts from both providers and subtracts one for each disabled one, so 0 means neither
        // GPS nor network is enabled.
        countProvider = 2;

        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
            countProvider--;
        if (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
            countProvider--;

        dbSize = dbWhitelist.getRowCount();

        // The button shows unless the busy state below hides it; the whitelist and location
        // states need it, busy or not, to open their screens.
        ibEmerge.setEnabled(true);
        pbEmerge.setVisibility(View.GONE);
        ibEmerge.setVisibility(View.VISIBLE);

        // An empty whitelist takes precedence over disabled location, matching the order of checks
        // in the click handler.
        if (dbSize == 0) {
            ibEmerge.setImageResource(R.drawable.selector_button_lock_add_whitelist);
            tvHomeInfoRow1.setText(getString(R.string.tap_on_button_to_add_whitelist_1));
            tvHomeInfoRow2.setText(getString(R.string.tap_on_button_to_add_whitelist_2));
            tvHomeInfoRow3.setText(getString(R.string.whitelist_is_null));
            tvHomeInfoRow3.setTextColor(ContextCompat.getColor(context, R.color.border_widget_error));
            tvHomeInfoRow3.setVisibility(View.VISIBLE);
        } else if (countProvider == 0){
            ibEmerge.setImageResource(R.drawable.selector_button_lock_setting_gps);
            tvHomeInfoRow1.setText(getString(R.string.tap_on_button_to_setting_location_1));
            tvHomeInfoRow2.setText(getString(R.string.tap_on_button_to_setting_location_2));
            tvHomeInfoRow3.setText(getString(R.string.please_use_all_location_provider));
            tvHomeInfoRow3.setTextColor(ContextCompat.getColor(context, R.color.border_widget_error));
            tvHomeInfoRow3.setVisibility(View.VISIBLE);
        } else {

            // Row 3 is used only by the two error states, so here it is hidden and its colour
            // reset to white.
            tvHomeInfoRow3.setTextColor(ContextCompat.getColor(context, android.R.color.white));
            tvHomeInfoRow3.setVisibility(View.GONE);

            // State 1 shows the safe image and text; any other value shows the SOS ones.
            if (pref.loadIntegerPreference("emergeState") == 1) {
                ibEmerge.setImageResource(R.drawable.selector_button_safe);
                tvHomeInfoRow1.setText(getString(R.string.tap_on_button_to_safe_1));
                tvHomeInfoRow2.setText(getString(R.string.tap_on_button_to_safe_2));
            } else {
                ibEmerge.setImageResource(R.drawable.selector_button_emerge);
                tvHomeInfoRow1.setText(getString(R.string.tap_on_button_to_sos_1));
                tvHomeInfoRow2.setText(getString(R.string.tap_on_button_to_sos_2));
            }

            // Busy swaps the button for the progress bar until the flag is cleared and the page is
            // refreshed again.
            if (pref.loadBooleanPreference("emergeBusy")) {
                ibEmerge.setEnabled(false);
                ibEmerge.setVisibility(View.GONE);
                pbEmerge.setVisibility(View.VISIBLE);
            } else {
                ibEmerge.setEnabled(true);
                pbEmerge.setVisibility(View.GONE);
                ibEmerge.setVisibility(View.VISIBLE);
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A busy flag older than 60000 ms, measured from the stored timePressed value, is cleared
        // before the redraw. Example: timePressed at 10000 and a resume at 75000 gives 65000 >
        // 60000, so the button shows again.
        if (pref.loadBooleanPreference("emergeBusy")) {
            if (Calendar.getInstance().getTimeInMillis() - pref.loadLongPreference("timePressed") > 60000)
                pref.saveBooleanPreference("emergeBusy", false);
        }

        // Registration here pairs with unregistration in onPause; unregistering a receiver that is
        // not registered throws, so the two must stay balanced.
        getActivity().registerReceiver(receiverGPS, new IntentFilter("com.ideaplus.xigentv2.receiver.gps_reader"));
        getActivity().registerReceiver(receiverProviderChanged, new IntentFilter("com.ideaplus.xigentv2.receiver.gps_provider_changed"));
        // Redraws because the provider or whitelist state may have changed while paused, for
        // example after returning from the location settings screen.
        refreshUI();
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(receiverGPS);
        getActivity().unregisterReceiver(receiverProviderChanged);
    }

    private void showCountToast() {
        // Remaining presses are 3 minus the count: 2 after the first press and 1 after the second.
        String toastString = getString(R.string.press) + " "+ String.valueOf(3 - emergeButtonCount) +
                " " + getString(R.string.more_again);
        // Cancelling first keeps the hints from queueing up behind one another.
        if (toast != null)toast.cancel();
        toast = Toast.makeText(getActivity()
                .getApplicationContext(), toastString, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Stores the page number under "page" in the arguments bundle, which the system keeps when it
     * re-creates the fragment.
     */
    public static TutorialSlidePageFragment5 create(int pageNumber) {
        TutorialSlidePageFragment5 fragment = new TutorialSlidePageFragment5();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, pageNumber);
        fragment.setArguments(args);
        return fragment;
    }

}
