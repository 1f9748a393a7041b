/*
 * Lists the logged sessions for one email and log type, taken from the fragment arguments, and
 * shows the email and a row count in the action bar. The user can open a session on a map, delete
 * one session, or delete all of them. The list is refilled from the database on each onStart and
 * on each status broadcast received after onResume, and refreshUI then updates visibility and the
 * count. Every deletion changes the database first, then the in-memory list and adapter, then
 * calls refreshUI.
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
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.Bind;

import com.dalratro.x_igent_app.R;
import com.dalratro.x_igent_app.activity.MapsActivity;
import com.dalratro.x_igent_app.adapter.LoggerDetailAdapter;
import com.dalratro.x_igent_app.data_class.Logger;
import com.dalratro.x_igent_app.helper.DatabaseHelperPanicHistory;
import com.dalratro.x_igent_app.interfaces.RecyclerViewListener;
import com.dalratro.x_igent_app.util.DialogUtil;

import java.util.ArrayList;

public class FragmentNotificationDetail extends BaseFragment implements RecyclerViewListener {

    /**
     * Argument keys read in onAttach; the log type falls back to 1 when its key is absent.
     */
    public static final String EXTRA_LOG_TYPE = "extraLogType";
    public static final String EXTRA_EMAIL = "extraEmail";

    @Bind(R.id.lv_item)
    RecyclerView recyclerLoggerDetail;
    @Bind(R.id.tv_empty_item)
    AppCompatTextView tvEmptyHistory;


    private DatabaseHelperPanicHistory dbHistoryPanic;

    private RecyclerView.Adapter loggerDetailAdapter;

    /**
     * Cleared and refilled or edited in place, never reassigned after onAttach, so the adapter
     * keeps indexing the same object that the deletions modify.
     */
    private ArrayList<Logger> listFilterLogger;
    private String email = null;
    private int logType;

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
        // getArguments() returns null when the fragment was created without a Bundle, and this
        // line would then throw. If the key is missing, email stays null.
        email = getArguments().getString(EXTRA_EMAIL);
        logType = getArguments().getInt(EXTRA_LOG_TYPE, 1);
        listFilterLogger = new ArrayList<>();
        dbHistoryPanic = new DatabaseHelperPanicHistory(this.context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turning options menus on is what makes onCreateOptionsMenu run and the delete-all item
        // appear.
        setHasOptionsMenu(true);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_notification_general;
    }

    @Override
    protected String getActionBarTitle() {
        return null;
    }

    @Override
    protected boolean showDrawerToggle() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        recyclerLoggerDetail.setHasFixedSize(true);
        recyclerLoggerDetail.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Passing this fragment as the listener routes taps and long presses back here, with
        // positions in listFilterLogger.
        loggerDetailAdapter = new LoggerDetailAdapter(context, listFilterLogger, this,
                pref.loadStringPreference("emailValue"));
        recyclerLoggerDetail.setAdapter(loggerDetailAdapter);

        return view;
    }

    @Override
    public void onStop() {
        try {
            // The try covers an onStop with no matching registration, where unregisterReceiver
            // throws IllegalArgumentException.
            context.unregisterReceiver(receiverStatus);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration happens on resume, and onStop is the only place it is removed.
        context.registerReceiver(receiverStatus, new IntentFilter("com.ideaplus.xigentv2.receiver.status_receiver"));
    }

    @Override
    public void onStart() {
        // The list is filled before super.onStart and before the receiver is registered in
        // onResume, so it is current before broadcasts can trigger further reloads.
        reloadAllLogger();
        super.onStart();
    }

    private void loadLogger() {
        listFilterLogger.clear();
        // Both filters come from the arguments read in onAttach.
        listFilterLogger.addAll(dbHistoryPanic.getUniqueSessionLogger(email, logType));
    }

    /**
     * For example, 3 rows shows the list, sets the title to the email and the subtitle to "3 "
     * followed by the log-number string. 0 rows shows the empty label and a count of 0. The
     * actionBar field comes from the base class and is skipped when null.
     */
    private void refreshUI() {
        if (isAdded()) {
            final int listSize = listFilterLogger.size();
            if (listSize > 0) {
                tvEmptyHistory.setVisibility(View.GONE);
                recyclerLoggerDetail.setVisibility(View.VISIBLE);
            } else {
                tvEmptyHistory.setVisibility(View.VISIBLE);
                recyclerLoggerDetail.setVisibility(View.GONE);
            }

            if (actionBar != null) {
                actionBar.setTitle(email);
                actionBar.setSubtitle(listSize + " " + getString(R.string.log_number_2));
            }
        }
    }

    @Override
    public void onDestroy() {
        // Clears the subtitle that refreshUI set and dismisses any open dialog; the cast requires
        // an AppCompatActivity host.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setSubtitle(null);
        }
        DialogUtil.dismissAlertDialog(alertDialog);
        super.onDestroy();
    }

    private void reloadAllLogger() {
        loadLogger();
        // This runs only after the adapter exists, because onCreateView precedes onStart and the
        // receiver registered in onResume.
        loggerDetailAdapter.notifyDataSetChanged();
        refreshUI();
    }

    private void viewLogMap(int position) {
        Logger log = listFilterLogger.get(position);
        Intent intent = new Intent(context, MapsActivity.class);
        intent.putExtra("extraEmail", log.getEmail());
        intent.putExtra("extraDateTime", log.getDateTime());
        intent.putExtra("extraSessionID", log.getSession());
        startActivity(intent);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.notification_detail, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_delete_all) {
            // An empty list shows a toast and consumes the click without a dialog. This also keeps
            // lastIndex below from becoming -1.
            if (listFilterLogger.size() == 0) {
                Toast.makeText(context, getString(R.string.empty_loglist), Toast.LENGTH_SHORT).show();
                return true;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.delete_history);
            // The confirmation names the person on the last row; with 5 rows that is index 4.
            final int lastIndex = listFilterLogger.size() - 1;
            builder.setMessage(getString(R.string.delete_history_person)
                    + " " + listFilterLogger.get(lastIndex).getName());

            builder.setPositiveButton(getString(R.string.yes),
                    new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Rows for this email are deleted from the database first. The adapter is told
                    // that positions 0 to size-1 are gone, the list is emptied, and refreshUI
                    // shows the empty label with a count of 0.
                    dbHistoryPanic.deleteLoggerPerson(email);
                    loggerDetailAdapter.notifyItemRangeRemoved(0, listFilterLogger.size());
                    listFilterLogger.clear();
                    refreshUI();
                }
            });

            // A null listener means No only closes the dialog.
            builder.setNegativeButton(getString(R.string.no), null);
            alertDialog = builder.create();
            alertDialog.show();
            return true;

        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onItemClickListener(int viewId, int position) {
        viewLogMap(position);
    }

    @Override
    public boolean onItemLongClickListener(int viewId, final int position) {
        Logger log = listFilterLogger.get(position);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(listFilterLogger.get(position).getName());
        builder.setItems(R.array.array_open_delete_logger,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The first entry opens the map. The second deletes that session from the
                        // database, removes the row at position and notifies only that item. For
                        // example, deleting position 2 of 5 leaves 4 rows, the later rows move up
                        // one place, and the subtitle count becomes 4.
                        if (which == 0) {
                            viewLogMap(position);

                        } else if (which == 1) {
                            Logger item = listFilterLogger.get(position);
                            dbHistoryPanic.deleteLoggerSingleSession(email, item.getSession());
                            listFilterLogger.remove(position);
                            loggerDetailAdapter.notifyItemRemoved(position);
                            refreshUI();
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
