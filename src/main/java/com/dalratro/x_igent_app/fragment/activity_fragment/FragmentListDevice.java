/*
 * Lists nearby BLE devices that advertise the device service UUID and lets the user connect one of
 * them through PBDeviceService. onCreate checks for Bluetooth and BLE, binds to the service and
 * builds the scan filter. The options menu starts and stops a one-minute scan whose batched
 * results fill listDevice, the list the RecyclerView adapter was given. Connection and battery
 * broadcasts from the service, and the bound binder, set isConnected, and refreshUI then switches
 * between the device list, the empty text and the connected panel while the menu is rebuilt to
 * match. Tapping a device stops scanning and starts the service with that device's address.
 */
package com.dalratro.x_igent_app.fragment.activity_fragment;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.ParcelUuid;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.Bind;

import com.google.android.gms.common.api.GoogleApiClient;
import com.orhanobut.logger.Logger;
import com.dalratro.x_igent_app.R;
import com.dalratro.x_igent_app.adapter.BluetoothDeviceAdapter;
import com.dalratro.x_igent_app.ble.adapter.ExtendedBluetoothDevice;
import com.dalratro.x_igent_app.ble.service.PBDeviceManager;
import com.dalratro.x_igent_app.ble.service.PBDeviceService;
import com.dalratro.x_igent_app.interfaces.RecyclerViewListener;
import com.dalratro.x_igent_app.util.DialogUtil;
import com.dalratro.x_igent_app.util.SystemCheckerUtility;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat;
import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanFilter;
import no.nordicsemi.android.support.v18.scanner.ScanResult;
import no.nordicsemi.android.support.v18.scanner.ScanSettings;

/**
 * Lint target for the BLE scanning calls; onCreate still checks the running version before
 * anything BLE-related is set up.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class FragmentListDevice extends BaseFragment implements RecyclerViewListener {

    private static final int REQUEST_ACCESS_COARSE_LOCATION = 212;
    private static final int REQUEST_EMPTY = 210;
    private static final int REQUEST_ENABLE_BT = 0;
    private static final int REQUEST_LOCATION_SERVICES = 211;
    /**
     * Scan length in milliseconds: 60 * 1000 = 60000, one minute; startLeScan posts
     * mStopScanningTask with this delay.
     */
    private static final long SCAN_PERIOD = 60 * 1000;

    /**
     * onCreateView uses these views right after super.onCreateView returns, so they must be bound
     * by then; unbind sets them back to null.
     */
    @Bind(R.id.lv_item)
    RecyclerView recyclerDevice;
    @Bind(R.id.tv_empty_item)
    AppCompatTextView tvEmptyDevice;

    @Bind(R.id.rl_content_connectivity)
    RelativeLayout rlContentConnectivity;

    @Bind(R.id.pb_battery)
    ProgressBar pbBattery;

    private View mParentView;
    // Handler used to stop scanning after a pre-defined scan period
    private Handler mScannerHandler;

    /**
     * Holds one filter on the device service UUID, built in prepareForScan; stays null when BLE is
     * unsupported or onCreate returned early.
     */
    private ArrayList<ScanFilter> scanFilterList;
    /**
     * Bluetooth Adapter
     */
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Created in onAttach and handed to the adapter in onCreateView; every change here is followed
     * by notifyDataSetChanged so the RecyclerView shows the same entries.
     */
    private ArrayList<ExtendedBluetoothDevice> listDevice;

    private RecyclerView.Adapter deviceAdapter;

    /**
     * Scanner object used to start and stop scanning.
     */
    private BluetoothLeScannerCompat mScanner;

    /**
     * <code>true</code> if scanning is in progress.
     */
    private boolean mScanning;

    /**
     * Created in onCreate from the fragment's context and used for the BLE and location checks.
     */
    private SystemCheckerUtility systemChecker;
    /**
     * Registered in onResume for location provider changes and unregistered in onPause; any scan
     * is stopped once location is switched off.
     */
    final BroadcastReceiver mLocationProviderChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (!systemChecker.isLocationEnabled()) {
                stopLeScan();
            }
        }
    };


    // Stops scanning after the scan period.
    private Runnable mStopScanningTask = new Runnable() {
        @Override
        public void run() {
            stopLeScan();
        }
    };
    /**
     * Results arrive in batches because startLeScan sets a 1000 ms report delay, so the per-result
     * callback is empty and onBatchScanResults does the work.
     */
    private ScanCallback scanCallback = new ScanCallback() {

        @Override
        public void onScanResult(final int callbackType, final ScanResult result) {
        }

        @Override
        public void onBatchScanResults(final List<ScanResult> results) {
            boolean foundNew = false;

            // Adds at most one new device per batch: the loop stops at the first result that no
            // listed device matches.
            for (final ScanResult result : results) {
                if (isNewDeviceFound(result)) {
                    foundNew = true;
                    listDevice.add(new ExtendedBluetoothDevice(result));
                    break;
                }
            }

            // The adapter and the list or empty views are refreshed only when a device was
            // actually added.
            if (foundNew) {
                deviceAdapter.notifyDataSetChanged();
                refreshUI();
            }
        }

        @Override
        public void onScanFailed(final int errorCode) {
            super.onScanFailed(errorCode);
        }
    };

    private GoogleApiClient mGoogleApiClient = null;

    @SuppressWarnings({"FieldCanBeLocal", "unused"})

    private boolean locationServicesRequestApproved = false;

    /**
     * Initialize of store the PBDeviceService member.
     */
    private PBDeviceService.PBBinder mPbDevice;
    /**
     * True once a bind call succeeded or the service connected; onDestroy unbinds only in that
     * case.
     */
    boolean isBounded = false;

    /**
     * Whether the service reports a connected device; set from the binder on connect and from
     * connection-state broadcasts, and read by refreshUI and the options menu.
     */
    private boolean isConnected = false;

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // Created here, before onCreateView passes it to the adapter and before onStart clears it.
        listDevice = new ArrayList<>();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu runs and the scan and disconnect actions appear.
        setHasOptionsMenu(true);
        // Created on the main thread in onCreate, so the stop task later runs on the UI thread
        // where the menu and views can be touched.
        mScannerHandler = new Handler();
        systemChecker = new SystemCheckerUtility(getContext());
        // Use this check to determine whether BLE is supported on the device.  Then you can
        // selectively disable BLE-related features.
        if (!getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(context, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
            // Each failed check leaves by back press and returns, skipping the service bind and
            // prepareForScan below.
            getActivity().onBackPressed();
            return;
        }

        // Android 4.3 introduced Bluetooth LE in this version so we prevent displaying the app for older platforms
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Toast.makeText(context, R.string.only_supported_android_4_3_or_later, Toast.LENGTH_SHORT).show();
            getActivity().onBackPressed();
            return;
        }

        // Initializes a Bluetooth adapter. For API level 18 and above, get a reference to BluetoothAdapter
        // through BluetoothManager.
        final BluetoothManager bluetoothManager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
        // Kept for onResume, which asks the user to enable Bluetooth when this adapter is off or
        // null.
        mBluetoothAdapter = bluetoothManager.getAdapter();

        // Checks if Bluetooth is supported on the device.
        if (mBluetoothAdapter == null) {
            Toast.makeText(context, R.string.bluetooth_not_supported, Toast.LENGTH_SHORT).show();
            getActivity().onBackPressed();
            return;
        }

        final Intent intentBleService = new Intent(getActivity(), PBDeviceService.class);
        // Flag 0 binds without creating the service, so onServiceConnected runs only once the
        // service is running; the binding itself holds until onDestroy unbinds it.
        isBounded = getActivity().bindService(intentBleService, mServiceConnection, 0);
        // Runs after the bind; it creates the UUID filter and fetches the scanner that startLeScan
        // and stopLeScan use.
        prepareForScan();

    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_list_device;
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.title_activity_list_device);
    }

    @Override
    protected boolean showDrawerToggle() {
        return false;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        final View view = super.onCreateView(inflater, container, savedInstanceState);

        //Attach Recycler view with device list adapter
        recyclerDevice.setHasFixedSize(true);
        recyclerDevice.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter receives listDevice and this fragment as its RecyclerViewListener, so taps
        // reach onItemClickListener with an index into that list.
        deviceAdapter = new BluetoothDeviceAdapter(context, listDevice, this);
        recyclerDevice.setAdapter(deviceAdapter);
        recyclerDevice.addItemDecoration(new HorizontalDividerItemDecoration.Builder(context)
                .sizeResId(R.dimen.height_divider)
                .marginResId(R.dimen.margin_left_list_whitelist, R.dimen.margin_right_list_whitelist).build());

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        context.registerReceiver(mLocationProviderChangedReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));

        // With Bluetooth off the enable request is shown and the GATT receiver is not registered,
        // so connection and battery broadcasts are missed until a later resume finds Bluetooth on.
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        } else {
            LocalBroadcastManager.getInstance(context).registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // The GATT receiver may never have been registered in onResume, in which case
        // unregistering throws and is caught here.
        try {
            context.unregisterReceiver(mLocationProviderChangedReceiver);
            LocalBroadcastManager.getInstance(context).unregisterReceiver(mGattUpdateReceiver);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        // Empties the list and redraws before each start; relies on deviceAdapter having been
        // created in onCreateView.
        reloadAllDevice();

        super.onStart();
    }

    // Clears the list of found devices.
    private void clearDeviceList() {
        listDevice.clear();
    }

    /**
     * The BroadcastReceiver that listens for connection state and battery level broadcasts from the Service.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            switch (action) {
                case "com.ideaplus.blepanicbutton.BROADCAST_CONNECTION_STATE":
                    final int state = intent.getIntExtra("com.ideaplus.blepanicbutton.EXTRA_CONNECTION_STATE", 0);
                    // State 1 means connected and empties the scan list, since the connected panel
                    // replaces it; 0 means disconnected; any other value leaves isConnected
                    // unchanged but still refreshes the UI.
                    switch (state) {
                        case 0:
                            isConnected = false;
                            break;
                        case 1:
                            isConnected = true;
                            listDevice.clear();
                            deviceAdapter.notifyDataSetChanged();
                            break;
                        default:
                            break;
                    }

                    refreshUI();
                    break;
                case "com.ideaplus.blepanicbutton.BROADCAST_BATTERY_LEVEL":
                    // Falls back to the service's last known level when the broadcast carries no
                    // battery extra, or to 0 while the service is not connected.
                    int batteryValue = intent.getIntExtra("com.ideaplus.blepanicbutton.EXTRA_BATTERY_LEVEL", mPbDevice == null ? 0 : mPbDevice.getDeviceBatteryLevel());
                    pbBattery.setProgress(batteryValue);
                    break;

                default:
                    break;
            }
        }
    };

    /// Prepare UI depend on connection state
    private void refreshUI() {

        // isAdded guards against broadcasts or the binder arriving while the fragment is detached
        // and its views cannot be used.
        if (isAdded()) {

            // Disconnected: zero the battery bar and show the list when it has entries, else the
            // empty text; for example three listed devices give a visible list and hidden empty
            // text.
            if (!isConnected) {
                rlContentConnectivity.setVisibility(View.GONE);
                int deviceCount = listDevice.size();
                pbBattery.setProgress(0);
                if (deviceCount > 0) {
                    tvEmptyDevice.setVisibility(View.GONE);
                    recyclerDevice.setVisibility(View.VISIBLE);
                } else {
                    tvEmptyDevice.setVisibility(View.VISIBLE);
                    recyclerDevice.setVisibility(View.GONE);
                }
            } else {
                // Connected: hide the list and empty text, show the connectivity panel and fill
                // the battery bar from the service.
                tvEmptyDevice.setVisibility(View.GONE);
                recyclerDevice.setVisibility(View.GONE);
                rlContentConnectivity.setVisibility(View.VISIBLE);
                pbBattery.setProgress(mPbDevice.getDeviceBatteryLevel());
            }
            // Rebuilds the options menu so its items follow the new connection and scan state.
            activity.invalidateOptionsMenu();
        }
    }

    /**
     * Prepare for scanning: sets up a scan filter on the device service UUID and gets the scanner.
     */
    private void prepareForScan() {
        if (systemChecker.isBleSupported()) {
            // Converts the manager's UUID through its string form into the ParcelUuid the filter
            // builder takes, so only devices advertising that service are reported.
            final ParcelUuid uuid = ParcelUuid.fromString(PBDeviceManager.LBS_UUID_SERVICE.toString());
            scanFilterList = new ArrayList<>();
            scanFilterList.add(new ScanFilter.Builder().setServiceUuid(uuid).build());
            mScanner = BluetoothLeScannerCompat.getScanner();
        } else {
            showError(getString(R.string.ble_not_supported), false);
        }
    }


    private void showError(final String error, final boolean showAction) {
        final Snackbar snackbar = Snackbar.make(mParentView, error, Snackbar.LENGTH_LONG);
        if (showAction) {
            snackbar.setActionTextColor(ContextCompat.getColor(activity, R.color.accent))
                    .setAction(R.string.action_settings, new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            final Intent settings = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(settings);
                        }
                    });
            snackbar.show();
        }
    }

    private void startLeScan() {
        // Low-latency mode scans most often; the 1000 ms report delay groups results into
        // onBatchScanResults; hardware filtering is off so the scanner library applies
        // scanFilterList itself.
        final ScanSettings settings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .setReportDelay(1000)
                .setUseHardwareFilteringIfSupported(false)
                .build();

        // Starts from an empty list so only devices seen during this scan are shown.
        listDevice.clear();
        deviceAdapter.notifyDataSetChanged();

        // The timer is posted before the scan starts so it ends after SCAN_PERIOD, one minute,
        // even without user action.
        mScannerHandler.postDelayed(mStopScanningTask, SCAN_PERIOD);
        mScanner.startScan(scanFilterList, settings, scanCallback);

        // mScanning makes the menu rebuild below show the stop item and the progress spinner.
        mScanning = true;
        activity.invalidateOptionsMenu();
    }

    private void stopLeScan() {

        // Cancels any pending timer so an old one cannot stop a scan started later.
        mScannerHandler.removeCallbacks(mStopScanningTask);
        mScanning = false;
        // mScanner stays null when onCreate returned early (no Bluetooth or BLE).
        if (mScanner != null)
            mScanner.stopScan(scanCallback);
        activity.invalidateOptionsMenu();
    }


    /**
     * Check device duplicates
     *
     * @param result ScanResult object
     * @return true if no device in the list matches the result
     */
    private boolean isNewDeviceFound(final ScanResult result) {
        // Linear search comparing the result with every listed device through matches; an empty
        // list yields true.
        if (listDevice.size() != 0) {
            for (ExtendedBluetoothDevice device : listDevice) {
                if (device.matches(result)) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onDestroy() {
        // The action bar belongs to the activity and outlives this fragment, so its subtitle is
        // reset here.
        final ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null)
            actionBar.setSubtitle(null);

        DialogUtil.dismissAlertDialog(alertDialog);

        // Stops the scan and its timer so no scan callback or timer touches the list after
        // destruction.
        stopLeScan();

        /// ngat service khi tat fragment
        if (isBounded) {
            // Unbinding a connection that was never bound throws, hence the isBounded check.
            activity.unbindService(mServiceConnection);
        }
        super.onDestroy();
    }

    private void reloadAllDevice() {
        clearDeviceList();
        deviceAdapter.notifyDataSetChanged();
        refreshUI();

    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        inflater.inflate(R.menu.list_device, menu);
        // Three menu states: connected shows only disconnect; scanning shows stop and a spinner in
        // the refresh item; idle shows start. The menu is rebuilt whenever invalidateOptionsMenu
        // is called.
        if (isConnected) {
            menu.findItem(R.id.action_stop_scan).setVisible(false);
            menu.findItem(R.id.action_start_scan).setVisible(false);
            menu.findItem(R.id.menu_refresh).setActionView(null);
            menu.findItem(R.id.action_disconnect).setVisible(true);
        } else {
            menu.findItem(R.id.action_disconnect).setVisible(false);
            if (!mScanning) {
                menu.findItem(R.id.action_stop_scan).setVisible(false);
                menu.findItem(R.id.action_start_scan).setVisible(true);
                menu.findItem(R.id.menu_refresh).setActionView(null);
            } else {
                menu.findItem(R.id.action_stop_scan).setVisible(true);
                menu.findItem(R.id.action_start_scan).setVisible(false);
                menu.findItem(R.id.menu_refresh).setActionView(R.layout.actionbar_indeterminate_progress);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_start_scan) {
            // Clears and redraws before starting, so the empty text shows until the first batch
            // with a new device arrives.
            listDevice.clear();
            deviceAdapter.notifyDataSetChanged();
            refreshUI();
            startLeScan();
            return true;
        } else if (id == R.id.action_stop_scan) {
            stopLeScan();
            return true;
        } else if (id == R.id.action_disconnect) {
            Logger.d("action_disconnect");
            // A disconnect is sent only while the binder exists and reports a connected device.
            if (mPbDevice != null) {
                if (mPbDevice.isConnected()) {
                    mPbDevice.sendDisconnectDevice(true);
                }
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void onItemClickListener(int viewId, int position) {
        // position indexes listDevice directly, so it must come from the adapter built over this
        // same list.
        final ExtendedBluetoothDevice device = listDevice.get(position);
        if (device == null) {
            Logger.d("Null Device");
            return;
        }

        // Scanning stops before the connection attempt.
        if (mScanning) {
            stopLeScan();
        }
        final Intent intentBleService = new Intent(getActivity(), PBDeviceService.class);
        intentBleService.putExtra("com.ideaplus.blepanicbutton.EXTRA_DEVICE_ADDRESS", device.getAddress());
        // Starting the service passes it the tapped device's address as an extra.
        getActivity().startService(intentBleService);
        // Flag 0 binds without creating the service; OR-ing keeps isBounded true when an earlier
        // bind from onCreate succeeded but this one fails.
        isBounded = getActivity().bindService(intentBleService, mServiceConnection, 0) || isBounded;
    }

    @Override
    public boolean onItemLongClickListener(int viewId, int position) {
        // Returning true marks long presses as handled, with no action taken.
        return true;
    }

    /**
     * Builds the filter for the broadcasts sent by the Service.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        // Registers seven actions, but the receiver acts only on connection state and battery
        // level; the others reach its default branch.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ideaplus.blepanicbutton.ble.BROADCAST_BLE_USER_STATUS_CHANGED");
        intentFilter.addAction("com.ideaplus.blepanicbutton.ble.BROADCAST_BLE_BUTTON_STATE_CHANGED");
        intentFilter.addAction("com.ideaplus.blepanicbutton.ble.BROADCAST_BLE_DEVICE_DISCONNECT");
        intentFilter.addAction("com.ideaplus.blepanicbutton.BROADCAST_CONNECTION_STATE");
        intentFilter.addAction("com.ideaplus.blepanicbutton.BROADCAST_ERROR");
        intentFilter.addAction("com.ideaplus.blepanicbutton.BROADCAST_BATTERY_LEVEL");
        intentFilter.addAction("com.ideaplus.blepanicbutton.nrfblinky.BROADCAST_SERVICES_DISCOVERED");
        return intentFilter;
    }


    /**
     * Create Service connection
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {

            // The binder stays in mPbDevice until onServiceDisconnected clears it; refreshUI and
            // the battery fallback read it.
            mPbDevice = ((PBDeviceService.PBBinder) service);
            // Reads the current state straight from the service, so the UI matches even when
            // earlier broadcasts were missed while unregistered.
            isConnected = mPbDevice.isConnected();

            /// device is connected, prepare notify
            if (isConnected) {
                mPbDevice.getUserStatus();
                if (mPbDevice.isButtonPressed()) {
                }
            }

            // Marks the binding as live so onDestroy unbinds it.
            isBounded = true;
            refreshUI();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Logger.d("onServiceDisconnected");
            // The binding stays: it connects again when the service restarts, until unbound.
            mPbDevice = null;
        }
    };

}
