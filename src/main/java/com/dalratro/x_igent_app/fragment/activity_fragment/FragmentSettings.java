/*
 * Shows a list of ten settings rows whose titles come from string arrays and whose values come
 * from stored preferences and the device's location providers. The list is created in onAttach,
 * handed to SettingsAdapter in onCreateView, and refilled on every onStart, so changes made in an
 * editor or in the system location screen show up on return. Taps are routed by row position: most
 * rows open an editor fragment in fr_content on the back stack, one opens location settings, one
 * opens a web page, and the last confirms and sends a logout request whose Volley callbacks land
 * in onResponse and onErrorResponse.
 */
package com.dalratro.x_igent_app.fragment.activity_fragment;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import butterknife.Bind;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.splunk.mint.Mint;
import com.splunk.mint.MintLogLevel;
import com.dalratro.x_igent_app.R;
import com.dalratro.x_igent_app.activity.LoginActivity;
import com.dalratro.x_igent_app.adapter.SettingsAdapter;
import com.dalratro.x_igent_app.background.MediaButtonService;
import com.dalratro.x_igent_app.background.data_loader.string_request.RequestLogout;
import com.dalratro.x_igent_app.data_class.Setting;
import com.dalratro.x_igent_app.fragment.settings_fragment.FragmentChangeBirthdate;
import com.dalratro.x_igent_app.fragment.settings_fragment.FragmentChangeGender;
import com.dalratro.x_igent_app.fragment.settings_fragment.FragmentChangeName;
import com.dalratro.x_igent_app.fragment.settings_fragment.FragmentChangePanicButtonMode;
import com.dalratro.x_igent_app.fragment.settings_fragment.FragmentChangePassword;
import com.dalratro.x_igent_app.fragment.settings_fragment.FragmentChangePhone;
import com.dalratro.x_igent_app.fragment.settings_fragment.FragmentFeedback;
import com.dalratro.x_igent_app.interfaces.RecyclerViewListener;
import com.dalratro.x_igent_app.preference.MainPreference;
import com.dalratro.x_igent_app.util.BroadcastProviderFunction;
import com.dalratro.x_igent_app.util.DateTimeFunction;
import com.dalratro.x_igent_app.util.NotificationFunction;
import com.dalratro.x_igent_app.util.WidgetUpdater;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentSettings extends BaseFragment implements RecyclerViewListener, Response.Listener<String>, Response.ErrorListener {
  public static final String EXTRA_DATA = "com.dalratro.x_igent.fragmentsettings.EXTRA_DATA";
  public static final String BROADCAST_LOGOUT = "com.dalratro.x_igent.fragmentsettings.BROADCAST_USER_LOGOUT";
  /**
   * Argument key read in onCreate: a value of SETTING_PHONE (1) opens the phone editor at once,
   * while a missing key defaults to 0 and shows only the list.
   */
  public static final String ARG_SETTINGS_MODE = "settingsMode";
  public static final int SETTING_PHONE = 1;
  @Bind(R.id.lv_item) RecyclerView recyclerSetting;

  private RecyclerView.Adapter settingsAdapter;
  /**
   * Created in onAttach, which the fragment lifecycle runs before onCreateView, so it exists when
   * the adapter is built; refreshUI refills this same instance in place rather than replacing it.
   */
  private ArrayList<Setting> listSetting;

  @Override protected int getContentViewId() {
    return R.layout.fragment_notification_general;
  }

  @Override protected String getActionBarTitle() {
    return getString(R.string.action_settings);
  }

  @Override protected boolean showDrawerToggle() {
    return true;
  }

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle args = getArguments();
    // Only on the first creation: a restored state already holds the editor and its back stack entry.
    if (args != null && savedInstanceState == null){
      int modeSetting = args.getInt(ARG_SETTINGS_MODE, 0);
      switch (modeSetting){
        case SETTING_PHONE:
          try {
            // Reflective creation needs a public no-argument constructor; any failure is only
            // printed, and the list stays on screen.
            Fragment fragment = FragmentChangePhone.class.newInstance();
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.addToBackStack(null);
            transaction.replace(R.id.fr_content, fragment).commit();
          } catch (Exception e) {
            e.printStackTrace();
          }
          break;
      }
    }
  }

  @Override public void onAttach(Context context) {
    super.onAttach(context);
    listSetting = new ArrayList<>();
    HashMap<String, Object> mapMint = new HashMap<>();
    // The stored email is sent as the username attribute of this analytics event each time the
    // fragment attaches.
    mapMint.put("username", pref.loadStringPreference("emailValue"));
    Mint.logEvent("Menu Settings", MintLogLevel.Info, mapMint);
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = super.onCreateView(inflater, container, savedInstanceState);
    // The listener is optional; when present, the drawer marks the settings item as checked.
    if (interactionListener != null)
      interactionListener.checkedDrawerMenuItem(R.id.action_settings);

    recyclerSetting.setHasFixedSize(false);
    recyclerSetting.setLayoutManager(new LinearLayoutManager(context));
    // This fragment is passed as the adapter's click listener, so taps come back to
    // onItemClickListener. The list is still empty here and is filled when onStart calls
    // refreshUI.
    settingsAdapter = new SettingsAdapter(context, this, listSetting);
    recyclerSetting.setAdapter(settingsAdapter);

    recyclerSetting.addItemDecoration(new HorizontalDividerItemDecoration.Builder(context)
        .sizeResId(R.dimen.height_divider)
        .marginResId(R.dimen.margin_left_list_whitelist, R.dimen.margin_right_list_whitelist)
        .build());
    return view;
  }

  @Override public void onStart() {
    // Reloading on every start picks up values changed by an editor fragment or in the system
    // location screen opened from row 1.
    refreshUI();

    super.onStart();

    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    // Hides the soft keyboard for this window; this is skipped when the fragment has no view.
    if (getView() != null) imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
  }

  private void refreshUI(){
    // Skips the reload when the fragment is not attached to an activity.
    if (isAdded()) {
      listSetting.clear();
      listSetting.addAll(reloadSettings(context));
      settingsAdapter.notifyDataSetChanged();
    }
  }

  /**
   * Row order is the contract with onItemClickListener: index n here must be the setting that
   * position n opens, and its title is entry n of setting_title_array.
   */
  private ArrayList<Setting> reloadSettings(Context context) {
    MainPreference pref = new MainPreference(context);
    ArrayList<Setting> listSetting = new ArrayList<>();

    LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

    // gpsMode indexes array_gps_mode. Both providers on gives 3, GPS only gives 2, network only
    // gives 1, and neither gives 0. For example, GPS on and network off selects entry 2.
    int gpsMode = 0;
    if (isGPSEnabled && isNetworkEnabled) {
      gpsMode = 3;
    } else if (isGPSEnabled) {
      gpsMode = 2;
    } else if (isNetworkEnabled) {
      gpsMode = 1;
    }

    // The stored panic mode and genderValue are used directly as array indexes, so each must lie
    // within mode_panic_button_menu_array and array_gender respectively.
    int panicButtonMode = pref.loadIntegerPreference("modeValue");
    listSetting.add(0, new Setting(0, context.getResources().getStringArray(R.array.setting_title_array)[0],
        context.getResources().getStringArray(R.array.mode_panic_button_menu_array)[panicButtonMode]));
    listSetting.add(1, new Setting(1, context.getResources().getStringArray(R.array.setting_title_array)[1],
        context.getResources().getStringArray(R.array.array_gps_mode)[gpsMode]));
    // Rows 2, 7, 8 and 9 pass a null value, so they carry only a title.
    listSetting.add(2, new Setting(2, context.getResources().getStringArray(R.array.setting_title_array)[2], null));
    listSetting.add(3, new Setting(3, context.getResources().getStringArray(R.array.setting_title_array)[3], pref.loadStringPreference("nameValue")));
    listSetting.add(4, new Setting(4, context.getResources().getStringArray(R.array.setting_title_array)[4], pref.loadStringPreference("phoneValue")));
    listSetting.add(5, new Setting(5, context.getResources().getStringArray(R.array.setting_title_array)[5], context.getResources().getStringArray(R.array.array_gender)[pref.loadIntegerPreference("genderValue")]));
    // The birthdate is stored as a long and formatted for display by DateTimeFunction.
    listSetting.add(6, new Setting(6, context.getResources().getStringArray(R.array.setting_title_array)[6], DateTimeFunction.dateTimeToStringDate2(pref.loadLongPreference("birthDateValue"))));
    listSetting.add(7, new Setting(7, context.getResources().getStringArray(R.array.setting_title_array)[7], null));
    listSetting.add(8, new Setting(8, context.getResources().getStringArray(R.array.setting_title_array)[8], null));
    listSetting.add(9, new Setting(9, context.getResources().getStringArray(R.array.setting_title_array)[9], null));
    return listSetting;
  }

  //region Services Data Loader
  private void logoutProcess() {
    // The event is logged before the emergency check, so refused attempts are recorded as well.
    HashMap<String, Object> mapMint = new HashMap<>();
    mapMint.put("username", pref.loadStringPreference("emailValue"));
    Mint.logEvent("User Logout", MintLogLevel.Info, mapMint);

    // An emergeState of 1 blocks logout with a warning and sends no request.
    if (pref.loadIntegerPreference("emergeState") == 1) {
      showWarningDialog(getString(R.string.logout_failed), getString(R.string.can_not_logout_if_the_status_is_still_in_emergency));
    } else {
      // This fragment serves as both the success and the error listener. addRequest queues the
      // stored stringRequest, tagged with the runtime class's simple name.
      stringRequest = new RequestLogout(context, this, this).getStringRequest();
      addRequest(getClass().getSimpleName());
    }
  }

  @Override public void onResponse(String json) {
    responsePrepare(json);
    try {
      // A body that is not JSON or lacks a boolean success field throws JSONException and shows
      // the data-error dialog; a false value shows the connection-error dialog.
      Boolean sukses = new JSONObject(json).getBoolean("success");
      if (sukses) {
        // On success, the media button service is told to stop through the stopService extra.
        Intent mediaButtonServiceIntent = new Intent(context, MediaButtonService.class);
        mediaButtonServiceIntent.putExtra("extraFunction", "stopService");
        context.startService(mediaButtonServiceIntent);

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears the app's warning and status notifications.
        mNotificationManager.cancel(NotificationFunction.NOTIFICATION_WARNING);
        mNotificationManager.cancel(NotificationFunction.NOTIFICATION_STATUS);

        // The receivers are disabled and the stored session is cleared before the widget is
        // refreshed; after that, the panic mode is reset to 0 and the shortcut key to false.
        BroadcastProviderFunction.disableAllReceiver(context);
        pref.logoutUser(getActivity());
        WidgetUpdater.sendUpdateWidget(context);
        pref.saveIntegerPreference("modeValue", 0);
        pref.saveBooleanPreference("shortcutKey", false);

        Intent intent = new Intent(context, LoginActivity.class);
        // NEW_TASK together with CLEAR_TASK starts the login screen in a fresh task and drops
        // every activity in the current one, so Back cannot return to the logged-in screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        getActivity().startActivity(intent);
        getActivity().finish();
      } else {
        showWarningDialog(getString(R.string.logout_failed), getString(R.string.err_internet));
      }
    } catch (JSONException e) {
      e.printStackTrace();
      showWarningDialog(getString(R.string.logout_failed), getString(R.string.data_error_sent_occured));
    }
  }

  @Override public void onErrorResponse(VolleyError error) {
    // Network failures go to errorResponsePrepare with the logout-failed title.
    errorResponsePrepare(error, getString(R.string.logout_failed));
  }
  //endregion

  @Override public void onItemClickListener(int viewId, int position) {
    // Stays null for rows 1, 8 and 9, which act directly; rows 0 and 2 to 7 set the editor
    // fragment to show.
    Class fragmentClass = null;
    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
    // The back stack entry makes Back return from an editor to this list.
    transaction.addToBackStack(null);
    switch (position) {
      case 0:
        fragmentClass = FragmentChangePanicButtonMode.class;
        break;
      case 1:
        // Opens the system location settings with request code 1; when the user returns, onStart
        // reloads the list so the GPS row reflects any change.
        startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 1);
        break;
      case 2:
        fragmentClass = FragmentChangePassword.class;
        break;
      case 3:
        fragmentClass = FragmentChangeName.class;
        break;
      case 4:
        fragmentClass = FragmentChangePhone.class;
        break;
      case 5:
        fragmentClass = FragmentChangeGender.class;
        break;
      case 6:
        fragmentClass = FragmentChangeBirthdate.class;
        break;
      case 7:
        fragmentClass = FragmentFeedback.class;
        break;
      case 8:
        // Row 8 logs an About event with the user's email, then opens the web page in a browser.
        HashMap<String, Object> mapMint = new HashMap<>();
        mapMint.put("username", pref.loadStringPreference("emailValue"));
        Mint.logEvent("Menu About", MintLogLevel.Info, mapMint);
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor-site.example"));
        startActivity(browserIntent);
        break;
      case 9:
        // Row 9 asks for confirmation: only Yes calls logoutProcess, while No has no listener and
        // simply closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.logout));
        builder.setMessage(getString(R.string.are_you_sure_wanna_exit_from_xigent));
        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
          @Override public void onClick(DialogInterface dialog, int which) { logoutProcess(); }
        });
        builder.setNegativeButton(getResources().getString(R.string.no), null);
        alertDialog = builder.create();
        showDialog();
        break;
    }

    if (fragmentClass != null) {
      try {
        // Needs a public no-argument constructor; a failure is only printed, and the list stays in
        // place.
        Fragment fragment = (Fragment) fragmentClass.newInstance();
        transaction.replace(R.id.fr_content, fragment).commit();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

  }

  /**
   * Returns false, so long presses are not consumed and trigger nothing.
   */
  @Override public boolean onItemLongClickListener(int viewId, int position) {
    return false;
  }
}
