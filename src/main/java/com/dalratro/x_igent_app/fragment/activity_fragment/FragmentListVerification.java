/*
 * Shows logger records read through the history database helper and opens a chosen record on a
 * map. onAttach creates the backing list and the helper, and onCreateView gives an adapter that
 * same list object. Each onStart, and each status broadcast received while started, runs
 * reloadAllLogger, which refills the list, notifies the adapter and switches between the list and
 * an empty-state label. A tap, or the first entry of the long-press menu, starts MapsActivity with
 * the record's email, date-time and session.
 */
package com.dalratro.x_igent_app.fragment.activity_fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.Bind;

import com.dalratro.x_igent_app.R;
import com.dalratro.x_igent_app.activity.MapsActivity;
import com.dalratro.x_igent_app.adapter.IncidentNotificationAdapter;
import com.dalratro.x_igent_app.data_class.Logger;
import com.dalratro.x_igent_app.helper.DatabaseHelperPanicHistory;
import com.dalratro.x_igent_app.interfaces.RecyclerViewListener;
import com.dalratro.x_igent_app.util.DialogUtil;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;

public class FragmentListVerification extends BaseFragment implements RecyclerViewListener {

    /**
     * Filled by the view binder, and onCreateView uses it right after super.onCreateView, so
     * binding has to be finished by the time that call returns.
     */
    @Bind(R.id.lv_item)
    RecyclerView recyclerLoggerDetail;
    @Bind(R.id.tv_empty_item)
    AppCompatTextView tvEmptyHistory;


    private DatabaseHelperPanicHistory dbHistoryPanic;

    private RecyclerView.Adapter incidentAdapter;

    /**
     * Only assigned in onAttach, after which loadLogger clears and refills it in place. The object
     * handed to the adapter in onCreateView is therefore the one that gets updated, and item
     * positions index straight into it.
     */
    private ArrayList<Logger> listFilterLogger;

    /**
     * Reloads the list on each status broadcast; registered only between onStart and onStop.
     */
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
        setHasOptionsMenu(false);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_notification_general;
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.title_activity_list_verification);
    }

    @Override
    protected boolean showDrawerToggle() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Fixed size tells the RecyclerView that adapter changes do not change its own size, so it
        // need not re-measure itself on each reload.
        recyclerLoggerDetail.setHasFixedSize(true);
        recyclerLoggerDetail.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Passing this fragment as the listener routes taps back to onItemClickListener and
        // onItemLongClickListener with a position in listFilterLogger. The stored emailValue
        // preference goes to the adapter as well.
        incidentAdapter = new IncidentNotificationAdapter(context, listFilterLogger, this,
                pref.loadStringPreference("emailValue"));
        recyclerLoggerDetail.setAdapter(incidentAdapter);
        recyclerLoggerDetail.addItemDecoration(
                new HorizontalDividerItemDecoration.Builder(context)
                        .sizeResId(R.dimen.height_divider)
                        .marginResId(R.dimen.margin_left_list_whitelist,
                                R.dimen.margin_right_list_whitelist)
                        .build());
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
        // Reloads before the receiver is registered, so the list is current even if a broadcast
        // was missed while stopped; registered here, once per onStop, not again on each resume.
        reloadAllLogger();
        context.registerReceiver(receiverStatus, new IntentFilter("com.ideaplus.xigentv2.receiver.status_receiver"));
        super.onStart();
    }

    /**
     * Runs before any adapter notification, and the argument 4 is handed to the helper unchanged.
     */
    private void loadLogger() {
        listFilterLogger.clear();
        listFilterLogger.addAll(dbHistoryPanic.getUniqueSessionLoggerOnly(4));
    }

    /**
     * Views are only touched while the fragment is added; otherwise the list and adapter still
     * change but visibility stays as it was. For example, zero rows hides the list and shows the
     * empty label, and one row or more does the reverse.
     */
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
        // Clears a subtitle left on the shared action bar and dismisses any open dialog so neither
        // outlives the fragment; the cast requires an AppCompatActivity host.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setSubtitle(null);
        }
        DialogUtil.dismissAlertDialog(alertDialog);
        super.onDestroy();
    }

    /**
     * The order matters: the list is refilled before the adapter is notified, and visibility is
     * then chosen from the new size. Both callers, onStart and the receiver, run after
     * onCreateView has created the adapter.
     */
    private void reloadAllLogger() {
        loadLogger();
        incidentAdapter.notifyDataSetChanged();
        refreshUI();
    }

    /**
     * The three extras identify the record for MapsActivity; position must be a valid index into
     * listFilterLogger.
     */
    private void viewLogMap(int position) {
        Logger log = listFilterLogger.get(position);
        Intent intent = new Intent(context, MapsActivity.class);
        intent.putExtra("extraEmail", log.getEmail());
        intent.putExtra("extraDateTime", log.getDateTime());
        intent.putExtra("extraSessionID", log.getSession());
        startActivity(intent);
    }

    @Override
    public void onItemClickListener(int viewId, int position) {
        viewLogMap(position);
    }

    @Override
    public boolean onItemLongClickListener(int viewId, final int position) {
        Logger log = listFilterLogger.get(position);
        android.support.v7.app.AlertDialog.Builder builder
                = new android.support.v7.app.AlertDialog.Builder(getActivity());
        builder.setTitle(listFilterLogger.get(position).getName());
        builder.setItems(R.array.array_open_incident,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if (which == 0) {
                            viewLogMap(position);
                        }
                    }
                });
        // Kept in the base-class alertDialog field so that onDestroy can dismiss it if it is still
        // showing.
        alertDialog = builder.create();
        showDialog();
        return true;
    }
}
