/*
 * Keeps the contact whitelist, one row per phone number, which is the table's primary key. Rows go
 * in through modelToCv and come out through getWhitelist and getAllWhitelist, with the
 * registration status stored as text and parsed back into an int. insertWhitelist checks
 * getWhitelist before inserting, and updateWhitelist and deleteWhitelist address a row by its
 * phone number. This table survives onUpgrade.
 */
package com.dalratro.x_igent_app.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import com.dalratro.x_igent_app.data_class.Whitelist;
import com.dalratro.x_igent_app.util.StringUtil;

import java.util.ArrayList;

public class DatabaseHelperWhitelist extends DatabaseHelperBase {

    private static final String COLUMN_USERNAME = "username";
    private static final String COLUMN_PHONE_NUMBER = "phoneNumber";
    private static final String COLUMN_STATUS = "status";

    public DatabaseHelperWhitelist(Context context) {
        super(context, "whitelistTable");
    }

    @Override
    protected void createDatabase(SQLiteDatabase db) {
        // Making phoneNumber the PRIMARY KEY lets SQLite reject a second row with the same phone;
        // insertWhitelist also checks for this in Java before inserting.
        String CREATE_TABLE_WHITELIST = "CREATE TABLE if not exists " + tableName + " (" + COLUMN_USERNAME + " TEXT, " + COLUMN_PHONE_NUMBER + " TEXT PRIMARY KEY, " + COLUMN_STATUS + " TEXT" + ");";
        db.execSQL(CREATE_TABLE_WHITELIST);
    }

    @Override
    protected ContentValues modelToCv(Object object) {
        Whitelist whitelist = (Whitelist) object;
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_USERNAME, whitelist.getName());
        cv.put(COLUMN_PHONE_NUMBER, whitelist.getPhone());
        // Stored as text; the readers call Integer.parseInt on it, so it must stay a decimal
        // integer string.
        cv.put(COLUMN_STATUS, String.valueOf(whitelist.getStatusRegister()));
        return cv;
    }


    public Whitelist getWhitelist(String phone) {
        Whitelist whitelist = null;
        SQLiteDatabase db = openDB();
        Cursor cursor = null;

        try {
            // Returns the matching row or null; at most one row can match because of the primary
            // key. A failed query also returns null.
            cursor = db.query(tableName, new String[]{COLUMN_USERNAME, COLUMN_PHONE_NUMBER
                            , COLUMN_STATUS}, COLUMN_PHONE_NUMBER + "=?",
                    new String[]{phone}, null, null, null);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        if (cursor != null && cursor.moveToFirst()) {
            whitelist = new Whitelist(
                    cursor.getString(0),
                    cursor.getString(1),
                    Integer.parseInt(cursor.getString(2)));
        }
        if (cursor != null) cursor.close();
        closeDB(db);
        return whitelist;
    }

    public ArrayList<Whitelist> getAllWhitelist() {
        ArrayList<Whitelist> listWhitelist = new ArrayList<>();
        SQLiteDatabase db = openDB();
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
                // Column indexes follow createDatabase order: name, phone, status.
                Whitelist user = new Whitelist(
                        cursor.getString(0),
                        cursor.getString(1),
                        Integer.parseInt(cursor.getString(2)));
                listWhitelist.add(user);
            } while (cursor.moveToNext());
        }
        if (cursor != null) cursor.close();
        closeDB(db);
        return listWhitelist;
    }

    public long insertWhitelist(Whitelist whitelist) {
        long dbResponse;
        // Returns -1 for a null entry, an empty phone or a phone already present; otherwise
        // insert's result, which is the new row id, -1 if SQLite rejects the row, or 0 if an
        // exception is caught.
        if (whitelist != null && !StringUtil.isEmpty(whitelist.getPhone()) && (this.getWhitelist(whitelist.getPhone()) == null)) {
            SQLiteDatabase db = openDB();
            dbResponse = 0;
            try {
                dbResponse = db.insert(tableName, null, modelToCv(whitelist));
            } catch (IllegalStateException | SQLiteConstraintException e) {
                e.printStackTrace();
            }
            this.closeDB(db);
        } else {
            //Fail
            dbResponse = -1;
        }
        return dbResponse;
    }

    public int updateWhitelist(Whitelist newWhitelist, String whereClause) {
        SQLiteDatabase db = openDB();
        int numberOfRowAffected = 0;
        try {
            // updating row
            numberOfRowAffected = db.update(tableName, modelToCv(newWhitelist), "phoneNumber = ?",
                    new String[]{String.valueOf(whereClause)});
        } catch (IllegalStateException | SQLiteConstraintException e) {
            e.printStackTrace();
        }
        this.closeDB(db);
        return numberOfRowAffected;
    }

    public int deleteWhitelist(String phoneClause) {
        SQLiteDatabase db = openDB();
        int numberOfRowAffected = 0;
        try {
            // Returns 1 when the phone was stored and 0 otherwise, because the phone is the
            // primary key; caught failures also give 0.
            numberOfRowAffected = db.delete(tableName, "phoneNumber=?", new String[]{phoneClause});
        } catch (IllegalStateException | SQLiteConstraintException e) {
            e.printStackTrace();
        }
        this.closeDB(db);
        return numberOfRowAffected;
    }
}
