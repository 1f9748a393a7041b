/*
 * Shows the user's whitelist of contacts in a RecyclerView backed by a local database, and lets
 * the user add, edit or delete entries through dialogs. Each change is sent to the server with
 * RequestWhitelist. Only when onResponse gets a successful reply are the local database and the
 * in-memory list changed and the adapter notified. onItemClickListener records the tapped position
 * and its old name and phone, and the dialogs, the request and the reply all read those fields, so
 * they all refer to the last tapped row. onResponse also handles a changeCollaboration reply in
 * the same way as CollaborationResponseListener.
 */
package com.dalratro.x_igent_app.fragment.activity_fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.Bind;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.splunk.mint.Mint;
import com.splunk.mint.MintLogLevel;
import com.dalratro.x_igent_app.R;
import com.dalratro.x_igent_app.adapter.WhitelistAdapter;
import com.dalratro.x_igent_app.background.MediaButtonService;
import com.dalratro.x_igent_app.background.data_loader.string_request.RequestWhitelist;
import com.dalratro.x_igent_app.data_class.Whitelist;
import com.dalratro.x_igent_app.helper.DatabaseHelperWhitelist;
import com.dalratro.x_igent_app.interfaces.RecyclerViewListener;
import com.dalratro.x_igent_app.util.ContactFunction;
import com.dalratro.x_igent_app.util.DialogUtil;
import com.dalratro.x_igent_app.util.LocationUtil;
import com.dalratro.x_igent_app.util.StringUtil;
import com.dalratro.x_igent_app.util.WidgetUpdater;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentWhitelist extends BaseFragment implements RecyclerViewListener,
        Response.Listener<String>, Response.ErrorListener {

    /**
     * These five views are assigned by the view binder when the layout is bound and are null after
     * unbind.
     */
    @Bind(R.id.lv_item)
    RecyclerView recyclerWhitelist;
    @Bind(R.id.tv_empty_item)
    AppCompatTextView tvEmptyWhitelist;
    @Bind(R.id.sw_collaboration_nearby)
    SwitchCompat swCollaborationPanicButton;
    @Bind(R.id.iv_nearby)
    ImageView ivNearby;
    @Bind(R.id.ll_collaboration_nearby)
    LinearLayout llCollaborationNearby;

    private static final int PICK_CONTACT = 1;
    /**
     * Adding is refused once the database already holds this many rows.
     */
    private static final int WHITELIST_LIMIT = 7;

    /**
     * The helper is static, so every instance shares it, and each attach replaces it.
     */
    private static DatabaseHelperWhitelist dbWhitelist = null;
    /**
     * This is the adapter's backing list, loaded in onAttach and changed in place by onResponse,
     * so its positions must stay in step with the adapter's.
     */
    private ArrayList<Whitelist> listWhitelist;
    private RecyclerView.Adapter whitelistAdapter;
    /**
     * Position of the last tapped row. Update and remove replies change the entry at this index,
     * so it must still point at the same entry when the reply arrives.
     */
    private int listWhitelistSelected;
    /**
     * Name and phone of the last tapped row: an edit request sends them as the old values, and a
     * remove reply deletes the local row by oldPhone.
     */
    private String oldName;
    private String oldPhone;
    /**
     * Requested collaboration value. It is saved to preferences on success; when a failure reverts
     * the switch, 1 maps to unchecked.
     */
    int fCollaborationValue;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        dbWhitelist = new DatabaseHelperWhitelist(this.context);
        // Loads every stored entry once per attach; the same list object is later handed to the
        // adapter.
        listWhitelist = dbWhitelist.getAllWhitelist();

        // Logs a Menu Whitelist info event that carries the stored emailValue as username.
        HashMap<String, Object> mapMint = new HashMap<>();
        mapMint.put("username", pref.loadStringPreference("emailValue"));
        Mint.logEvent("Menu Whitelist", MintLogLevel.Info, mapMint);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this, onCreateOptionsMenu is not called and the add action does not appear.
        setHasOptionsMenu(true);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_whitelist;
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.whitelist);
    }

    @Override
    protected boolean showDrawerToggle() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        recyclerWhitelist.setHasFixedSize(true);
        recyclerWhitelist.setLayoutManager(new LinearLayoutManager(context));
        // The adapter is built here but attached in onActivityCreated. It shares listWhitelist and
        // gets this fragment as its click listener.
        whitelistAdapter = new WhitelistAdapter(context, listWhitelist, this);
        recyclerWhitelist.addItemDecoration(new HorizontalDividerItemDecoration.Builder(context)
                .sizeResId(R.dimen.height_divider)
                .marginResId(R.dimen.margin_left_list_whitelist,R.dimen.margin_right_list_whitelist)
                .build());
        // The collaboration row is hidden when the view is built.
        llCollaborationNearby.setVisibility(View.GONE);
        swCollaborationPanicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        ivNearby.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Sets the empty-or-list state before the list is first shown.
        refreshUI();

        return view;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        recyclerWhitelist.setAdapter(whitelistAdapter);
    }

    /**
     * Chooses between the empty text and the list by the database row count, not the list size.
     * The isAdded check skips calls made while the fragment is detached, such as a reply that
     * arrives after it left.
     */
    public void refreshUI() {
        if (isAdded()) {
            int dbSize = dbWhitelist.getRowCount();

            if (dbSize > 0) {
                tvEmptyWhitelist.setVisibility(View.GONE);

                recyclerWhitelist.setVisibility(View.VISIBLE);
            } else {
                tvEmptyWhitelist.setVisibility(View.VISIBLE);

                recyclerWhitelist.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds the dialog for adding a new entry or editing the tapped one. Adding stops with a
     * warning once the limit is reached: with 7 stored rows the user sees the seven-entry warning
     * and no dialog opens. Editing prefills the fields from oldName and oldPhone.
     */
    @SuppressLint("InflateParams")
    private void manipulateWhiteList(final boolean isAddWhitelist) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (isAddWhitelist) { // true : add | false : edit
            if (dbWhitelist.getRowCount() >= WHITELIST_LIMIT) {
                showWarningDialog(getString(R.string.ttl_dlg_whitelist_limit),
                        getString(R.string.maximum_whitelist_is_seven));
                return;
            } else
                builder.setTitle(getString(R.string.add_whitelist_list));
        } else
            builder.setTitle(getResources().getString(R.string.edit_whitelist));
        // The dialog view is inflated with no parent to attach to, hence the null root.
        builder.setView(inflater.inflate(R.layout.dialog_add_whitelist, null))
                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String failedTitle = getString(R.string.whitelist_added_failed);
                        if (!isAddWhitelist)
                            failedTitle = getString(R.string.whitelist_edited_failed);

                        // The fields are looked up on whatever dialog the alertDialog field holds
                        // when OK is pressed, which is the dialog created below.
                        final AppCompatEditText etUsername = alertDialog.findViewById(R.id.et_username);
                        final AppCompatEditText etPhoneNumber = alertDialog.findViewById(R.id.et_phone_number);
                        if (etUsername != null && etPhoneNumber != null) {
                            String username = etUsername.getText().toString();
                            String phoneNumber = etPhoneNumber.getText().toString();
                            // An empty name, or a phone that StringUtil rejects, ends here with a
                            // warning and nothing is sent.
                            if (StringUtil.isEmpty(username) || StringUtil.isInvalidPhone(phoneNumber)) {
                                showWarningDialog(failedTitle, getString(R.string.please_complete_data_fields));
                            } else {
                                // The phone is normalised before the duplicate lookup, so the
                                // lookup and the request both use the same form.
                                phoneNumber = StringUtil.getStringFromPhoneFormat(phoneNumber);

                                Whitelist newWhitelist = dbWhitelist.getWhitelist(phoneNumber);
                                if (!isAddWhitelist) {
                                    // An edit may keep its own number. If the phone matches an
                                    // entry whose phone equals oldPhone, the update goes ahead;
                                    // for example, changing only the name passes. A match on any
                                    // other entry is treated as a duplicate.
                                    if (newWhitelist == null || newWhitelist.getPhone().equals(oldPhone))
                                        executeWhitelist("update", phoneNumber, username, oldPhone, oldName);
                                    else
                                        showWarningDialog(failedTitle, getString(R.string.phone_number_same_as_contact_in_your_whitelist));
                                } else {
                                    // Adding requires that no stored entry already has this phone.
                                    if (newWhitelist == null)
                                        executeWhitelist("add", phoneNumber, username, null, null);
                                    else
                                        showWarningDialog(failedTitle, getString(R.string.phone_number_same_as_contact_in_your_whitelist));
                                }
                            }
                        }
                    }
                });
        builder.setNegativeButton(getResources().getString(R.string.cancel), null);
        alertDialog = builder.create();
        showDialog();

        // The prefill comes after showDialog because an AlertDialog's content views are set up
        // when it is shown; before that, findViewById can return null.
        if (!isAddWhitelist) {
            AppCompatEditText etUsername = alertDialog.findViewById(R.id.et_username);
            AppCompatEditText etPhoneNumber = alertDialog.findViewById(R.id.et_phone_number);
            if (etUsername != null && etPhoneNumber != null) {
                etUsername.setText(oldName);
                etPhoneNumber.setText(oldPhone);
            }
        }

        // Lets the user pick a contact instead of typing. The chosen contact comes back in
        // onActivityResult under PICK_CONTACT and fills this same dialog.
        AppCompatButton btFromContact = alertDialog.findViewById(R.id.bt_from_contact);
        if (btFromContact != null)
            btFromContact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        startActivityForResult(intent, PICK_CONTACT);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                        showWarningDialog(getString(R.string.contacts_undetected), getString(R.string.you_can_add_whitelist_manually));
                    }
                }
            });
    }

    private void executeWhitelist(String executeOperation, String phone, String name, String oldPhone, String oldName) {
        stringRequest = new RequestWhitelist(context, this, this)
                .getStringRequest(executeOperation, phone, name, oldPhone, oldName);
        addRequest(getClass().getSimpleName());
    }

    /**
     * Fills the open add or edit dialog from the picked contact. The name is copied, or cleared
     * when empty. With several numbers a chooser is shown, with one number it is used directly,
     * and with none the phone field is cleared.
     */
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        switch (reqCode) {
            case (PICK_CONTACT):
                // A cancelled pick or missing data leaves the fields as they were.
                if (data != null && resultCode == Activity.RESULT_OK) {
                    Uri uriContact = data.getData();
                    ContactFunction contactFunction = new ContactFunction(getActivity(), uriContact);
                    final ArrayList<String> contactNumber = contactFunction.getContactNumberArrayList();
                    String contactName = contactFunction.getContactName();

                    final AppCompatEditText etUsername = alertDialog.findViewById(R.id.et_username);
                    final AppCompatEditText etPhoneNumber = alertDialog.findViewById(R.id.et_phone_number);
                    if (etUsername != null && etPhoneNumber != null) {
                        if (StringUtil.isEmpty(contactName)) {
                            etUsername.setText("");
                        } else
                            etUsername.setText(contactName);

                        if (contactNumber.size() > 1) { // Contact has more than 1 phone number
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setTitle(getString(R.string.select_phone_number));
                            builder.setItems(contactNumber.toArray(new String[contactNumber.size()]), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    String numberSelected = contactNumber.get(which);
                                    // A trailing label is cut at the first " (", so "555 123
                                    // (Home)" becomes "555 123".
                                    if (numberSelected.contains(" ("))
                                        numberSelected = numberSelected.substring(0, numberSelected.indexOf(" ("));
                                    etPhoneNumber.setText(numberSelected);
                                }
                            });
                            AlertDialog numberChoiceDialog = builder.create();
                            numberChoiceDialog.show();
                        } else if (contactNumber.size() == 1) { // Contact only have 1 phone number
                            if (contactNumber.get(0) != null) {
                                String numberSelected = contactNumber.get(0);
                                if (numberSelected.contains(" ("))
                                    numberSelected = numberSelected.substring(0, numberSelected.indexOf(" ("));
                                etPhoneNumber.setText(numberSelected);
                            }
                        } else
                            etPhoneNumber.setText("");
                    }
                }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.whitelist, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the add action is handled here, and every item still falls through to super.
        if (item.getItemId() == R.id.action_add_whitelist)
            manipulateWhiteList(true);
        return super.onOptionsItemSelected(item);
    }

    /**
     * Parses every reply to executeWhitelist, plus a changeCollaboration reply. The app, req,
     * success and message fields are read for every reply, so a reply missing any of them ends in
     * the JSON error toast even when it is a whitelist reply.
     */
    @Override
    public void onResponse(String json) {
        responsePrepare(json);

        Whitelist userDB = null;
        DatabaseHelperWhitelist dbWhitelist = new DatabaseHelperWhitelist(context);
        try {
            JSONObject jObj = new JSONObject(json);
            String app = jObj.getString("app");
            String req = jObj.getString("req");
            Boolean success = jObj.getBoolean("success");
            String message = jObj.getString("message");

            // Collaboration replies: success stores fCollaborationValue and refreshes the
            // location, while failure shows a warning chosen by the message text and reverts the
            // switch.
            if (app.equals("user") && req.equals("changeCollaboration")) {
                if (success) {
                    pref.saveIntegerPreference("collaborationPanicButton", fCollaborationValue);
                    LocationUtil.updateLocation(context);
                } else {
                    if (message.equals(context.getString(R.string.change_parameter_failed_code))) {
                        alertDialog = DialogUtil.getWarningDialog(getActivity(), getString(R.string.error_occured)
                                , getString(R.string.please_logout_and_login_again));
                    } else {
                        alertDialog = DialogUtil.getWarningDialog(getActivity()
                                , getString(R.string.collaboration_setting_failed)
                                , getString(R.string.data_error_sent_occured));
                    }
                    swCollaborationPanicButton.setChecked(!(fCollaborationValue == 1));
                    showDialog();
                }
            } else if (app.equals("whitelist")) {
                // Whitelist replies are told apart by words inside message: "Removed" is checked
                // first, then "Updated", then "Added". A success whose message has none of these
                // words leaves userDB null.
                if (success) {
                    if (!message.contains("Removed")) {
                        // Add and update replies echo the saved entry (name, list as the phone,
                        // and status), and the local row is built from these values, not from what
                        // the user typed.
                        String username = jObj.getString("name");
                        String phoneNumber = jObj.getString("list");
                        int status = jObj.getInt("status");
                        if (message.contains("Updated")) {
                            String phoneNumberOld = jObj.getString("list_old");
                            userDB = new Whitelist(username, phoneNumber, status);
                            // The local row is found by list_old. Only when at least one row
                            // changed is the list entry at listWhitelistSelected replaced and
                            // redrawn.
                            if (dbWhitelist.updateWhitelist(userDB, phoneNumberOld) > 0) {
                                listWhitelist.set(listWhitelistSelected, new Whitelist(username, phoneNumber, status));
                                whitelistAdapter.notifyItemChanged(listWhitelistSelected);
                            } else
                                Toast.makeText(context, getString(R.string.tst_failed_edit_whitelist), Toast.LENGTH_SHORT).show();
                        } else if (message.contains("Added")) {
                            userDB = new Whitelist(username, phoneNumber, status);
                            // The row is inserted locally only after the server accepted it, and a
                            // result of 0 or less counts as a failure.
                            if (dbWhitelist.insertWhitelist(userDB) > 0) {
                                listWhitelist.add(new Whitelist(username, phoneNumber, status));
                                // The count is read after the add, so the new row is the last index.
                                whitelistAdapter.notifyItemInserted(whitelistAdapter.getItemCount() - 1);
                            } else
                                Toast.makeText(context, getString(R.string.whitelist_added_failed), Toast.LENGTH_SHORT).show();
                        }
                        // userDB is null here only when message names neither an update nor an
                        // add, and this return skips the widget update and refreshUI.
                        if (userDB == null) {
                            Toast.makeText(context, getString(R.string.tst_failed_edit_whitelist), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // A server status of 0 or 2 adds a warning that the contact is
                        // unregistered.
                        if (status == 0 || status == 2)
                            showWarningDialog(username + " " + getString(R.string.unregistered_whitelist),
                                    getString(R.string.unregistered_whitelist_usage_description));
                    } else { // Delete whitelist from recycler view & local DB
                        // Deletes by oldPhone and removes the row at listWhitelistSelected, both
                        // taken from the last tap rather than from the reply.
                        dbWhitelist.deleteWhitelist(oldPhone);
                        // A removal also asks MediaButtonService to stop, through its
                        // extraFunction extra.
                        Intent mediaButtonServiceIntent = new Intent(context, MediaButtonService.class);
                        mediaButtonServiceIntent.putExtra("extraFunction", "stopService");
                        context.startService(mediaButtonServiceIntent);
                        listWhitelist.remove(listWhitelistSelected);
                        whitelistAdapter.notifyItemRemoved(listWhitelistSelected);
                    }
                    // After a successful add, update or delete, WidgetUpdater is notified and the
                    // empty-or-list state is checked again.
                    WidgetUpdater.sendUpdateWidget(context);
                    refreshUI();
                } else
                    Toast.makeText(context, getString(R.string.tst_failed_edit_whitelist), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(context, getString(R.string.err_json), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Every Volley failure here, whether for an add, an edit or a delete, is reported under the
     * edit-failed title.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        errorResponsePrepare(error, getString(R.string.whitelist_edited_failed));
    }

    /**
     * Remembers the tapped position, name and phone for the later edit or delete, then offers the
     * array_edit_delete choices. Index 1 deletes after a confirmation, and any other index opens
     * the edit dialog.
     */
    @Override
    public void onItemClickListener(int viewId, final int position) {
        listWhitelistSelected = position;
        final Whitelist whitelist = listWhitelist.get(position);
        // A null entry is treated as broken data: the user is told, and the screen is left.
        if (whitelist == null) {
            Toast.makeText(context, context.getString(R.string.data_error_occured), Toast.LENGTH_SHORT).show();
            getActivity().onBackPressed();
        } else {
            oldName = whitelist.getName();
            oldPhone = whitelist.getPhone();

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(whitelist.getName());
            builder.setItems(R.array.array_edit_delete, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 1) { // Delete
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle(getResources().getStringArray(R.array.array_edit_delete)[1] + " " + oldName);
                        builder.setMessage(getString(R.string.are_you_sure_to_delete_whitelist) + " "
                                + oldName + " " + getString(R.string.from_your_whitelist));
                        builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The remove request carries the remembered phone and name, and
                                // the handling of the reply uses the same remembered fields.
                                executeWhitelist("remove", oldPhone, oldName, null, null);
                            }
                        });
                        builder.setNegativeButton(getResources().getString(R.string.no), null);
                        alertDialog = builder.create();
                        // The confirmation is shown directly here rather than through showDialog.
                        alertDialog.show();
                    } else { // Edit
                        manipulateWhiteList(false);
                    }
                }
            });
            alertDialog = builder.create();
            showDialog();
        }
    }

    /**
     * Long presses do nothing and always return false.
     */
    @Override
    public boolean onItemLongClickListener(int viewId, int position) {

        return false;
    }
}
