/*
 * Common base for the app's table helpers, which all share one SQLite database file at version 4.
 * Each subclass supplies its table name, its CREATE statement through createDatabase and its row
 * mapping through modelToCv. onCreate builds all four tables at once, and onUpgrade drops every
 * table except the whitelist and then rebuilds them. Subclasses reach the database only through
 * openDB and closeDB, which hand off to the DatabaseManager singleton.
 */
package com.dalratro.x_igent_app.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public abstract class DatabaseHelperBase extends SQLiteOpenHelper {
    /**
     * Returned by subclass operations that could not run, as in updateAddressLogger when no row
     * matches.
     */
    protected static final int FAIL_OPERATION = -1;
    private static final int DATABASE_VERSION = 4;
    private static final String DATABASE_NAME = "xigentDB";

    final protected String tableName;
    protected Context context;

    protected abstract void createDatabase(SQLiteDatabase db);

    protected abstract ContentValues modelToCv(Object obj);

    private void dropDatabase(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + tableName);
    }

    //Initializer
    protected DatabaseHelperBase(Context context, String tableName) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.tableName = tableName;
        // Every helper instance registers itself with DatabaseManager, including the temporary
        // ones built in onCreate and onUpgrade.
        DatabaseManager.initializeInstance(this);
    }


    @Override
    public final void onCreate(SQLiteDatabase db) {
        DatabaseHelperBase dbHelper;
        dbHelper = new DatabaseHelperWhitelist(context);
        dbHelper.createDatabase(db);
        dbHelper = new DatabaseHelperAdmin(context);
        dbHelper.createDatabase(db);
        dbHelper = new DatabaseHelperPanicHistory(context);
        dbHelper.createDatabase(db);
        dbHelper = new DatabaseHelperDelayPanic(context);
        dbHelper.createDatabase(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The whitelist table is kept across upgrades
        DatabaseHelperBase dbHelper;
        dbHelper = new DatabaseHelperAdmin(context);
        dbHelper.dropDatabase(db);
        dbHelper = new DatabaseHelperPanicHistory(context);
        dbHelper.dropDatabase(db);
        dbHelper = new DatabaseHelperDelayPanic(context);
        dbHelper.dropDatabase(db);
        // Because each createDatabase uses IF NOT EXISTS, recreating the whitelist table here
        // leaves its rows in place.
        onCreate(db);
    }

    public final int getRowCount() {
        // Counts by loading every row and reading the cursor size; an empty table gives 0.
        String countQuery = "SELECT * FROM " + tableName;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return count;
    }

    public final int deleteTable() {
        SQLiteDatabase db = this.openDB();
        // Delete all rows
        int dbResponse = db.delete(tableName, null, null);
        this.closeDB(db);
        return dbResponse;
    }

    protected final SQLiteDatabase openDB() {
        return DatabaseManager.getInstance().openDatabase();
    }

    protected final void closeDB(SQLiteDatabase db) {
        try {
            DatabaseManager.getInstance().closeDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
