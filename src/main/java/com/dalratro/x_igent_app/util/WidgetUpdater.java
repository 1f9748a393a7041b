/*
 * Redraws every placed instance of the XWidgetProvider widget by fetching their ids from the
 * manager and running XWidgetProvider.updateWidgetView on each. When no widget is placed, nothing
 * happens.
 */
package com.dalratro.x_igent_app.util;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;

import com.dalratro.x_igent_app.widget.XWidgetProvider;

public class WidgetUpdater {
    //send update widget to XWidgetProvider service
    public static void sendUpdateWidget(Context context) {
        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        ComponentName thisWidget = new ComponentName(context, XWidgetProvider.class);
        int[] allWidgetId = mgr.getAppWidgetIds(thisWidget);
        int N = allWidgetId.length;

        if (N > 0) {
            for (int appWidgetId : allWidgetId) {
                XWidgetProvider.updateWidgetView(context, mgr, appWidgetId);
            }
        }
    }
}
