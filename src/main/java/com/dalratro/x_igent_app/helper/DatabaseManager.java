package com.dalratro.x_igent_app.helper;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Shares one SQLiteOpenHelper, and so one open database, between every table helper. Opens are
 * counted: the database is closed only when the last open handle is closed.
 */
public class DatabaseManager {

    private static DatabaseManager instance;
    private static SQLiteOpenHelper databaseHelper;

    private int openCounter;
    private SQLiteDatabase database;

    /**
     * Only the first helper is kept; later calls change nothing.
     */
    public static synchronized void initializeInstance(SQLiteOpenHelper helper) {
        if (instance == null) {
            instance = new DatabaseManager();
            databaseHelper = helper;
        }
    }

    public static synchronized DatabaseManager getInstance() {
        return instance;
    }

    /**
     * Returns the writable database, opening it on the first handle.
     */
    public synchronized SQLiteDatabase openDatabase() {
        if (openCounter == 0) {
            database = databaseHelper.getWritableDatabase();
        }
        openCounter++;
        return database;
    }

    /**
     * Closes the database once every handle taken by openDatabase has been closed.
     */
    public synchronized void closeDatabase() {
        openCounter--;
        if (openCounter == 0) {
            database.close();
        }
    }
}
