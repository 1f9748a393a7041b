/*
 * Shows a shortcut-key setup screen that first checks two preconditions: the whitelist database
 * has at least one row, and both the GPS and network location providers are on. If either check
 * fails, an error panel appears with a button that opens the screen that fixes it. Once the checks
 * pass, the screen shows whether MediaButtonService is running and, when a headset is plugged in,
 * offers dialogs that start it. Once the emergency button has been measured, pressed and normal
 * drawables are built off the main thread at that size. refreshUI does nothing until they exist,
 * and then reruns on start and on each registered broadcast.
 */
package com.dalratro.x_igent_app.fragment.activity_fragment;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.splunk.mint.Mint;
import com.splunk.mint.MintLogLevel;
import com.squareup.picasso.Picasso;
import com.dalratro.x_igent_app.R;
import com.dalratro.x_igent_app.background.MediaButtonService;
import com.dalratro.x_igent_app.fragment.help_fragment.FragmentHelp1;
import com.dalratro.x_igent_app.fragment.help_fragment.HelpSlidePageFragment;
import com.dalratro.x_igent_app.helper.DatabaseHelperWhitelist;
import com.dalratro.x_igent_app.util.DialogUtil;
import com.dalratro.x_igent_app.util.ServicesFunction;

import java.io.IOException;
import java.util.HashMap;

public class FragmentShortcutKey extends BaseFragment {

    @Bind(R.id.bt_shortcut_key_description)
    AppCompatButton btShortcutKeyDescription;
    @Bind(R.id.iv_image)
    ImageView ivImage;
    @Bind(R.id.tv_process_description)
    AppCompatTextView tvProcessDescription;
    @Bind(R.id.ib_emerge)
    ImageButton ibEmerge;
    @Bind(R.id.tv_home_info_row_1)
    TextView tvHomeInfoRow1;
    @Bind(R.id.tv_home_info_row_2)
    TextView tvHomeInfoRow2;
    @Bind(R.id.tv_home_info_row_3)
    TextView tvHomeInfoRow3;
    @Bind(R.id.ll_shortcut_key)
    LinearLayout llShortcutKey;
    @Bind(R.id.ll_error)
    LinearLayout llError;

    /**
     * True only after refreshUI took its all-checks-passed branch. The headset-plug receiver
     * offers the setup dialogs only while this is true.
     */
    private boolean isMediaEnable = false;
    /**
     * Pressed and normal images for the emergency button, built once in the background and swapped
     * in by refreshUI depending on which check failed.
     */
    private StateListDrawable stateDrawableWhitelist;
    private StateListDrawable stateDrawableLocation;

    //initial component
    private LocationManager locationManager;
    private DatabaseHelperWhitelist dbWhitelist;

    /**
     * Measured size of the emergency button, read in the pre-draw callback so the bitmaps can be
     * resized to match it. Both stay 0 until then.
     */
    private int width = 0;
    private int height = 0;

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_shortcut_key;
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.shortcut_key);
    }

    @Override
    protected boolean showDrawerToggle() {
        return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Created on each attach and read by refreshUI, which needs both of them before it runs.
        locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
        dbWhitelist = new DatabaseHelperWhitelist(this.context);

        // Logs a Mint info event for opening this menu, tagged with the username stored in
        // preferences under "emailValue".
        HashMap<String, Object> mapMint = new HashMap<>();
        mapMint.put("username", pref.loadStringPreference("emailValue"));
        Mint.logEvent("Menu Shortcutkey", MintLogLevel.Info, mapMint);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        //gets the view's dimensions prior to drawing
        ViewTreeObserver viewTreeObserver = ibEmerge.getViewTreeObserver();
        // Measured sizes are only valid once layout has run, so the bitmap work waits for the
        // first pre-draw pass. Returning true lets the draw go ahead.
        viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                ivImage.getViewTreeObserver().removeOnPreDrawListener(this);
                width = ibEmerge.getMeasuredWidth();
                height = ibEmerge.getMeasuredHeight();

                // Picasso's synchronous get() must not run on the main thread, which is why all
                // four loads sit in doInBackground.
                AsyncTask<Object, Integer, Integer> asyncTaskDrawable = new AsyncTask<Object, Integer, Integer>() {
                    @Override
                    protected Integer doInBackground(Object[] params) {
                        try {
                            Picasso picasso = Picasso.with(context);
                            Bitmap bitmap;

                            // Both lists are assigned before any load. If a load throws
                            // IOException, they stay non-null but hold only the states added so
                            // far, and refreshUI still proceeds with them.
                            stateDrawableWhitelist = new StateListDrawable();
                            stateDrawableLocation = new StateListDrawable();

                            //for whitelist
                            bitmap = picasso.load(R.drawable.home_widget_add_whitelist_selected)
                                    .placeholder(android.R.color.transparent)
                                    .error(android.R.color.transparent)
                                    .resize(width, height)
                                    .get();
                            // A StateListDrawable uses the first state that matches, so the
                            // pressed entry has to come before the empty catch-all state added
                            // next.
                            stateDrawableWhitelist.addState(new int[]{android.R.attr.state_pressed},
                                    new BitmapDrawable(getResources(), bitmap));

                            bitmap = picasso.load(R.drawable.home_widget_add_whitelist_selected)
                                    .placeholder(android.R.color.transparent)
                                    .error(android.R.color.transparent)
                                    .resize(width, height)
                                    .get();
                            stateDrawableWhitelist.addState(new int[]{},
                                    new BitmapDrawable(getResources(), bitmap));

                            //for location
                            bitmap = picasso.load(R.drawable.home_widget_setting_gps_selected)
                                    .placeholder(android.R.color.transparent)
                                    .error(android.R.color.transparent)
                                    .resize(width, height)
                                    .get();
                            stateDrawableLocation.addState(new int[]{android.R.attr.state_pressed},
                                    new BitmapDrawable(getResources(), bitmap));

                            bitmap = picasso.load(R.drawable.home_widget_setting_gps)
                                    .placeholder(android.R.color.transparent)
                                    .error(android.R.color.transparent)
                                    .resize(width, height)
                                    .get();
                            stateDrawableLocation.addState(new int[]{},
                                    new BitmapDrawable(getResources(), bitmap));
                            // The result (1 for success, 0 after an IOException) is not checked;
                            // onPostExecute refreshes the UI either way.
                            return 1;
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        return 0;
                    }

                    @Override
                    protected void onPostExecute(Integer result) {
                        // This is the first refreshUI call that can get past its null guard, since
                        // onStart's call happens before the drawables exist.
                        refreshUI();
                        super.onPostExecute(result);
                    }
                };

                //build the drawables only once
                if (stateDrawableWhitelist == null)
                    asyncTaskDrawable.execute(0);
                return true;
            }
        });

        // Opens the help slides in shortcut-key mode as a sub-activity page, replacing the content
        // frame and adding the change to the back stack so Back returns here.
        btShortcutKeyDescription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                args.putInt("mode", HelpSlidePageFragment.MODE_KEY_SHORTCUT);
                args.putInt("activityMode", HelpSlidePageFragment.AS_SUB_ACTIVITY);
                FragmentHelp1 fragmentHelp1 = new FragmentHelp1();
                fragmentHelp1.setArguments(args);

                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.addToBackStack(null);
                transaction.replace(R.id.fr_content, fragmentHelp1).commit();
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        // All three receivers are registered here and unregistered in onStop, so they also hear
        // broadcasts while paused, and each onStart is paired with one onStop.
        context.registerReceiver(broadcastAudioPlug, filter);

        // Custom-action broadcasts; both the media-button one and the location one just trigger
        // refreshUI.
        IntentFilter filterMediaButton = new IntentFilter("com.ideaplus.saftrack.receiver.shortcut_key");
        context.registerReceiver(broadcastMediaButton, filterMediaButton);

        IntentFilter filterLocation = new IntentFilter("com.ideaplus.xigentv2.receiver.gps_provider_changed");
        context.registerReceiver(broadcastLocationProviderChange, filterLocation);
        refreshUI();
    }

    @Override
    public void onStop() {
        try {
            // The order here doesn't matter, but all three receivers must be removed, because each
            // onStart registers them again.
            context.unregisterReceiver(broadcastLocationProviderChange);
            context.unregisterReceiver(broadcastAudioPlug);
            context.unregisterReceiver(broadcastMediaButton);
        } catch (IllegalArgumentException iae) {
            iae.printStackTrace();
        }
        super.onStop();
    }

    /**
     * Reruns the checks so the error panel clears or appears as soon as location providers change.
     */
    private BroadcastReceiver broadcastLocationProviderChange = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshUI();
        }
    };

    private BroadcastReceiver broadcastMediaButton = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshUI();
        }
    };

    private BroadcastReceiver broadcastAudioPlug = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            // A missing "state" extra gives -1, which matches neither case, so the intent is
            // ignored.
            int state = intent.getIntExtra("state", -1);
            int resImage;
            switch (state) {
                case 0: //unplugged
                    // On unplug, shows the before-integration image and text and closes any setup
                    // dialog still open.
                    resImage = R.drawable.before_integrated;
                    //load the integration image with Picasso
                    Picasso.with(context)
                            .load(resImage)
                            .placeholder(android.R.color.transparent)
                            .error(android.R.color.transparent)
                            .fit()
                            .centerInside()
                            .into(ivImage);
                    tvProcessDescription.setText(R.string.shortcut_key_process_before);
                    DialogUtil.dismissAlertDialog(alertDialog);
                    break;
                case 1: //plugged
                    // Asks only when every check passed and the service is not already running.
                    // For example, with the whitelist empty, isMediaEnable is false and plugging
                    // in shows nothing.
                    if (isMediaEnable && (!ServicesFunction.checkServiceRunning(context, MediaButtonService.class.getName()))) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setCancelable(true);
                        builder.setTitle(getString(R.string.ttl_are_you_inserting_x_igent_trigger));
                        builder.setMessage(getString(R.string.msg_are_you_inserting_x_igent_trigger));
                        builder.setPositiveButton(getResources().getString(R.string.yes),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Answering yes opens a second dialog that chooses the
                                        // service mode. Its positive button sends
                                        // "startServiceShortcutKey" and its negative button sends
                                        // "startServiceHeadset", both as the extraFunction extra
                                        // to MediaButtonService.
                                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                        builder.setCancelable(true);
                                        builder.setTitle(getString(R.string.ttl_media_identification));
                                        builder.setMessage(getString(R.string.msg_media_identification));
                                        builder.setPositiveButton(R.string.shortcut_key,
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        Intent mediaButtonServiceIntent = new Intent(context, MediaButtonService.class);
                                                        mediaButtonServiceIntent.putExtra("extraFunction",
                                                                "startServiceShortcutKey");
                                                        context.startService(mediaButtonServiceIntent);
                                                    }
                                                });
                                        builder.setNegativeButton(R.string.headset, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent mediaButtonServiceIntent = new Intent(context, MediaButtonService.class);
                                                mediaButtonServiceIntent.putExtra("extraFunction",
                                                        "startServiceHeadset");
                                                context.startService(mediaButtonServiceIntent);
                                            }
                                        });

                                        // Closes the first dialog before the field is overwritten,
                                        // so only one dialog stays on screen and the unplug case
                                        // can still dismiss it.
                                        DialogUtil.dismissAlertDialog(alertDialog);
                                        alertDialog = builder.create();
                                        alertDialog.show();
                                    }
                                });
                        // Choosing no just closes the dialog; a null listener starts nothing.
                        builder.setNegativeButton(getResources().getString(R.string.no), null);
                        alertDialog = builder.create();
                        showDialog();
                    }
                    break;
            }
        }
    };

    private void refreshUI() {

        // Returns early until the background task has assigned both drawables, and while the
        // fragment is detached, because getString and getResources need an attached fragment.
        if ((stateDrawableLocation == null) || (stateDrawableWhitelist == null))
            return;

        if (!isAdded())
            return;

        int dbSize = dbWhitelist.getRowCount();
        // Cleared first, so it is true only if this pass reaches the final branch.
        isMediaEnable = false;
        // Starts at 2 and drops by one for each disabled provider. For example, with GPS off and
        // network on it ends at 1, and the location error branch is taken.
        int countProvider = 2;

        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            countProvider -= 1;
        }
        if (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            countProvider -= 1;
        }

        // The empty-whitelist check comes first, so with both problems the user is sent to fix the
        // whitelist before location.
        if (dbSize == 0) {
            showError(true);
            ibEmerge.setImageDrawable(stateDrawableWhitelist);
            tvHomeInfoRow1.setText(getString(R.string.tap_on_button_to_add_whitelist_1));
            tvHomeInfoRow2.setText(getString(R.string.tap_on_button_to_add_whitelist_2));

            tvHomeInfoRow3.setText(getString(R.string.whitelist_is_null));
            tvHomeInfoRow3.setTextColor(ContextCompat.getColor(context, R.color.border_widget_error));
            // The click listener is replaced on each refresh so the button always opens the fix
            // for the current error.
            ibEmerge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.replace(R.id.fr_content, new FragmentWhitelist());
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
            });
        } else if (countProvider < 2) {
            showError(true);
            ibEmerge.setImageDrawable(stateDrawableLocation);
            tvHomeInfoRow1.setText(getString(R.string.tap_on_button_to_setting_location_1));
            tvHomeInfoRow2.setText(getString(R.string.tap_on_button_to_setting_location_2));

            tvHomeInfoRow3.setText(getString(R.string.please_use_all_location_provider));
            tvHomeInfoRow3.setTextColor(ContextCompat.getColor(context, R.color.border_widget_error));
            ibEmerge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Some devices have no activity for the location settings intent. In that
                        // case a warning dialog tells the user to open the settings manually.
                        Intent intentSettingGps = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        getActivity().startActivity(intentSettingGps);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                        alertDialog = DialogUtil.getWarningDialog(getActivity(),
                                getString(R.string.open_location_setting_failed),
                                getString(R.string.you_can_open_location_setting_manually));
                        alertDialog.show();
                    }
                }
            });

        } else {
            showError(false);
            int resImage;
            // The service being not running means setup has not finished yet, so the
            // before-integration image and text are shown. A running service means setup is done,
            // so the after image is shown instead.
            if (!ServicesFunction.checkServiceRunning(context, MediaButtonService.class.getName())) {
                resImage = R.drawable.before_integrated;
                tvProcessDescription.setText(R.string.shortcut_key_process_before);
            } else {
                resImage = R.drawable.after_integrated_with_hand;
                tvProcessDescription.setText(R.string.shortcut_key_process_after);
            }

            //load the integration image with Picasso
            Picasso.with(context)
                    .load(resImage)
                    .placeholder(android.R.color.transparent)
                    .error(android.R.color.transparent)
                    .fit()
                    .centerInside()
                    .into(ivImage);
            // Set last, after the UI for the ready state is in place, so the headset receiver may
            // now offer setup.
            isMediaEnable = true;
        }
    }

    /**
     * Switches between the error panel and the shortcut panel. The image in the panel being hidden
     * is cleared, so a stale image can't show when that panel comes back.
     */
    private void showError(boolean isShowError) {
        if (isShowError) {
            ivImage.setImageDrawable(null);
            llShortcutKey.setVisibility(View.GONE);
            llError.setVisibility(View.VISIBLE);
        } else {
            ibEmerge.setImageDrawable(null);
            llError.setVisibility(View.GONE);
            llShortcutKey.setVisibility(View.VISIBLE);
        }
    }
}
