/*
 * Tests the whitelist screen of MainActivity: adding, editing and deleting contacts through its
 * dialogs, the field, duplicate and seven-contact rules, and choosing a number from the device
 * contacts. open logs in, seeds the local table and opens the screen. addDialog and rowAction
 * drive the menu and row dialogs, and the tests then wait on the table for the result. Contacts is
 * a ContentProvider registered under the contacts authority that answers with fixed rows, and
 * CountedContacts wraps its cursors to count those not yet closed.
 */
package com.dalratro.x_igent_app;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;

import com.dalratro.x_igent_app.activity.MainActivity;
import com.dalratro.x_igent_app.background.MediaButtonService;
import com.dalratro.x_igent_app.data_class.Whitelist;
import com.dalratro.x_igent_app.helper.DatabaseHelperWhitelist;
import com.dalratro.x_igent_app.util.ContactFunction;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The whitelist screen: add, edit, delete, pick from contacts, the limit and duplicate rules. */
public class WhitelistTest extends ShellTestBase {
    /**
     * Set by open; the cursor test does not call open and does not use it.
     */
    private DatabaseHelperWhitelist db;

    /** Logs in, puts the rows in the local table and opens the whitelist screen. */
    private MainActivity open(Whitelist... rows) throws Exception {
        loginAs("sari@example.com", "sari123");
        db = new DatabaseHelperWhitelist(context);
        // Rows are inserted after the login, which can itself fill the table; the second open in
        // the first test relies on that.
        for (Whitelist row : rows) db.insertWhitelist(row);
        return main(new Intent().putExtra(MainActivity.EXTRA_FRAGMENT_SELECTED, "FragmentWhitelist"));
    }

    /** Opens the add dialog from the menu and fills it. */
    private static AlertDialog addDialog(MainActivity activity, String name, String phone) {
        // The dialog is returned without confirming it, so each caller decides when to press OK.
        shadowOf(activity).clickMenuItem(R.id.action_add_whitelist);
        AlertDialog dialog = dialog();
        type(dialog.getWindow().getDecorView(), R.id.et_username, name);
        type(dialog.getWindow().getDecorView(), R.id.et_phone_number, phone);
        return dialog;
    }

    /** Taps a row and picks Edit (0) or Delete (1). */
    private static void rowAction(MainActivity activity, int position, int choice) {
        tapRow(activity, position);
        // The clicked position doubles as the item id, and no view is passed.
        dialog().getListView().performItemClick(null, choice, choice);
        idle();
    }

    @Test
    public void addEditAndDeleteFollowTheStandIn() throws Exception {
        final MainActivity activity = open();
        final RecyclerView.Adapter<?> adapter = ((RecyclerView) activity.findViewById(R.id.lv_item)).getAdapter();
        final List<Integer> inserted = new ArrayList<>();
        // Records the start of each inserted range. A full reload would call onChanged instead,
        // which is not recorded, so "[0, 1]" proves each add inserted one item at the end, in
        // order.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted.add(positionStart);
            }
        });
        ok(addDialog(activity, "Budi", "0812 0000 0003"));
        waitFor(() -> db.getRowCount() == 1);
        ok(addDialog(activity, "Nina", "+62 811-2222-3333"));
        waitFor(() -> db.getRowCount() == 2);
        assertEquals("[0, 1]", inserted.toString());
        // Budi has an account; Nina has none, which the user is told.
        assertEquals(1, db.getWhitelist("081200000003").getStatusRegister());
        // The +62 number is found under 081122223333, so it was normalised the same way as the
        // 0812 number.
        assertEquals(0, db.getWhitelist("081122223333").getStatusRegister());
        assertEquals(activity.getString(R.string.unregistered_whitelist_usage_description), dialogMessage());

        // Row 1 is Nina, and choice 0 is Edit.
        rowAction(activity, 1, 0);
        type(dialog().getWindow().getDecorView(), R.id.et_phone_number, "081200000001");
        ok(dialog());
        waitFor(() -> db.getWhitelist("081200000001") != null);
        assertEquals(null, db.getWhitelist("081122223333"));
        // After the edit the old number's row is gone and the new number is marked registered, so
        // the status follows the new number.
        assertEquals(1, db.getWhitelist("081200000001").getStatusRegister());

        // Row 0 is Budi, and choice 1 is Delete, confirmed with OK.
        rowAction(activity, 0, 1);
        ok(dialog());
        waitFor(() -> db.getRowCount() == 1);
        assertEquals(1, adapter.getItemCount());
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MediaButtonService.class.getName(), service.getComponent().getClassName());
        // The delete also starts MediaButtonService with extraFunction "stopService".
        assertEquals("stopService", service.getStringExtra("extraFunction"));

        // Logout empties the local table; the next login fills it again from the stand-in's copy.
        drawerItem(activity, R.id.action_settings);
        // Position 9 of the settings list is the entry whose confirmation finishes the activity
        // and empties the table.
        tapRow(activity, 9);
        ok(dialog());
        waitFor(() -> activity.isFinishing());
        assertEquals(0, db.getRowCount());
        MainActivity again = open();
        assertEquals(1, ((RecyclerView) again.findViewById(R.id.lv_item)).getAdapter().getItemCount());
        assertEquals(1, db.getWhitelist("081200000001").getStatusRegister());
    }

    @Test
    public void limitDuplicateEmptyFieldsAndRefusedChange() throws Exception {
        // Andi is known only locally: the stand-in refuses its edit, so the table stays as it was.
        final MainActivity activity = open(new Whitelist("Andi", "081200000001", 1));
        ok(addDialog(activity, "", "081200000003"));
        assertEquals(activity.getString(R.string.please_complete_data_fields), dialogMessage());
        ok(addDialog(activity, "Budi", "0812"));
        assertEquals(activity.getString(R.string.please_complete_data_fields), dialogMessage());
        // The +62 form normalises to Andi's number, so it counts as a duplicate.
        ok(addDialog(activity, "Andi again", "+62 812 0000 0001"));
        assertEquals(activity.getString(R.string.phone_number_same_as_contact_in_your_whitelist), dialogMessage());

        rowAction(activity, 0, 0);
        type(dialog().getWindow().getDecorView(), R.id.et_username, "Andi W");
        ok(dialog());
        // The test waits for the failure toast, since the refusal only arrives after the request
        // completes.
        waitFor(() -> activity.getString(R.string.tst_failed_edit_whitelist).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Andi", db.getWhitelist("081200000001").getName());

        // Six more rows, numbered 081200000102 to 081200000107, bring the table to seven.
        for (int i = 2; i <= 7; i++) db.insertWhitelist(new Whitelist("Contact " + i, "08120000010" + i, 0));
        shadowOf(activity).clickMenuItem(R.id.action_add_whitelist);
        // At seven rows the menu item shows the limit warning instead of the add dialog.
        assertEquals(activity.getString(R.string.maximum_whitelist_is_seven), dialogMessage());
    }

    @Test
    public void picksANumberFromAContact() throws Exception {
        // Registering under ContactsContract.AUTHORITY routes the screen's contact queries to the
        // fixed provider below.
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
        MainActivity activity = open();
        AlertDialog add = addDialog(activity, "", "");
        add.findViewById(R.id.bt_from_contact).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "1")));
        idle();
        // Two numbers: the user picks the second; its type label is cut off.
        dialog().getListView().performItemClick(null, 1, 1);
        assertEquals("Budi Santoso", textOf(add.getWindow().getDecorView(), R.id.et_username));
        assertEquals("022 555 0100", textOf(add.getWindow().getDecorView(), R.id.et_phone_number));
        ok(add);
        // The saved key has the spaces removed from "022 555 0100".
        waitFor(() -> db.getWhitelist("0225550100") != null);
    }

    /** The device's contacts: one person with a mobile and a home number. */
    public static class Contacts extends android.content.ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Contact lookups return one row, id 1 with a name; every other query is treated as a
            // phone query.
            if (uri.getPath().startsWith("/contacts")) {
                MatrixCursor cursor = new MatrixCursor(new String[]{Phone._ID, Phone.DISPLAY_NAME});
                cursor.addRow(new Object[]{1, "Budi Santoso"});
                return cursor;
            }
            MatrixCursor cursor = new MatrixCursor(new String[]{Phone.NUMBER});
            // A number row is added only for contact "1" when the selection ends with that type
            // test. A selection testing neither type gets an empty cursor.
            if ("1".equals(args[0]) && selection.endsWith(Phone.TYPE + " = " + Phone.TYPE_MOBILE))
                cursor.addRow(new Object[]{"0812-0000-0003"});
            if ("1".equals(args[0]) && selection.endsWith(Phone.TYPE + " = " + Phone.TYPE_HOME))
                cursor.addRow(new Object[]{"022 555 0100"});
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Counts the cursors handed out and not yet closed. */
    public static class CountedContacts extends Contacts {
        /**
         * Static, so it is shared across instances and test runs and must be reset before use.
         */
        static int open;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            open++;
            return new CursorWrapper(super.query(uri, projection, selection, args, sortOrder)) {
                // The isClosed check makes a second close leave the count unchanged, so it cannot
                // go below the true number of open cursors.
                @Override public void close() { if (!isClosed()) open--; super.close(); }
            };
        }
    }

    @Test
    public void readingAContactClosesEveryCursor() {
        Robolectric.buildContentProvider(CountedContacts.class).create(ContactsContract.AUTHORITY);
        CountedContacts.open = 0;
        List<String> numbers = new ContactFunction(context, Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "1"))
                .getContactNumberArrayList();
        assertEquals(2, numbers.size());
        // Both numbers come back, and the count of 0 shows that each cursor ContactFunction opened
        // was closed.
        assertEquals(0, CountedContacts.open);
    }
}
