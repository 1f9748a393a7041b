/*
 * Lets the user set a single whitelist contact by typing a name and phone or picking one from the
 * contacts app. It then sends an add or update request to the server and mirrors a successful
 * reply in the local whitelist database. onCreateView prefills the form from the first stored row,
 * and the button handler picks "add" when the table is empty and otherwise "update", keyed on
 * oldPhone and oldName. onActivityResult fills the form from the picked contact, and onResponse
 * parses the reply, writes the row, refreshes the old values and asks widgets to update.
 */
package com.dalratro.x_igent_app.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.Bind;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dalratro.x_igent_app.R;
import com.dalratro.x_igent_app.background.data_loader.string_request.RequestWhitelist;
import com.dalratro.x_igent_app.data_class.Whitelist;
import com.dalratro.x_igent_app.fragment.activity_fragment.BaseFragmentNonToolbar;
import com.dalratro.x_igent_app.helper.DatabaseHelperWhitelist;
import com.dalratro.x_igent_app.util.ContactFunction;
import com.dalratro.x_igent_app.util.StringUtil;
import com.dalratro.x_igent_app.util.WidgetUpdater;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing both Volley listeners lets executeWhitelist pass this fragment as the success and
 * error callback of its request.
 */
public class TutorialSlidePageFragment2 extends BaseFragmentNonToolbar implements Response.Listener<String>, Response.ErrorListener {
    @Bind(R.id.et_name)
    AppCompatEditText etName;
    @Bind(R.id.et_phone)
    AppCompatEditText etPhone;
    @Bind(R.id.bt_add_contact)
    AppCompatButton btAddContact;
    @Bind(R.id.bt_from_contact)
    AppCompatButton btFromContact;

    private static final String ARG_PAGE = "page";
    /**
     * Request code matched in onActivityResult to recognise the contact-pick result.
     */
    private final int PICK_CONTACT = 1;
    /**
     * Created in onAttach, so it exists before onCreateView reads the row count.
     */
    private DatabaseHelperWhitelist dbWhitelist;
    /**
     * Phone and name as last stored locally. The server update is keyed on them, so they are
     * refreshed after a successful add or update.
     */
    private String oldPhone;
    private String oldName;

    public TutorialSlidePageFragment2() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        dbWhitelist = new DatabaseHelperWhitelist(this.getActivity().getApplicationContext());

    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_tutorial_whitelist;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);

        // A null root means the base class produced no view; the host activity is closed instead
        // of binding listeners to missing views.
        if (rootView == null) {
            activity.finish();
        } else {
            // Catch When Whitelist Is Opened
            if (dbWhitelist.getRowCount() > 0) {
                Whitelist whitelist = dbWhitelist.getAllWhitelist().get(0);
                oldPhone = whitelist.getPhone();
                oldName = whitelist.getName();
                etName.setText(oldName);
                etPhone.setText(oldPhone);
                // Once an entry exists the button is relabelled, matching the "update" branch the
                // click handler will take.
                btAddContact.setText(getString(R.string.update_contact));
            }
            btFromContact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Opens a contact picker; the chosen contact's URI comes back in
                        // onActivityResult under PICK_CONTACT.
                        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        startActivityForResult(intent, PICK_CONTACT);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                        showWarningDialog(getString(R.string.contacts_undetected), getString(R.string.you_can_add_whitelist_manually));
                    }

                }
            });
            btAddContact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String name = etName.getText().toString();
                    String phone = etPhone.getText().toString();
                    // Both checks must pass. An empty name or a phone rejected by
                    // isInvalidPhone shows the warning and sends nothing.
                    if (!StringUtil.isEmpty(name) && !StringUtil.isInvalidPhone(phone)) {
                        // The phone is normalised before sending and written back into the field,
                        // so the field shows the value that was sent; the "Added" branch of
                        // onResponse later reads oldPhone from this field.
                        phone = StringUtil.getStringFromPhoneFormat(phone);
                        etPhone.setText(phone);

                        // An empty table sends "add" with null old values; otherwise "update"
                        // sends the stored oldPhone and oldName so the server can find the entry
                        // to replace.
                        if (dbWhitelist.getRowCount() == 0) {
                            executeWhitelist("add", phone, name, null, null);
                        } else {
                            executeWhitelist("update", phone, name, oldPhone, oldName);

                        }
                    } else {
                        showWarningDialog(getString(R.string.whitelist_added_failed), getString(R.string.please_complete_data_fields));
                    }
                }
            });
        }


        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // PICK CONTACT
        if (requestCode == PICK_CONTACT && resultCode == Activity.RESULT_OK) {
            Uri contactUri = data.getData();
            ContactFunction contactFunction = new ContactFunction(getActivity().getApplicationContext(), contactUri);
            ArrayList<String> contactNumber = contactFunction.getContactNumberArrayList();
            String contactName = contactFunction.getContactName();

            // The name is cleared when the contact has none, so text from an earlier pick does not
            // stay.
            if (contactName != null) {
                etName.setText(contactName);
            } else {
                etName.setText("");
            }

            // Each entry is cut at " (" so only the part before it is kept; for example "+123
            // (Home)" becomes "+123". Several numbers open a chooser, one is used directly, and
            // none clears the field.
            if (contactNumber.size() > 1) {
                AlertDialog adSelectNumber;
                final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getString(R.string.select_phone_number));
                final String[] contactArray = new String[contactNumber.size()];
                // toArray fills the presized array and returns it, so both names refer to the same
                // array; the final one is read inside the click listener.
                final String[] contactArrayFinal = contactNumber.toArray(contactArray);
                builder.setItems(contactArray, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the index of the tapped item, matching its position in
                        // contactArrayFinal.
                        etPhone.setText(contactArrayFinal[which].substring(0, contactArrayFinal[which].indexOf(" (")));
                    }
                });

                adSelectNumber = builder.create();
                adSelectNumber.show();
            } else if (contactNumber.size() == 1){
                if (contactNumber.get(0) != null) {
                    etPhone.setText(contactNumber.get(0).substring(0, contactNumber.get(0).indexOf(" (")));
                }
            } else {
                // A contact with no number clears the phone field.
                etPhone.setText("");
            }
        }

    }

    /**
     * The request built by RequestWhitelist is stored in the inherited stringRequest field and
     * then queued by addRequest under this class's simple name as its tag.
     */
    private void executeWhitelist(String executeOperation, String phone, String name, String oldPhone, String oldName) {
        String tag_string_req = this.getClass().getSimpleName();
        stringRequest = new RequestWhitelist(context, this, this).getStringRequest(executeOperation, phone, name, oldPhone, oldName);
        addRequest(tag_string_req);
    }

    /**
     * Factory that stores the page number under ARG_PAGE in the fragment arguments.
     */
    public static TutorialSlidePageFragment2 create(int pageNumber) {
        TutorialSlidePageFragment2 fragment = new TutorialSlidePageFragment2();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, pageNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResponse(String json) {
        responsePrepare(json);
        Whitelist userDB = null;
        // This local helper shadows the field of the same name and is built from the inherited
        // context.
        DatabaseHelperWhitelist dbWhitelist = new DatabaseHelperWhitelist(context);

        try {
            JSONObject jObj = new JSONObject(json);

            // A missing or mistyped key throws JSONException, which is caught below and shown as
            // err_json.
            Boolean sukses = jObj.getBoolean("success");
            String pesan = jObj.getString("message");
            if (sukses) {
                String username = jObj.getString("name");
                String phoneNumber = jObj.getString("list");
                int status = jObj.getInt("status");
                // The message text decides the operation: "Updated" is checked first, so a message
                // containing both words is treated as an update. The row to change is found by the
                // server's list_old value.
                if (pesan.contains("Updated")) {
                    String phoneNumberOld = jObj.getString("list_old");

                    userDB = new Whitelist(username, phoneNumber, status);
                    if (dbWhitelist.updateWhitelist(userDB, phoneNumberOld) > 0) {
                        // The old values take the name and phone the server returned, so the next
                        // update is keyed on what is now stored.
                        oldName = username;
                        oldPhone = phoneNumber;
                        Toast.makeText(context, getString(R.string.tst_edited_whitelist), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, getString(R.string.tst_failed_edit_whitelist), Toast.LENGTH_SHORT).show();
                    }

                } else if (pesan.contains("Added")) {
                    userDB = new Whitelist(username, phoneNumber, status);
                    if (dbWhitelist.insertWhitelist(userDB) > 0) {
                        // After the first insert the row count is nonzero, so the next click takes
                        // the update branch and the label now says so.
                        btAddContact.setText(getString(R.string.update_contact));
                        oldName = etName.getText().toString();
                        oldPhone = etPhone.getText().toString();
                        Toast.makeText(context, getString(R.string.tst_added_whitelist), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, getString(R.string.whitelist_added_failed), Toast.LENGTH_SHORT).show();
                    }
                }
                // userDB stays null only when the message matched neither case. The widget refresh
                // is sent whenever one of them matched, whatever the database write returned.
                if (userDB == null) {
                    Toast.makeText(context, getString(R.string.tst_failed_edit_whitelist), Toast.LENGTH_SHORT).show();
                } else {
                    WidgetUpdater.sendUpdateWidget(context);
                }
            } else {
                // A false success flag only shows a failure toast and leaves the database
                // untouched.
                Toast.makeText(context, getString(R.string.whitelist_added_failed), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(context, getString(R.string.err_json), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Network and server errors go to the base class helper with the whitelist failure text.
        errorResponsePrepare(error, getString(R.string.whitelist_added_failed));
    }
}
