/*
 * A second log table, delayedLoggerTable, with the same columns and queries as DatabaseHelperLog.
 */
package com.dalratro.x_igent_app.helper;

import android.content.Context;

public class DatabaseHelperDelayPanic extends DatabaseHelperLog {

    public DatabaseHelperDelayPanic(Context context) {
        super(context, "delayedLoggerTable");
    }

}
