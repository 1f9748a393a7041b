/*
 * Drives the home screen: the panic button, location-provider status, mode label and whitelist
 * count, and it turns a triple tap into a start of EmergencyService. refreshUI is the hub. It
 * reads shared preferences, the GPS and network providers and the whitelist row count, caches the
 * results in countProvider and dbSize, and sets the button image, hint rows and progress bar. The
 * tap handler checks the same conditions in the same order, so the user must fix a missing phone
 * number, an empty whitelist or a disabled provider before taps are counted. Receivers registered
 * in onResume rerun refreshUI, and the options menu opens the whitelist and other screens.
 */
package com.dalratro.x_igent_app.fragment.activity_fragment;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.Bind;

import com.splunk.mint.Mint;
import com.splunk.mint.MintLogLevel;
import com.dalratro.x_igent_app.R;
import com.dalratro.x_igent_app.background.EmergencyService;
import com.dalratro.x_igent_app.fragment.settings_fragment.FragmentChangePanicButtonMode;
import com.dalratro.x_igent_app.fragment.settings_fragment.FragmentChangePhone;
import com.dalratro.x_igent_app.helper.DatabaseHelperWhitelist;

import java.util.Calendar;
import java.util.HashMap;

public class FragmentHome extends BaseFragment {

    @Bind(R.id.ll_status_provider)
    LinearLayout llStatusProvider;
    @Bind(R.id.ib_emerge)
    ImageButton ibEmerge;
    @Bind(R.id.tv_home_info_row_1)
    AppCompatTextView tvHomeInfoRow1;
    @Bind(R.id.tv_home_info_row_2)
    AppCompatTextView tvHomeInfoRow2;
    @Bind(R.id.tv_home_info_row_3)
    AppCompatTextView tvHomeInfoRow3;
    @Bind(R.id.iv_gps_provider)
    ImageView ivGPSProvider;
    @Bind(R.id.iv_network_provider)
    ImageView ivNetworkProvider;
    @Bind(R.id.tv_mode)
    AppCompatTextView tvMode;
    @Bind(R.id.pb_emerge)
    ProgressBar pbEmerge;

    /**
     * Start time of the current tap series. 0 means no series has started, and the two-second
     * check then treats the tap as outside the window.
     */
    private long emergeButtonStamp = 0;
    /**
     * Taps counted in the current series; the third tap inside the window fires the emergency.
     */
    private int emergeButtonCount = 0;
    /**
     * Last count toast, kept so it can be cancelled before a new one is shown or when the series
     * completes.
     */
    private Toast toast;
    /**
     * Number of enabled location providers out of GPS and network, from 0 to 2, as set by
     * refreshUI.
     */
    private int countProvider = 0;
    /**
     * Whitelist row count cached by refreshUI and read by the tap handler.
     */
    private int dbSize = 0;
    /**
     * Count badge inside the whitelist action view; it is null until onCreateOptionsMenu has run.
     */
    private AppCompatTextView tvWhitelistCount;
    private LocationManager locationManager;
    private DatabaseHelperWhitelist dbWhitelist;

    public FragmentHome() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Created here so the database helper and location service exist before onCreateView calls
        // refreshUI.
        dbWhitelist = new DatabaseHelperWhitelist(this.context);
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so the framework calls onCreateOptionsMenu and routes item taps to
        // onOptionsItemSelected.
        setHasOptionsMenu(true);
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_home;
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.home);
    }

    @Override
    protected boolean showDrawerToggle() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Marks the home entry in the drawer; this is skipped when no listener is attached.
        if (interactionListener != null) {
            interactionListener.checkedDrawerMenuItem(R.id.action_home);
        }

        // Fills all views before the listeners are set, so the first tap already sees current
        // dbSize and countProvider values.
        refreshUI();

        // Opens the panic-button mode screen on the back stack, so Back returns here.
        tvMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                Fragment fragment = new FragmentChangePanicButtonMode();
                transaction.replace(R.id.fr_content, fragment);
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });

        llStatusProvider.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentSettingGps = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                getActivity().startActivity(intentSettingGps);
            }
        });

        ibEmerge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same priority as refreshUI: phone number, then whitelist, then both providers,
                // then the tap count. Each failing check sends the user to the screen that fixes
                // it instead of counting the tap.
                String userPhone = pref.loadStringPreference("phoneValue");
                if (userPhone == null || userPhone.isEmpty()) {
                    try {
                        FragmentTransaction transaction = getFragmentManager().beginTransaction();
                        Fragment fragment = new FragmentChangePhone();
                        transaction.replace(R.id.fr_content, fragment);
                        transaction.addToBackStack(null);
                        transaction.commit();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (dbSize == 0) {
                        FragmentTransaction transaction = getFragmentManager().beginTransaction();
                        Fragment fragment = new FragmentWhitelist();
                        transaction.replace(R.id.fr_content, fragment);
                        transaction.addToBackStack(null);
                        transaction.commit();

                    } else if (countProvider < 2) {
                        // With fewer than two providers enabled, this opens location settings. If
                        // no activity handles that intent, a dialog tells the user to open it by
                        // hand.
                        try {
                            Intent intentSettingGps = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            getActivity().startActivity(intentSettingGps);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                            showWarningDialog(getString(R.string.open_location_setting_failed), getString(R.string.you_can_open_location_setting_manually));
                        }
                    } else {
                        // While emergeBusy is set, taps are ignored. The flag is set below, and
                        // onResume clears it after a minute.
                        if (!pref.loadBooleanPreference("emergeBusy")) {
                            long nowStamp = Calendar.getInstance().getTimeInMillis();
                            emergeButtonCount++;
                            int seconds = 2;

                            // All taps must fall within two seconds of the first, because the
                            // stamp is set only when a series starts. Example: a tap at 0 s finds
                            // stamp 0, so the else branch stores the time, sets count 1 and shows
                            // 2. A tap at 0.8 s makes count 2 and shows 1. A tap at 1.5 s makes
                            // count 3 and fires. A tap at 2.4 s would instead restart the series
                            // at count 1.
                            if (((nowStamp - emergeButtonStamp) < seconds*1000) && (emergeButtonStamp != 0)) {
                                if (emergeButtonCount < 3) {
                                    showCountToast();
                                } else {
                                    if (toast != null)
                                        toast.cancel();
                                    // Resets the series so counting starts again from the next
                                    // tap.
                                    emergeButtonCount = 0;
                                    Intent intent = new Intent(context, EmergencyService.class);
                                    // An emergeState of 0 sends command 1 and logs a Mint event
                                    // naming the user and the home button as source. Any other
                                    // state sends command 2 without logging.
                                    if (pref.loadIntegerPreference("emergeState") == 0) {
                                        HashMap<String, Object> mapMint = new HashMap<>();
                                        mapMint.put("username", pref.loadStringPreference("emailValue"));
                                        mapMint.put("source", "home button");
                                        Mint.logEvent("Send Emergency", MintLogLevel.Info, mapMint);
                                        intent.putExtra("emergencyCommand", 1);
                                    } else {
                                        intent.putExtra("emergencyCommand", 2);
                                    }
                                    ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(500);
                                    // Set before the service starts and the screen is redrawn, so
                                    // refreshUI swaps the button for the progress bar and further
                                    // taps are ignored.
                                    pref.saveBooleanPreference("emergeBusy", true);
                                    getActivity().startService(intent);
                                    refreshUI();
                                }
                            } else {
                                emergeButtonStamp = nowStamp;
                                emergeButtonCount = 1;
                                showCountToast();
                            }
                        }
                    }
                }
            }
        });
        return view;
    }

    private void showCountToast() {
        // Shows the taps still needed: count 1 gives 2, and count 2 gives 1.
        String warning = getString(R.string.press) + " " + (3 - emergeButtonCount) + " " + getString(R.string.more_again);
        // Cancels the previous toast so successive counts replace each other instead of queueing.
        if (toast != null) toast.cancel();
        toast = Toast.makeText(context, warning, Toast.LENGTH_SHORT);
        toast.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears a busy flag once more than 60,000 ms have passed since the stored "timePressed",
        // so the button comes back after a minute.
        if (pref.loadBooleanPreference("emergeBusy")) {
            if ((Calendar.getInstance().getTimeInMillis() - pref.loadLongPreference("timePressed")) > 1000 * 60)
                pref.saveBooleanPreference("emergeBusy", false);

        }
        // Registers three receivers, each of which only calls refreshUI. Two go through the
        // context and one through LocalBroadcastManager, and onStop unregisters each through the
        // same route.
        context.registerReceiver(receiverGPS, new IntentFilter("com.ideaplus.xigentv2.receiver.gps_reader"));
        IntentFilter filterButton = new IntentFilter();
        filterButton.addAction("com.ideaplus.saftrack.receiver.media_button");
        filterButton.addAction("com.ideaplus.blepanicbutton.ble.BROADCAST_BLE_BUTTON_STATE_CHANGED");
        LocalBroadcastManager.getInstance(context).registerReceiver(receiverExternalPanicButton, filterButton);
        context.registerReceiver(receiverProviderChanged, new IntentFilter("com.ideaplus.xigentv2.receiver.gps_provider_changed"));
        // Redraws after the busy check so a cleared flag re-enables the button.
        refreshUI();
    }

    @Override
    public void onStop() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException. It is
        // caught so super.onStop still runs.
        try {
            context.unregisterReceiver(receiverGPS);
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiverExternalPanicButton);
            context.unregisterReceiver(receiverProviderChanged);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        super.onStop();
    }

    /**
     * Only redraws; the external button event itself is not acted on here.
     */
    private final BroadcastReceiver receiverExternalPanicButton = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshUI();
        }
    };
    private final BroadcastReceiver receiverGPS = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshUI();
        }
    };
    /**
     * Redraws when a provider is switched, so the icons and countProvider follow.
     */
    private final BroadcastReceiver receiverProviderChanged = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshUI();
        }
    };

    @SuppressLint("SetTextI18n")
    private void refreshUI() {
        // A modeValue of 0 shows normal; any other value shows test.
        if (pref.loadIntegerPreference("modeValue") == 0) {
            tvMode.setText(getString(R.string.mode) + " " + getString(R.string.normal));
        } else {
            tvMode.setText(getString(R.string.mode) + " " + getString(R.string.test));
        }

        // Starts at 2 and loses one for each disabled provider. GPS off with network on gives 1,
        // and both off gives 0. Only 2 counts as ready.
        countProvider = 2;
        int resImage;
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) resImage = R.drawable.ic_satellite_on_white_18dp;
        else {
            resImage = R.drawable.ic_satellite_off_white_18dp;
            countProvider--;
        }
        ivGPSProvider.setImageResource(resImage);

        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) resImage = R.drawable.ic_signal_network_on_18dp;
        else {
            resImage = R.drawable.ic_signal_network_off_18dp;
            countProvider--;
        }
        ivNetworkProvider.setImageResource(resImage);

        if (countProvider < 2) llStatusProvider.setBackgroundResource(R.color.border_widget_error);
        else llStatusProvider.setBackgroundResource(R.color.border_widget_normal);

        // Read on every refresh so whitelist edits made on another screen show on return.
        dbSize = dbWhitelist.getRowCount();
        refreshWhitelistTextCount();
        String userPhone = pref.loadStringPreference("phoneValue");
        // Hint priority is no phone, then empty whitelist, then providers. Only when all three
        // pass is the third row hidden and the button shows the SOS or safe state.
        if (userPhone == null || userPhone.isEmpty()) {
            ibEmerge.setImageResource(R.drawable.selector_button_lock_empty_phone);
            tvHomeInfoRow1.setText(getString(R.string.tap_on_button_to_put_phone_number_1));
            tvHomeInfoRow2.setText(getString(R.string.tap_on_button_to_put_phone_number_2));
            tvHomeInfoRow3.setText(getString(R.string.your_phone_number_is_empty));
            tvHomeInfoRow3.setTextColor(ContextCompat.getColor(context, R.color.border_widget_error));
            tvHomeInfoRow3.setVisibility(View.VISIBLE);
        } else {
            if (dbSize == 0) {
                ibEmerge.setImageResource(R.drawable.selector_button_lock_add_whitelist);
                tvHomeInfoRow1.setText(getString(R.string.tap_on_button_to_add_whitelist_1));
                tvHomeInfoRow2.setText(getString(R.string.tap_on_button_to_add_whitelist_2));
                tvHomeInfoRow3.setText(getString(R.string.whitelist_is_null));
                tvHomeInfoRow3.setTextColor(ContextCompat.getColor(context, R.color.border_widget_error));
                tvHomeInfoRow3.setVisibility(View.VISIBLE);
            } else if (countProvider < 2) {
                ibEmerge.setImageResource(R.drawable.selector_button_lock_setting_gps);
                tvHomeInfoRow1.setText(getString(R.string.tap_on_button_to_setting_location_1));
                tvHomeInfoRow2.setText(getString(R.string.tap_on_button_to_setting_location_2));
                tvHomeInfoRow3.setText(getString(R.string.please_use_all_location_provider));
                tvHomeInfoRow3.setTextColor(ContextCompat.getColor(context, R.color.border_widget_error));
                tvHomeInfoRow3.setVisibility(View.VISIBLE);
            } else {
                tvHomeInfoRow3.setVisibility(View.GONE);
                // An emergeState of 1 shows the safe button; any other value shows the SOS button.
                if (pref.loadIntegerPreference("emergeState") == 1) {
                    ibEmerge.setImageResource(R.drawable.selector_button_safe);
                    tvHomeInfoRow1.setText(getString(R.string.tap_on_button_to_safe_1));
                    tvHomeInfoRow2.setText(getString(R.string.tap_on_button_to_safe_2));
                } else {
                    ibEmerge.setImageResource(R.drawable.selector_button_emerge);
                    tvHomeInfoRow1.setText(getString(R.string.tap_on_button_to_sos_1));
                    tvHomeInfoRow2.setText(getString(R.string.tap_on_button_to_sos_2));
                }
                // While busy, the button is disabled and replaced by the progress bar.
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
    }

    private void refreshWhitelistTextCount() {
        // Null until the menu is built. onCreateOptionsMenu calls this again once the badge
        // exists, so the count appears whichever runs first.
        if (tvWhitelistCount != null) {
            tvWhitelistCount.setText(String.valueOf(dbSize));
            // Example: a dbSize of 0 shows "0" in the error colour, and 3 shows "3" in white.
            if (dbSize > 0)
                tvWhitelistCount.setTextColor(ContextCompat.getColor(context, android.R.color.white));
            else
                tvWhitelistCount.setTextColor(ContextCompat.getColor(context, R.color.border_widget_error));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.home, menu);

        // Initialise #action_whitelist
        MenuItem item = menu.findItem(R.id.action_whitelist);
        // The item uses a custom action view, so taps land on rlWhitelist's listener below rather
        // than on onOptionsItemSelected.
        RelativeLayout rlWhitelist = (RelativeLayout) MenuItemCompat.getActionView(item);
        tvWhitelistCount = rlWhitelist.findViewById(R.id.tv_whitelist_count);
        refreshWhitelistTextCount();

        // Hide #action_x_band
        menu.findItem(R.id.action_x_band).setVisible(false);

        rlWhitelist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refuses whitelist edits while emergeState is 1 or a start is busy;
                // onOptionsItemSelected keeps the same rule.
                if (pref.loadIntegerPreference("emergeState") == 1 || pref.loadBooleanPreference("emergeBusy"))
                    Toast.makeText(context, getString(R.string.tst_cant_edit_whitelist), Toast.LENGTH_SHORT).show();
                else {
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    Fragment fragment = new FragmentWhitelist();
                    transaction.replace(R.id.fr_content, fragment);
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        // Begun for every item but committed only in branches that navigate. A refused whitelist
        // edit and the default case leave it uncommitted.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        Fragment fragment;

        switch (id) {
            case R.id.action_whitelist:
                if (pref.loadIntegerPreference("emergeState") == 1 || pref.loadBooleanPreference("emergeBusy"))
                    Toast.makeText(context, getString(R.string.tst_cant_edit_whitelist), Toast.LENGTH_SHORT).show();
                else {
                    fragment = new FragmentWhitelist();
                    transaction.replace(R.id.fr_content, fragment);
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
                return true;
            case R.id.action_notification:
                fragment = new FragmentNotificationGeneral();
                transaction.replace(R.id.fr_content, fragment);
                transaction.addToBackStack(null);
                transaction.commit();
                return true;
            case R.id.action_shortcut_key:
                fragment = new FragmentShortcutKey();
                transaction.replace(R.id.fr_content, fragment);
                transaction.addToBackStack(null);
                transaction.commit();
                return true;
            // This item is hidden in onCreateOptionsMenu.
            case R.id.action_x_band:
                fragment = new FragmentListDevice();
                transaction.replace(R.id.fr_content, fragment);
                transaction.addToBackStack(null);
                transaction.commit();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
