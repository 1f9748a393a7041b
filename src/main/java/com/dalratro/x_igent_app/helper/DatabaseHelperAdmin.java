/*
 * Stores admin accounts in a table of the shared database, one per phone number by convention.
 * insertAdminAccount first calls getAdminAccount to reject a phone already present, then inserts
 * only the username, email and phone produced by modelToCv, leaving the other created columns
 * null. Both read methods build AdminAccount objects from the first three columns, username, email
 * and phone number, in that order. Each public method opens the database through the base class
 * and closes it before returning.
 */
package com.dalratro.x_igent_app.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalratro.x_igent_app.data_class.AdminAccount;
import com.dalratro.x_igent_app.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHelperAdmin extends DatabaseHelperBase {

    private static final String COLUMN_USERNAME = "username";
    private static final String COLUMN_EMAIL = "email";
    private static final String COLUMN_PHONE_NUMBER = "phoneNumber";
    private static final String COLUMN_PANIC_STATUS = "panicStatus";
    private static final String COLUMN_LATITUDE = "latitude";
    private static final String COLUMN_LONGITUDE = "longitude";
    private static final String COLUMN_DATE = "date";
    private static final String COLUMN_TIME = "time";

    public DatabaseHelperAdmin(Context context) {
        super(context, "adminAccountTable");
    }

    @Override
    protected void createDatabase(SQLiteDatabase db) {
        // The table has no primary key or unique constraint, so the one-row-per-phone rule exists
        // only in insertAdminAccount.
        String CREATE_TABLE_ADMIN = "CREATE TABLE if not exists " + tableName + " (" + COLUMN_USERNAME + " TEXT, " + COLUMN_EMAIL + " TEXT, " + COLUMN_PHONE_NUMBER + " TEXT, " + COLUMN_PANIC_STATUS + " INTEGER, " + COLUMN_LATITUDE + " DOUBLE, " + COLUMN_LONGITUDE + " DOUBLE, " + COLUMN_DATE + " TEXT, " + COLUMN_TIME + " TEXT" + ");";
        db.execSQL(CREATE_TABLE_ADMIN);
    }

    @Override
    protected ContentValues modelToCv(Object object) {
        // The cast throws ClassCastException if given anything but an AdminAccount.
        AdminAccount adminAccount = (AdminAccount) object;
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_USERNAME, adminAccount.getUsername());
        cv.put(COLUMN_EMAIL, adminAccount.getEmail());
        cv.put(COLUMN_PHONE_NUMBER, adminAccount.getPhoneNumber());
        return cv;
    }

    public AdminAccount getAdminAccount(String phone) {
        SQLiteDatabase db = openDB();
        Cursor cursor = null;
        AdminAccount admin = null;
        try {
            // Returns only the first match; if the query throws IllegalStateException the cursor
            // stays null and the method returns null, the same as when no row matches.
            cursor = db.query(tableName, new String[]{COLUMN_USERNAME, COLUMN_EMAIL, COLUMN_PHONE_NUMBER}, COLUMN_PHONE_NUMBER + "=?",
                    new String[]{phone}, null, null, null);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        if (cursor != null && cursor.moveToFirst()) {
            admin = new AdminAccount(cursor.getString(0), cursor.getString(1), cursor.getString(2));
        }
        if (cursor != null) cursor.close();
        closeDB(db);
        return admin;
    }

    public List<AdminAccount> getAllAdminAccount() {
        SQLiteDatabase db = openDB();
        List<AdminAccount> listAdmin = new ArrayList<>();
        // Indexes 0 to 2 below rely on SELECT * returning columns in createDatabase order:
        // username, email, phoneNumber.
        String selectQuery = "SELECT  * FROM " + tableName;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(selectQuery, null);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        // looping through all rows and adding to list
        if (cursor != null && cursor.moveToFirst()) {
            do {
                AdminAccount admin = new AdminAccount(cursor.getString(0), cursor.getString(1), cursor.getString(2));
                listAdmin.add(admin);
            } while (cursor.moveToNext());
        }
        if (cursor != null) cursor.close();
        closeDB(db);
        return listAdmin;
    }

    public long insertAdminAccount(AdminAccount adminAccount) {
        // Returns -1 for a null account, an empty phone or a phone already stored; otherwise
        // insert's result, which is the new row id, -1 if SQLite rejects the row, or 0 if insert
        // throws IllegalStateException. The lookup and the insert each open and close the database
        // separately.
        if (adminAccount != null && !StringUtil.isEmpty(adminAccount.getPhoneNumber()) && (this.getAdminAccount(adminAccount.getPhoneNumber()) == null)) {//only one admin per phone number
            SQLiteDatabase db = openDB();
            long dbResponse = 0;
            try {
                dbResponse = db.insert(tableName, null, modelToCv(adminAccount));
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            closeDB(db);
            return dbResponse;
        } else {
            //Fail - missing or already registered phone number
            return -1;
        }
    }
}
