/*
 * Reads a picked contact's display name and its phone numbers from the contacts provider, and
 * finds the first device account whose name looks like an email address. getContactNumberArrayList
 * drives the lookup: it reads the name into the shared field, takes an id from the picked row,
 * then queries phone rows once per known number type. Query failures are printed and swallowed, so
 * callers get empty or null results rather than exceptions.
 */
package com.dalratro.x_igent_app.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Patterns;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class ContactFunction {
	private final Context context;
	private final Uri uriContact;
	/**
	 * Stays null until getContactNumberArrayList runs, and becomes "" when the contact row is
	 * missing.
	 */
	private String contactName;

	public ContactFunction(Context context, Uri uriContact) {
		this.context = context;
		this.uriContact = uriContact;
	}

	public String getContactName() {
		return contactName;
	}

	private String readContactName() {
		String contactName = "";
		try {
			// query the contact
			Cursor cursor = context.getContentResolver().query(uriContact, null, null, null, null);

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					// get name
					contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
				}
				cursor.close();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		this.contactName = contactName;
		return contactName;
	}

	private String readContactID() {
		// Stays null when the query fails or returns no row, which makes getContactNumberArrayList
		// return an empty list.
		String contactID = null;
		try {
			// query the contact id
			Cursor _cursorID = context.getContentResolver().query(uriContact, new String[] { ContactsContract.CommonDataKinds.Phone._ID }, null, null, null);

			if (_cursorID != null) {
				if (_cursorID.moveToFirst()) {
					contactID = _cursorID.getString(_cursorID.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
				}
				_cursorID.close();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return contactID;
	}

	public ArrayList<String> getContactNumberArrayList() {
		ArrayList<String> contactNumber = new ArrayList<String>();
		contactName = readContactName();

		String contactID = readContactID();
		if (contactID != null) {
			// get contact number
			for (int i = 0; i < 20; i++) {
				String _typeText = stringArrayNumberType[i];
				int _typeValue = intArrayNumberType[i];
				try {
					// contactID is bound as a selection argument, while the type value is a
					// platform int constant joined into the selection text.
					final Cursor _cursorNumber = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER }, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ? AND " + ContactsContract.CommonDataKinds.Phone.TYPE + " = " + _typeValue, new String[] { contactID }, null);
					if (_cursorNumber != null) {
						if (_cursorNumber.moveToFirst()) {
							// Each number is labelled with its type text, e.g. "555 0100
							// (Mobile)"; results come grouped by type in array order, not in
							// provider order.
							contactNumber.add(_cursorNumber.getString(_cursorNumber.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)) + " (" + _typeText + ")");
							while (_cursorNumber.moveToNext()) {
								contactNumber.add(_cursorNumber.getString(_cursorNumber.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)) + " (" + _typeText + ")");
							}
						}
						_cursorNumber.close();
					}

				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return contactNumber;
	}

	/**
	 * Labels, in the same order as intArrayNumberType below.
	 */
	private final String[] stringArrayNumberType = new String[] { "Mobile", "Home", "Work", "Other", "Fax work", "Fax home", "Pager", "Callback", "Car", "Company main", "Isdn", "Main", "Other fax", "Radio", "Telex", "Ttyttd", "Work mobile", "Work pager", "Assistant", "Mms" };
	private final int[] intArrayNumberType = new int[] { ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE, ContactsContract.CommonDataKinds.Phone.TYPE_HOME, ContactsContract.CommonDataKinds.Phone.TYPE_WORK, ContactsContract.CommonDataKinds.Phone.TYPE_OTHER, ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK, ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME, ContactsContract.CommonDataKinds.Phone.TYPE_PAGER, ContactsContract.CommonDataKinds.Phone.TYPE_CALLBACK, ContactsContract.CommonDataKinds.Phone.TYPE_CAR, ContactsContract.CommonDataKinds.Phone.TYPE_COMPANY_MAIN, ContactsContract.CommonDataKinds.Phone.TYPE_ISDN, ContactsContract.CommonDataKinds.Phone.TYPE_MAIN, ContactsContract.CommonDataKinds.Phone.TYPE_OTHER_FAX, ContactsContract.CommonDataKinds.Phone.TYPE_RADIO, ContactsContract.CommonDataKinds.Phone.TYPE_TELEX, ContactsContract.CommonDataKinds.Phone.TYPE_TTY_TDD, ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK_PAGER, ContactsContract.CommonDataKinds.Phone.TYPE_ASSISTANT, ContactsContract.CommonDataKinds.Phone.TYPE_MMS, };

	public static String getPrimaryEmail(Context context) {
		Pattern emailPattern = Patterns.EMAIL_ADDRESS;
		AccountManager accountManager = AccountManager.get(context);
		// Accounts are tried in the order AccountManager returns them, and the first match wins.
		Account accounts[] = accountManager.getAccounts();

		for (Account account : accounts) {
			if (emailPattern.matcher(account.name).matches()) {
				return account.name;
			}
		}
		// Null when no account name matches the email pattern.
		return null;
	}
}
