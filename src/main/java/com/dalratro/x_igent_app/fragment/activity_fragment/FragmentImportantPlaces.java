/*
 * Shows nine place categories. Tapping one either opens a map of that category or offers a choice
 * between the map and phoning a call center. Each click handler passes a 1-based category number
 * to showAlertDialog, which stores it in place for goToMaps and picks the dialog items. goToMaps
 * opens PlacesMapActivity only when a location provider is enabled. Calls go through ACTION_CALL;
 * without the call permission the number is held in pendingCallUri and dialled from
 * onRequestPermissionsResult once the permission is granted.
 */
package com.dalratro.x_igent_app.fragment.activity_fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.Bind;

import com.splunk.mint.Mint;
import com.splunk.mint.MintLogLevel;
import com.dalratro.x_igent_app.R;
import com.dalratro.x_igent_app.activity.PlacesMapActivity;

import java.util.HashMap;

public class FragmentImportantPlaces extends BaseFragment {

    /**
     * These nine fields are filled by the generated binder and cleared by its unbind, so they are
     * only usable while the view exists.
     */
    @Bind(R.id.ll_police_station)
    LinearLayout ibPolice;

    @Bind(R.id.ll_hospital)
    LinearLayout ibHospital;

    @Bind(R.id.ll_fire_station)
    LinearLayout ibFireman;

    @Bind(R.id.ll_sar)
    LinearLayout ibSar;

    @Bind(R.id.ll_repair_station)
    LinearLayout ibWorkshop;

    @Bind(R.id.ll_gas_station)
    LinearLayout ibGasStation;

    @Bind(R.id.ll_tow_truck)
    LinearLayout ibTowTruck;

    @Bind(R.id.ll_telecom)
    LinearLayout ibTelkom;

    @Bind(R.id.ll_electricity)
    LinearLayout ibPln;

    /**
     * Category number of the last tap, from 1 to 9; it stays 0 until the first tap. goToMaps sends
     * it as the placeSelected extra.
     */
    private int place = 0;
    private static final int REQUEST_CALL_PHONE = 1;
    /**
     * Holds the tel: URI across the permission request so the result callback can place the same
     * call.
     */
    private String pendingCallUri;

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_important_places;
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.important_places);
    }

    @Override
    protected boolean showDrawerToggle() {
        return true;
    }

    @Override
    public void onAttach(Context context) {
        // Logs a menu-open event, tagged with the email value stored in preferences as the
        // username.
        super.onAttach(context);
        HashMap<String, Object> mapMint = new HashMap<>();
        mapMint.put("username", pref.loadStringPreference("emailValue"));
        Mint.logEvent("Menu Important Place", MintLogLevel.Info, mapMint);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The listeners below use the bound fields straight after this call, so by the time it
        // returns the layout must be inflated and bound.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // The numbers passed from 1 to 9 follow the order of array_place_name, since
        // showAlertDialog reads element viewSelected - 1.
        ibPolice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlertDialog(1);
            }
        });

        ibHospital.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlertDialog(2);
            }
        });

        ibFireman.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlertDialog(3);
            }
        });

        ibSar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlertDialog(4);
            }
        });

        ibWorkshop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlertDialog(5);
            }
        });

        ibGasStation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlertDialog(6);
            }
        });

        ibTowTruck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlertDialog(7);
            }
        });

        ibTelkom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlertDialog(8);
            }
        });

        ibPln.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlertDialog(9);
            }
        });

        return view;
    }

    private void showAlertDialog(final int viewSelected) {

        // For example, viewSelected 1 reads element 0 and viewSelected 9 reads element 8, so the
        // array needs at least nine entries.
        String placeName = getResources().getStringArray(R.array.array_place_name)[viewSelected - 1];

        String[] arrayMenu = null;

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(placeName);

        // Workshop (5) and gas station (6) have no call-center number, so they get only the map
        // item.
        if (viewSelected == 6) {
            arrayMenu = new String[]{getString(R.string.str_mn_view_all_in_a_map)};
        } else if (viewSelected == 5) {
            arrayMenu = new String[]{getString(R.string.str_mn_view_all_in_a_map)};
        } else if (viewSelected == 1 || viewSelected == 2 || viewSelected == 3 || viewSelected == 4 || viewSelected == 7 || viewSelected == 8 || viewSelected == 9) {
            arrayMenu = new String[]{getString(R.string.str_mn_view_all_in_a_map),
                    getString(R.string.str_mn_call_the) + " " + getString(R.string.str_mn_call_center)};
        }

        // Set before branching because both the direct path and the list path end in goToMaps,
        // which reads this field.
        place = viewSelected;
        // With a single item the dialog is never shown and the map opens at once; the builder and
        // its title go unused.
        if (arrayMenu != null && arrayMenu.length == 1) {
            goToMaps(true);

        } else {
            // Set the list of items.
            builder.setItems(arrayMenu, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // Stays null for 5 and 6, but those categories never reach this listener
                    // because of the single-item shortcut.
                    String numberCallcenter = null;

                    switch (viewSelected) {
                        case 1:
                            numberCallcenter = (String) getResources().getText(R.string.number_police_call_center);
                            break;
                        case 2:
                            numberCallcenter = (String) getResources().getText(R.string.number_hospital_call_center);
                            break;
                        case 3:
                            numberCallcenter = (String) getResources().getText(R.string.number_fireman_call_center);
                            break;
                        case 4:
                            numberCallcenter = (String) getResources().getText(R.string.number_sar_call_center);
                            break;
                        case 5:
                            break;
                        case 6:
                            break;
                        case 7:
                            numberCallcenter = (String) getResources().getText(R.string.number_crane_call_center);
                            break;
                        case 8:
                            numberCallcenter = (String) getResources().getText(R.string.number_telkom_call_center);
                            break;
                        case 9:
                            numberCallcenter = (String) getResources().getText(R.string.number_pln_call_center);
                            break;
                    }

                    // which is the tapped item's index: 0 is the map entry and 1 is the call
                    // entry, which only the seven-category list has.
                    if (which == 0) {
                        goToMaps(true);
                    } else if (which == 1) {

                        // For example, a number string of 110 gives the URI "tel:110".
                        String phoneCallUri = "tel:" + numberCallcenter;

                        // ACTION_CALL places the call directly rather than opening the dialer, so
                        // the call-phone permission is asked for first when it is not granted; the
                        // call then follows in onRequestPermissionsResult.
                        Intent phoneCallIntent = new Intent(Intent.ACTION_CALL);

                        phoneCallIntent.setData(Uri.parse(phoneCallUri));

                        // context is an inherited field; the call starts at once only if the
                        // permission is already granted.
                        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                            startActivity(phoneCallIntent);
                        } else {
                            // Overwritten on each denied attempt, so only the latest number is
                            // called after the grant.
                            pendingCallUri = phoneCallUri;
                            requestPermissions(new String[]{android.Manifest.permission.CALL_PHONE}, REQUEST_CALL_PHONE);
                        }

                    }
                }
            });

// Create the alert dialog using the builder.
            alertDialog = builder.create();

// Now, show the alert dialog!
            showDialog();
        }
    }

    //To show item in maps
    public void goToMaps(boolean viewAll) {
        // Either the GPS or the network provider is enough; only when both are off does a warning
        // dialog appear instead of the map.
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            showWarningDialog(getString(R.string.gps_inactive), getString(R.string.activate_gps_if_wanna_use_this_feature));

        } else {
            Intent intent = new Intent(context, PlacesMapActivity.class);
            // PlacesMapActivity receives the category number as placeSelected.
            intent.putExtra("placeSelected", place);
            if (viewAll) {
                // The flag is added only when viewAll is true; every call in this class passes
                // true.
                intent.putExtra("placelistViewAll", true);

            }
            startActivity(intent);

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // All four checks must hold. Results are empty when the request is interrupted, and a
        // denial leaves pendingCallUri unused.
        if (requestCode == REQUEST_CALL_PHONE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED && pendingCallUri != null) {
            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse(pendingCallUri)));
        }
    }
}
