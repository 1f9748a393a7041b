/*
 * Stores log entries as Logger rows holding identity, panic status, location, address, timestamp,
 * session, type and flags, in a table named by the subclass. modelToCv and cursorToModel convert
 * between a Logger and a row, and cursorToModel depends on the column order set in createDatabase
 * because the queries select every column. A row is located by its email plus datetime pair, which
 * getLogger, updateLogger and updateAddressLogger all use as the key, though the table enforces no
 * uniqueness on it. Each query opens the shared database, reads or writes, and closes it.
 */
package com.dalratro.x_igent_app.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalratro.x_igent_app.data_class.Logger;
import com.dalratro.x_igent_app.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHelperLog extends DatabaseHelperBase {

    protected static final String COLUMN_USERNAME = "username";
    protected static final String COLUMN_EMAIL = "email";
    protected static final String COLUMN_PHONE_NUMBER = "phoneNumber";
    protected static final String COLUMN_PANIC_STATUS = "panicStatus";
    protected static final String COLUMN_LATITUDE = "latitude";
    protected static final String COLUMN_LONGITUDE = "longitude";
    protected static final String COLUMN_ADDRESS = "address";
    protected static final String COLUMN_DATE_TIME = "datetime";
    protected static final String COLUMN_SESSION = "session";
    protected static final String COLUMN_LOG_TYPE = "logType";
    protected static final String COLUMN_TEST = "test";
    protected static final String COLUMN_ACCURACY = "accuracy";
    protected static final String COLUMN_PROVIDER = "provider";
    protected static final String COLUMN_CONFIRMED = "confirmed";
    protected static final String COLUMN_READ = "read";

    public DatabaseHelperLog(Context context, String tableName) {
        super(context, tableName);
    }

    @Override
    protected void createDatabase(SQLiteDatabase db) {
        // Column order here fixes the cursor indexes 0 to 14 used by cursorToModel, so adding or
        // moving a column means changing both; an existing database only gets a new layout once
        // DATABASE_VERSION is raised and onUpgrade drops and recreates the table.
        String CREATE_TABLE_LOGGER =
                "CREATE TABLE if not exists " + tableName + " ("
                        + COLUMN_USERNAME + " TEXT, "
                        + COLUMN_EMAIL + " TEXT, "
                        + COLUMN_PHONE_NUMBER + " TEXT, "
                        + COLUMN_PANIC_STATUS + " INTEGER, "
                        + COLUMN_LATITUDE + " DOUBLE, "
                        + COLUMN_LONGITUDE + " DOUBLE, "
                        + COLUMN_ADDRESS + " TEXT, "
                        + COLUMN_DATE_TIME + " INTEGER, "
                        + COLUMN_SESSION + " INTEGER, "
                        + COLUMN_LOG_TYPE + " INTEGER, "
                        + COLUMN_TEST + " INTEGER, "
                        + COLUMN_ACCURACY + " FLOAT, "
                        + COLUMN_PROVIDER + " TEXT, "
                        + COLUMN_CONFIRMED + " INTEGER, "
                        + COLUMN_READ + " INTEGER"
                        + ");";
        db.execSQL(CREATE_TABLE_LOGGER);
    }

    @Override
    protected ContentValues modelToCv(Object object) {
        // Writes all fifteen columns, so an update through this map replaces every field of the
        // matched row, not only the changed ones. Booleans go through StringUtil.booleanToInt here
        // and come back through intToBoolean in cursorToModel.
        Logger logger = (Logger) object;
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_USERNAME, logger.getName());
        cv.put(COLUMN_EMAIL, logger.getEmail());
        cv.put(COLUMN_PHONE_NUMBER, logger.getPhone());
        cv.put(COLUMN_PANIC_STATUS, logger.getPanicStatus());
        cv.put(COLUMN_LATITUDE, logger.getLatitude());
        cv.put(COLUMN_LONGITUDE, logger.getLongitude());
        cv.put(COLUMN_ADDRESS, logger.getAddress());
        cv.put(COLUMN_DATE_TIME, logger.getDateTime());
        cv.put(COLUMN_SESSION, logger.getSession());
        cv.put(COLUMN_LOG_TYPE, logger.getLogType());
        cv.put(COLUMN_TEST, StringUtil.booleanToInt(logger.getTest()));
        cv.put(COLUMN_ACCURACY, logger.getAccuracy());
        cv.put(COLUMN_PROVIDER, logger.getProvider());
        cv.put(COLUMN_CONFIRMED, logger.getConfirmed());
        cv.put(COLUMN_READ, StringUtil.booleanToInt(logger.getRead()));
        return cv;
    }


    /**
     * Index positions follow createDatabase: 0 is username and 14 is read.
     */
    protected Logger cursorToModel(Cursor cursor) {
        // Integer.parseInt throws on a null panic status. Latitude and longitude are read as
        // doubles: a REAL column's text keeps only 6 significant digits.
        return new Logger(
                cursor.getString(0),
                cursor.getString(1),
                cursor.getString(2),
                Integer.parseInt(cursor.getString(3)),
                cursor.getDouble(4),
                cursor.getDouble(5),
                cursor.getString(6),
                cursor.getLong(7),
                cursor.getLong(8),
                cursor.getInt(9),
                StringUtil.intToBoolean(cursor.getInt(10)),
                cursor.getFloat(11),
                cursor.getString(12),
                cursor.getInt(13),
                StringUtil.intToBoolean(cursor.getInt(14))
        );
    }

    /////////////////////
    //  Query methods //
    ///////////////////

    public Logger getLogger(String email, long dateTime) {
        SQLiteDatabase db = openDB();
        Cursor cursor = null;
        // Both values are bound as strings; a null email becomes the text "null" through
        // String.valueOf, so it does not match rows whose email is null. Only the first matching
        // row is returned, and null means either no match or a failed query.
        String select = "SELECT * FROM " + tableName + " WHERE " + COLUMN_EMAIL + " = ? AND " + COLUMN_DATE_TIME + " = ?;";
        Logger logger = null;
        try {
            cursor = db.rawQuery(select, new String[]{String.valueOf(email), String.valueOf(dateTime)});
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        if (cursor != null && cursor.moveToFirst()) {
            logger = cursorToModel(cursor);
        }
        if (cursor != null) cursor.close();
        closeDB(db);
        return logger;
    }

    public List<Logger> getAllLogger() {
        SQLiteDatabase db = openDB();
        List<Logger> listLogger = new ArrayList<>();
        // Returns an empty list, not null, when the table is empty or the query fails.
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
                Logger user = cursorToModel(cursor);
                listLogger.add(user);
            } while (cursor.moveToNext());
        }
        if (cursor != null) cursor.close();
        closeDB(db);
        return listLogger;
    }

    public long insertLogger(Logger logger) {
        SQLiteDatabase db = openDB();
        long dbResponse = 0;
        try {
            // Returns the new row id, -1 if SQLite rejects the row, or 0 if insert throws
            // IllegalStateException.
            dbResponse = db.insert(tableName, null, modelToCv(logger));
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        this.closeDB(db);
        return dbResponse;
    }

    public int updateLogger(Logger logger) {
        SQLiteDatabase db = openDB();
        int numberOfRowAffected = 0;
        try {
            // updating row
            numberOfRowAffected = db.update(tableName, modelToCv(logger), COLUMN_EMAIL + " = ? AND " + COLUMN_DATE_TIME + " = ?",
                    new String[]{logger.getEmail(), String.valueOf(logger.getDateTime())});
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        closeDB(db);
        return numberOfRowAffected;
    }

    public int updateAddressLogger(String email, long dateTime, String address) {
        // Stays -1 when no row has this email and datetime, so callers can tell a missing row (-1)
        // from an update that changed nothing (0).
        int numberOfRowAffected = FAIL_OPERATION;
        // Reads the full row first so that modelToCv can rewrite every column with only the
        // address changed.
        Logger logger = this.getLogger(email, dateTime);
        SQLiteDatabase db = openDB();
        if (logger != null) {
            logger.setAddress(address);
            numberOfRowAffected = 0;
            try {
                // updating row
                numberOfRowAffected = db.update(tableName, modelToCv(logger), COLUMN_EMAIL + " = ? AND " + COLUMN_DATE_TIME + " = ?",
                        new String[]{logger.getEmail(), String.valueOf(logger.getDateTime())});
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        closeDB(db);
        return numberOfRowAffected;
    }
}
