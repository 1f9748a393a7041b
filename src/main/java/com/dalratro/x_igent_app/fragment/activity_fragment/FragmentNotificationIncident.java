/*
 * Shows the incident list: every unique-session log entry in the local panic-history database
 * except those of type 4. onAttach creates the list and the database helper, and onCreateView
 * hands that list to the adapter. onStart reloads the list and registers for status broadcasts;
 * onStop unregisters. A tap opens the entry on the map. A long press offers the map or the
 * verification screen. The menu opens the verification list in the shared content container.
 */
package com.dalratro.x_igent_app.fragment.activity_fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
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
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.Bind;

import com.squareup.picasso.Picasso;
import com.dalratro.x_igent_app.R;
import com.dalratro.x_igent_app.activity.MapsActivity;
import com.dalratro.x_igent_app.activity.VerificationActivity;
import com.dalratro.x_igent_app.adapter.IncidentNotificationAdapter;
import com.dalratro.x_igent_app.data_class.Logger;
import com.dalratro.x_igent_app.helper.DatabaseHelperPanicHistory;
import com.dalratro.x_igent_app.interfaces.RecyclerViewListener;
import com.dalratro.x_igent_app.util.DialogUtil;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;

public class FragmentNotificationIncident extends BaseFragment implements RecyclerViewListener {

    /**
     * Both request codes are negative and are matched in onActivityResult.
     */
    private static final int REQ_MAPS = -2;
    private static final int REQ_VERIFICATION = -1;

    @Bind(R.id.tv_empty_item)
    AppCompatTextView tvEmptyHistory;
    @Bind(R.id.lv_item)
    RecyclerView recyclerLoggerDetail;
    @Bind(R.id.iv_institution_logo)
    ImageView ivInstitutionLogo;

    private ArrayList<Logger> listFilterLogger;
    private DatabaseHelperPanicHistory dbHistoryPanic;
    private RecyclerView.Adapter incidentAdapter;

    private final BroadcastReceiver receiverStatus = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            reloadAllLogger();

            Toast.makeText(context, getString(R.string.update_logger), Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listFilterLogger = new ArrayList<>();
        dbHistoryPanic = new DatabaseHelperPanicHistory(this.context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_notification_incident;
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.title_activity_main);
    }

    @Override
    protected boolean showDrawerToggle() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Loads the bundled logo drawable into the header, showing a transparent placeholder while
        // loading and a close icon if loading fails, scaled to fit inside the view.
        Picasso.with(context).load(R.drawable.logo_polri).placeholder(android.R.color.transparent)
                .error(R.drawable.ic_close_white_64dp).fit().centerInside().into(ivInstitutionLogo);

        recyclerLoggerDetail.setHasFixedSize(true);
        recyclerLoggerDetail.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The adapter gets the same list object that loadLogger refills, together with the
        // signed-in email from preferences.
        incidentAdapter = new IncidentNotificationAdapter(context, listFilterLogger,
                this, pref.loadStringPreference("emailValue"));
        recyclerLoggerDetail.setAdapter(incidentAdapter);

        recyclerLoggerDetail.addItemDecoration(new HorizontalDividerItemDecoration.Builder(context).sizeResId(R.dimen.height_divider).marginResId(R.dimen.margin_left_list_whitelist, R.dimen.margin_right_list_whitelist).build());

        return view;
    }

    @Override
    public void onStop() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException, which is
        // swallowed here.
        try {
            context.unregisterReceiver(receiverStatus);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        super.onStop();
    }

    @Override
    public void onStart() {
        reloadAllLogger();
        // Registered here, once per onStop, not again on each resume.
        IntentFilter filter = new IntentFilter("com.ideaplus.xigentv2.receiver.status_receiver");
        context.registerReceiver(receiverStatus, filter);
        super.onStart();
    }

    /**
     * The list is cleared and refilled in place, not replaced, because the adapter holds this
     * exact list object.
     */
    private void loadLogger() {
        listFilterLogger.clear();
        listFilterLogger.addAll(dbHistoryPanic.getUniqueSessionLoggerExcept(4));
    }

    private void refreshUI() {
        if (isAdded()) {
            if (listFilterLogger.size() > 0) {
                tvEmptyHistory.setVisibility(View.GONE);
                recyclerLoggerDetail.setVisibility(View.VISIBLE);
            } else {
                tvEmptyHistory.setVisibility(View.VISIBLE);
                recyclerLoggerDetail.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDestroy() {
        // The cast assumes the host is an AppCompatActivity. Clearing the subtitle keeps it from
        // carrying over to the next screen that uses the action bar.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setSubtitle(null);
        }

        // Dismisses whichever dialog was last stored in alertDialog, so it does not outlive the
        // fragment.
        DialogUtil.dismissAlertDialog(alertDialog);

        super.onDestroy();
    }

    private void reloadAllLogger() {
        loadLogger();
        incidentAdapter.notifyDataSetChanged();
        refreshUI();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK coming back from one of the two codes triggers a reload; any other
        // result leaves the list as it is.
        if (requestCode == REQ_VERIFICATION || requestCode == REQ_MAPS) {
            if (resultCode == Activity.RESULT_OK) {
                reloadAllLogger();
            }
        }
    }

    private void viewLogMap(final int position) {
        Logger logger = listFilterLogger.get(position);

        // Unlike the history screen, this passes the entry's date-time along with its email and
        // session ID.
        Intent intent = new Intent(context, MapsActivity.class);
        intent.putExtra("extraEmail", logger.getEmail());
        intent.putExtra("extraDateTime", logger.getDateTime());
        intent.putExtra("extraSessionID", logger.getSession());

        startActivity(intent);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.notification_incident, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Replaces the shared content container with the verification list. Adding the change to
        // the back stack lets Back return to the incidents.
        if (item.getItemId() == R.id.action_verification_list) {
            Fragment fragmentListVerification = new FragmentListVerification();

            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.replace(R.id.fr_content, fragmentListVerification);
            ft.addToBackStack(null);
            ft.commit();
            
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClickListener(int resId, final int position) {
        viewLogMap(position);
    }

    @Override
    public boolean onItemLongClickListener(int resId, final int position) {
        listFilterLogger.get(position);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(listFilterLogger.get(position).getName());
        // Item 0 opens the map, as a tap does. Item 1 opens the verification screen for the same
        // email and session.
        builder.setItems(R.array.array_open_verification_incident, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    viewLogMap(position);
                } else if (which == 1) {
                    Logger logger = listFilterLogger.get(position);
                    if (logger != null) {
                        Intent intent = new Intent(getContext(), VerificationActivity.class);
                        intent.putExtra("extraEmail", logger.getEmail());
                        intent.putExtra("extraSessionId", logger.getSession());
                        // A request code of -1 delivers no result: the list reloads in onStart
                        // when the verification screen closes.
                        startActivityForResult(intent, REQ_VERIFICATION);
                    }
                }
            }
        });

        // The dialog is stored in alertDialog before showDialog, which keeps a reference that
        // onDestroy can dismiss.
        alertDialog = builder.create();
        showDialog();

        return true;
    }
}
