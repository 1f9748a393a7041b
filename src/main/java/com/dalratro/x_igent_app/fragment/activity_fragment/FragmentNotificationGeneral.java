/*
 * Shows a history screen with one row per logged session, built from two log types in the local
 * panic-history database. onAttach creates the database helper and the list. onCreateView hands
 * that same list to the adapter. onStart and the status broadcast both run reloadAllLogger, which
 * refills the list, tells the adapter and switches between the list and the empty label. A tap
 * opens a detail fragment or the map, depending on the row's log type; the menu and long-press
 * dialogs delete rows from the database and from the list together.
 */
package com.dalratro.x_igent_app.fragment.activity_fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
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

import com.splunk.mint.Mint;
import com.splunk.mint.MintLogLevel;
import com.dalratro.x_igent_app.R;
import com.dalratro.x_igent_app.activity.MapsActivity;
import com.dalratro.x_igent_app.adapter.LoggerGeneralAdapter;
import com.dalratro.x_igent_app.comparator.LoggerGeneralLatestComparator;
import com.dalratro.x_igent_app.data_class.Logger;
import com.dalratro.x_igent_app.data_class.LoggerGeneral;
import com.dalratro.x_igent_app.helper.DatabaseHelperPanicHistory;
import com.dalratro.x_igent_app.interfaces.RecyclerViewListener;
import com.dalratro.x_igent_app.util.DialogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class FragmentNotificationGeneral extends BaseFragment implements RecyclerViewListener {

    @Bind(R.id.tv_empty_item)
    AppCompatTextView tvEmptyHistory;
    @Bind(R.id.lv_item)
    RecyclerView recyclerLoggerGeneral;

    /**
     * The adapter holds this same list object, so it must be refilled in place and never
     * reassigned, or the adapter would keep showing stale rows.
     */
    private ArrayList<LoggerGeneral> listHistory;
    private DatabaseHelperPanicHistory dbPanicHistory;
    private RecyclerView.Adapter loggerGeneralAdapter;

    /**
     * When the status broadcast arrives while registered, the list is rebuilt from the database
     * and a short toast reports the update.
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

        dbPanicHistory = new DatabaseHelperPanicHistory(context);

        listHistory = new ArrayList<>();
        // Logs a "Menu History" event to Mint, tagged with the email saved in preferences.
        HashMap<String, Object> mapMint = new HashMap<>();
        mapMint.put("username", pref.loadStringPreference("emailValue"));
        Mint.logEvent("Menu History", MintLogLevel.Info, mapMint);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_notification_general;
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.history_notification);
    }

    @Override
    protected boolean showDrawerToggle() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // This runs after BaseFragment's onCreateView has bound the views; before that, the bound
        // fields are still null.
        recyclerLoggerGeneral.setHasFixedSize(true);
        recyclerLoggerGeneral.setLayoutManager(new LinearLayoutManager(getActivity()));

        loggerGeneralAdapter = new LoggerGeneralAdapter(context, listHistory, FragmentNotificationGeneral.this);
        recyclerLoggerGeneral.setAdapter(loggerGeneralAdapter);

        return view;
    }

    /**
     * Unregistering a receiver that is not registered throws IllegalArgumentException, so that
     * case is caught and only printed.
     */
    @Override
    public void onStop() {
        try {
            context.unregisterReceiver(receiverStatus);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter("com.ideaplus.xigentv2.receiver.status_receiver");
        context.registerReceiver(receiverStatus, filter);
    }

    @Override
    public void onStart() {
        // Reloading here relies on onCreateView having already created the adapter, which the
        // fragment lifecycle guarantees before onStart.
        reloadAllLogger();
        super.onStart();
    }

    private void loadListHistory() {
        listHistory.clear();
        // Rows of log type 1 come first and type 3 rows are appended after them; the sort at the
        // end sets the final order.
        ArrayList<Logger> listLogger = dbPanicHistory.getUniqueSessionLogger(1);
        listLogger.addAll(dbPanicHistory.getUniqueSessionLogger(3));

        int unreadCount;
        for (int i = 0; i < listLogger.size(); i++) {
            Logger logger = listLogger.get(i);
            // A type-1 row counts every unread entry stored for its email. Any other row counts as
            // 1 if its own read flag is false and 0 if it is true, so a type-3 row that has not
            // been read gets unreadCount 1 and statusRead false.
            if (logger.getLogType() == 1) {
                unreadCount = dbPanicHistory.getUnreadCount(logger.getEmail());
            } else {
                unreadCount = logger.getRead() ? 0 : 1;
            }

            boolean statusRead = unreadCount == 0;
            listHistory.add(new LoggerGeneral(logger.getEmail(), logger.getName(),
                    logger.getPhone(), unreadCount, logger.getDateTime(),
                    logger.getSession(), logger.getLogType(), logger.getConfirmed(), statusRead));
        }
        // The order comes only from LoggerGeneralLatestComparator; the order in which the rows
        // were fetched does not decide it.
        Collections.sort(listHistory, new LoggerGeneralLatestComparator());
    }

    private void refreshUI() {
        // When the fragment is no longer added to its activity, the visibility changes are
        // skipped.
        if (isAdded()) {
            if (listHistory.size() > 0) {
                tvEmptyHistory.setVisibility(View.GONE);
                recyclerLoggerGeneral.setVisibility(View.VISIBLE);
            } else {
                tvEmptyHistory.setVisibility(View.VISIBLE);
                recyclerLoggerGeneral.setVisibility(View.GONE);
            }
        }
    }

    private void reloadAllLogger() {
        loadListHistory();
        loggerGeneralAdapter.notifyDataSetChanged();
        refreshUI();
    }

    private void openHistory(int position) {
        // A type-1 row opens FragmentNotificationDetail for that email in the shared content
        // container. Adding the change to the back stack lets Back return to this list. Any other
        // log type goes to the map instead.
        if (listHistory.get(position).getLogType() == 1) {
            Bundle bundle = new Bundle();
            bundle.putString("extraEmail", listHistory.get(position).getEmail());
            bundle.putInt("extraLogType", listHistory.get(position).getLogType());

            Fragment fragmentDetailNotification = new FragmentNotificationDetail();
            fragmentDetailNotification.setArguments(bundle);

            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.replace(R.id.fr_content, fragmentDetailNotification);
            ft.addToBackStack(null);
            ft.commit();
        } else {
            // The full Logger is looked up again by email and date-time, because the map needs its
            // session ID and the list row does not hold it in a usable form for this call.
            Logger logger = dbPanicHistory.getLogger(listHistory.get(position).getEmail(),
                    listHistory.get(position).getDateTime());
            Intent intent = new Intent(context, MapsActivity.class);
            intent.putExtra("extraEmail", logger.getEmail());
            intent.putExtra("extraSessionID", logger.getSession());
            startActivity(intent);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.notification_general, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_delete_all) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            // The confirmation with Yes and No appears only when the database has rows; otherwise
            // a plain notice with a single OK button is shown.
            if (dbPanicHistory.getRowCount() > 0) {
                builder.setMessage(getString(R.string.erase_all_log));

                builder.setCancelable(false);

                builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dbPanicHistory.deleteTable();
                        // The removal range is reported before the list is cleared, because it
                        // reads listHistory.size(); if the list were cleared first, the range
                        // would be zero.
                        loggerGeneralAdapter.notifyItemRangeRemoved(0, listHistory.size());

                        listHistory.clear();
                        refreshUI();
                    }
                });

                builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // alertDialog was set to this dialog before it was shown, so No dismisses
                        // the same dialog.
                        DialogUtil.dismissAlertDialog(alertDialog);
                    }
                });
            } else {
                builder.setMessage(getString(R.string.empty_log));
                builder.setPositiveButton(getResources().getString(R.string.ok), null);
            }

            alertDialog = builder.create();
            showDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClickListener(int resId, final int position) {
        openHistory(position);
    }

    @Override
    public boolean onItemLongClickListener(int resId, final int position) {
        listHistory.get(position);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(listHistory.get(position).getName());
        // Item 0 of the long-press menu opens the row, as a tap does. Item 1 asks for confirmation
        // before deleting that person's history.
        builder.setItems(R.array.array_open_delete_logger, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    openHistory(position);
                } else if (which == 1) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                    builder.setTitle(R.string.delete_history);

                    String message = getString(R.string.delete_history_person) + " " + listHistory.get(position).getName();

                    builder.setMessage(message);

                    builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Deletes every stored log entry for this email. Then it drops only
                            // the row at the position captured when the long press happened, and
                            // tells the adapter about that single removal.
                            dbPanicHistory.deleteLoggerPerson(listHistory.get(position).getEmail());
                            listHistory.remove(position);
                            loggerGeneralAdapter.notifyItemRemoved(position);
                            refreshUI();
                        }
                    });

                    builder.setNegativeButton(getString(R.string.no), null);

                    alertDialog = builder.create();
                    alertDialog.show();
                }
            }
        });

        alertDialog = builder.create();
        showDialog();

        return true;
    }
}
