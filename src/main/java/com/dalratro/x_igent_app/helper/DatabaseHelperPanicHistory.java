/*
 * Queries and deletes on the panic log table, built on the generic log helper. Most reads build a
 * SELECT string and pass it to getLoggerFromSelect, which runs it with optional bound arguments
 * and maps each row through cursorToModel. Several queries use GROUP BY session, or GROUP BY email
 * for the whitelist panic type, to return one row per group, newest first by datetime; SQLite
 * chooses which row of each group is returned. The unread counts likewise count groups, not rows.
 */
package com.dalratro.x_igent_app.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalratro.x_igent_app.data_class.Logger;
import com.dalratro.x_igent_app.util.StringUtil;

import java.util.ArrayList;

public class DatabaseHelperPanicHistory extends DatabaseHelperLog {

    public DatabaseHelperPanicHistory(Context context) {
        super(context, "panicLoggerTable");
    }

    public int deleteLoggerPerson(String email) {
        SQLiteDatabase db = this.openDB();
        // Delete All Rows based on email
        int dbResponse = 0;
        try {
            // Returns the number of rows removed, or 0 when the email has none or the delete
            // throws IllegalStateException.
            dbResponse = db.delete(tableName, COLUMN_EMAIL + " = ?",
                    new String[]{String.valueOf(email)});
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        this.closeDB(db);
        return dbResponse;
    }

    public int deleteLoggerSingleSession(String email, long session) {
        SQLiteDatabase db = this.openDB();
        // Delete All Rows based on email and session
        int dbResponse = db.delete(tableName, COLUMN_EMAIL + " = ? AND " + COLUMN_SESSION + "= ?",
                new String[]{email, String.valueOf(session)});
        this.closeDB(db);
        return dbResponse;
    }

    public final int getUnreadCount(String email) {
        String countQuery;
        String[] selectionArgs = null;
        if (StringUtil.isEmpty(email)) {
            // Counts sessions that have at least one unread row, not the unread rows themselves: 5
            // unread rows spread over 2 sessions give 2. With an email, only that email's rows of
            // log type 1 count. The quoted '0' and '1' match the stored integers through SQLite
            // column affinity.
            countQuery = "SELECT * FROM " + tableName + " WHERE " + COLUMN_READ + " = '0'  GROUP BY " + COLUMN_SESSION + ";";
        } else {
            countQuery = "SELECT * FROM " + tableName + " WHERE " + COLUMN_LOG_TYPE + " = '1' AND " + COLUMN_READ + " = '0'  AND "
                    + COLUMN_EMAIL + " = ? GROUP BY " + COLUMN_SESSION + ";";
            selectionArgs = new String[]{email};
        }

        SQLiteDatabase db = openDB();
        Cursor cursor;

        try {
            cursor = db.rawQuery(countQuery, selectionArgs);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            this.closeDB(db);
            // A failed query counts as 0 unread, after the database is released.
            return 0;
        }

        int count = cursor.getCount();
        cursor.close();
        this.closeDB(db);
        return count;
    }

    public final int getUnreadCount() {
        return getUnreadCount(null);
    }

    public ArrayList<Logger> getLoggerFromSelect(String selectQuery) {
        return getLoggerFromSelect(selectQuery, null);
    }

    private ArrayList<Logger> getLoggerFromSelect(String selectQuery, String[] selectionArgs) {
        // Null comes back only for an empty or null query; otherwise the result is a list,
        // possibly empty.
        ArrayList<Logger> listLogger = null;
        if (!StringUtil.isEmpty(selectQuery)) {
            SQLiteDatabase db = openDB();
            listLogger = new ArrayList<>();
            Cursor cursor = null;

            try {
                cursor = db.rawQuery(selectQuery, selectionArgs);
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
        }
        return listLogger;
    }


    public ArrayList<Logger> getUserLoggerBySession(String email, long session, boolean isAscending) {
        String order = "DESC";
        if (isAscending) {
            order = "ASC";
        }
        // The email is bound as an argument, while the session number is written into the SQL
        // text; rows come oldest first when isAscending is true.
        String select = "SELECT * FROM " + tableName + " WHERE " + COLUMN_EMAIL + " = ? AND " + COLUMN_SESSION + " = '"
                + String.valueOf(session) + "' ORDER BY " + COLUMN_DATE_TIME + " " + order + ";";
        return getLoggerFromSelect(select, new String[]{String.valueOf(email)});
    }

    public ArrayList<Logger> getUniqueSessionLogger() {
        String select = "SELECT * FROM " + tableName + " GROUP BY " + COLUMN_SESSION + " ORDER BY " + COLUMN_DATE_TIME + " DESC ;";
        return getLoggerFromSelect(select);
    }

    public ArrayList<Logger> getUniqueSessionLoggerOnly(int panicStatus) {
        // Filters rows by panic status before grouping, so a session appears if any of its rows
        // has that status.
        String select = "SELECT * FROM " + tableName + " WHERE " + COLUMN_PANIC_STATUS + " = '"
                + panicStatus + "' GROUP BY " + COLUMN_SESSION + " ORDER BY " + COLUMN_DATE_TIME + " DESC ;";
        return getLoggerFromSelect(select);
    }

    public ArrayList<Logger> getUniqueSessionLoggerExcept(int panicStatus) {
        // Filtering happens after grouping, on the one row SQLite picked for each session. The i--
        // after remove re-checks the element that shifted into slot i: for statuses [2, 1, 2]
        // excluding 2, index 0 is removed, the 1 that moves to index 0 stays, and the last 2 is
        // removed.
        String select = "SELECT * FROM " + tableName + " GROUP BY " + COLUMN_SESSION + " ORDER BY " + COLUMN_DATE_TIME + " DESC ;";
        ArrayList<Logger> listLogger = getLoggerFromSelect(select);
        if (listLogger != null && listLogger.size() > 0) {
            for (int i = 0; i < listLogger.size(); i++) {
                Logger logger = listLogger.get(i);
                if (logger.getPanicStatus() == panicStatus) {
                    listLogger.remove(i);
                    i--;
                }
            }
        }
        return listLogger;
    }

    public ArrayList<Logger> getUniqueSessionLogger(int logType) {
        String select;
        // log type 1 is grouped per person, other types per session
        if (logType == Logger.LOG_TYPE_PANIC_WHITELIST) {
            select = "SELECT * FROM " + tableName + " WHERE " + COLUMN_LOG_TYPE + " = '" + logType + "' GROUP BY " + COLUMN_EMAIL + " ORDER BY " + COLUMN_DATE_TIME + " DESC ;";
        } else {
            select = "SELECT * FROM " + tableName + " WHERE " + COLUMN_LOG_TYPE + " = '" + logType + "' GROUP BY " + COLUMN_SESSION + " ORDER BY " + COLUMN_DATE_TIME + " DESC ;";
        }
        return getLoggerFromSelect(select);
    }

    public ArrayList<Logger> getUniqueSessionLogger(String email, int logType) {
        // Groups by session for every log type, unlike the single-argument overload.
        String select = "SELECT * FROM " + tableName + " WHERE " + COLUMN_EMAIL + " = ? AND " + COLUMN_LOG_TYPE + " = '" + logType + "' GROUP BY " + COLUMN_SESSION + " ORDER BY " + COLUMN_DATE_TIME + " DESC ;";
        return getLoggerFromSelect(select, new String[]{String.valueOf(email)});
    }

}
