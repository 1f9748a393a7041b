/*
 * Draws an emergency widget whose content depends on app state. That state is the saved
 * emailValue, emergeState and emergeBusy preferences, the whitelist row count, and whether the GPS
 * and network location providers are on. Each refresh, from onUpdate, from option changes or from
 * outside callers, goes through updateWidgetView, which picks the lock-screen or home-screen
 * layout, hides the variable views and shows those of one state. returnRemoteView then wires the
 * button and status row to WidgetIntentReceiver and pushes the views. States are checked in order:
 * no saved email, empty whitelist, a provider off, then by emergeState and emergeBusy.
 */
package com.dalratro.x_igent_app.widget;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.dalratro.x_igent_app.R;
import com.dalratro.x_igent_app.background.WidgetIntentReceiver;
import com.dalratro.x_igent_app.helper.DatabaseHelperWhitelist;
import com.dalratro.x_igent_app.preference.MainPreference;

public class XWidgetProvider extends AppWidgetProvider {
    /**
     * Intent actions sent to WidgetIntentReceiver: the first for the main button, the second for
     * the status row on home-screen widgets.
     */
    public static final String WIDGET_ACTION_BUTTON = "com.dalratro.x_igent_app.background.action_button";
    public static final String WIDGET_ACTION_LAYOUT = "com.dalratro.x_igent_app.background.action_layout";

    /**
     * Runs when a widget's options, such as its size, change. A freshly inflated layout is pushed
     * first, and then updateWidgetView fills it and pushes it again. The version check limits this
     * to API 16 and up, where the callback exists.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            appWidgetManager.updateAppWidget(appWidgetId, getRemoteViews(context, appWidgetId, appWidgetManager));
            updateWidgetView(context, appWidgetManager, appWidgetId);
        }
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }

    //get the layout of the widget
    private static RemoteViews getRemoteViews(Context context, int widgetId, AppWidgetManager appWidgetManager) {
        // The lock-screen layout is chosen only when the host reports the keyguard category, so on
        // API levels below 17 the home layout is always used.
        return getWidgetIsLockscreen(appWidgetManager, widgetId) ?
                new RemoteViews(context.getPackageName(),
                        R.layout.widget_lock_emerge) :
                new RemoteViews(context.getPackageName(),
                        R.layout.widget_home_emerge);
    }

    /**
     * The ids passed in are ignored; all ids of this provider are fetched, so every placed
     * instance is redrawn.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ComponentName thisWidget = new ComponentName(context, XWidgetProvider.class);
        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        for (int widgetId : allWidgetIds) {
            updateWidgetView(context, appWidgetManager, widgetId);
        }
    }

    //update wiget view from system condition
    public static void updateWidgetView(Context context, AppWidgetManager appWidgetManager, int widgetId) {
        // Builds the whole widget from scratch on each call. Every view a state might show is
        // hidden first, then one branch below turns on its own views and ends with a single
        // returnRemoteView call.
        boolean isLockScreen;
        MainPreference pref = new MainPreference(context);
        DatabaseHelperWhitelist dbWhitelist = new DatabaseHelperWhitelist(context);
        int whitelistNum = dbWhitelist.getRowCount();
        // emergeState 0 leads to the emergency button; any other value leads to the safe-condition
        // state.
        int status = pref.loadIntegerPreference("emergeState");
        String username = pref.loadStringPreference("emailValue");
        RemoteViews views = getRemoteViews(context, widgetId, appWidgetManager);
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Starts at the two providers checked below and drops by one for each that is off.
        // Example: GPS off and network on gives 1, which selects the location-settings state if
        // the whitelist is not empty.
        int countProvider = 2;
        isLockScreen = getWidgetIsLockscreen(appWidgetManager, widgetId);

        views.setViewVisibility(R.id.bt_widget_home, View.GONE);
        views.setViewVisibility(R.id.pb_widget_home, View.GONE);
        views.setViewVisibility(R.id.ll_status_widget, View.GONE);
        // The home layout hides its three text lines one by one, while the lock layout hides their
        // container ll_texts; later branches show the matching ones.
        if (!isLockScreen) {
            views.setViewVisibility(R.id.tv_widget_1, View.GONE);
            views.setViewVisibility(R.id.tv_widget_2, View.GONE);
            views.setViewVisibility(R.id.tv_widget_3, View.GONE);
        } else {
            views.setViewVisibility(R.id.ll_texts, View.GONE);
        }
        // Without a saved email the not-activated state at the end is shown; otherwise the status
        // row with provider icons and whitelist count is shown.
        if (username != null) {
            views.setViewVisibility(R.id.ll_status_widget, View.VISIBLE);
            // Provider icons are set before any state is chosen, so they match the current
            // provider settings in every state that has an email.
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
                views.setImageViewResource(R.id.iv_gps_provider, R.drawable.ic_satellite_on_white_18dp);
            else {
                views.setImageViewResource(R.id.iv_gps_provider, R.drawable.ic_satellite_off_white_18dp);
                countProvider--;
            }
            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                views.setImageViewResource(R.id.iv_network_provider, R.drawable.ic_signal_network_on_18dp);
            } else {
                views.setImageViewResource(R.id.iv_network_provider, R.drawable.ic_signal_network_off_18dp);
                countProvider--;
            }
            views.setTextViewText(R.id.tv_whitelist_number, String.valueOf(whitelistNum));
            // An empty whitelist outranks provider errors. It shows the red group icon and error
            // text color and asks the user to add whitelist entries.
            if (whitelistNum == 0) {
                views.setImageViewResource(R.id.iv_whitelist, R.drawable.ic_group_red_18dp);
                views.setTextColor(R.id.tv_whitelist_number, ContextCompat.getColor(context, R.color.border_widget_error));
                // The third text is set for both layouts, but only the home branch makes it
                // visible individually.
                views.setTextViewText(R.id.tv_widget_3, context.getString(R.string.whitelist_is_null));
                if (!isLockScreen) {
                    views.setImageViewResource(R.id.bt_widget_home, R.drawable.selector_button_lock_add_whitelist);
                    views.setTextViewText(R.id.tv_widget_1, context.getString(R.string.tap_on_button_to_add_whitelist_1));
                    views.setTextViewText(R.id.tv_widget_2, context.getString(R.string.tap_on_button_to_add_whitelist_2));
                    views.setViewVisibility(R.id.bt_widget_home, View.VISIBLE);
                    views.setViewVisibility(R.id.tv_widget_1, View.VISIBLE);
                    views.setViewVisibility(R.id.tv_widget_2, View.VISIBLE);
                    views.setViewVisibility(R.id.tv_widget_3, View.VISIBLE);
                } else {
                    views.setTextViewText(R.id.tv_widget_1, context.getString(R.string.way_to_add_whitelist_1));
                    views.setTextViewText(R.id.tv_widget_2, context.getString(R.string.way_to_add_whitelist_2));
                    views.setViewVisibility(R.id.ll_texts, View.VISIBLE);
                }
                returnRemoteView(views, context, appWidgetManager, widgetId);
            } else {
                views.setImageViewResource(R.id.iv_whitelist, R.drawable.ic_group_white_18dp);
                views.setTextColor(R.id.tv_whitelist_number, ContextCompat.getColor(context, android.R.color.white));
                // Reached only with a non-empty whitelist. Any provider off turns the status row
                // background to the error color, and on the home layout the button points to
                // location settings.
                if (countProvider < 2) {
                    views.setTextViewText(R.id.tv_widget_3, context.getString(R.string.please_use_all_location_provider));
                    views.setInt(R.id.ll_status_provider, "setBackgroundResource", R.color.border_widget_error);
                    if (!isLockScreen) {
                        views.setImageViewResource(R.id.bt_widget_home, R.drawable.selector_button_lock_setting_gps);
                        views.setTextViewText(R.id.tv_widget_1, context.getString(R.string.tap_on_button_to_setting_location_1));
                        views.setTextViewText(R.id.tv_widget_2, context.getString(R.string.tap_on_button_to_setting_location_2));
                        views.setViewVisibility(R.id.tv_widget_1, View.VISIBLE);
                        views.setViewVisibility(R.id.tv_widget_2, View.VISIBLE);
                        views.setViewVisibility(R.id.tv_widget_3, View.VISIBLE);
                        views.setViewVisibility(R.id.bt_widget_home, View.VISIBLE);
                    } else {
                        views.setTextViewText(R.id.tv_widget_1, context.getString(R.string.way_to_setting_gps_provider_1));
                        views.setTextViewText(R.id.tv_widget_2, context.getString(R.string.way_to_setting_gps_provider_2));
                        views.setViewVisibility(R.id.ll_texts, View.VISIBLE);
                    }
                    returnRemoteView(views, context, appWidgetManager, widgetId);
                } else {
                    // All checks pass, so the status row gets the normal background, and what is
                    // shown depends on emergeState and emergeBusy.
                    views.setInt(R.id.ll_status_provider, "setBackgroundResource", R.color.border_widget_normal);
                    // emergeState 0: the emergency button shows on both layouts, with instruction
                    // text only on the home layout.
                    if (status == 0) {
                        if (!pref.loadBooleanPreference("emergeBusy")) {
                            views.setImageViewResource(R.id.bt_widget_home, R.drawable.selector_button_lock_emerge);
                            views.setViewVisibility(R.id.bt_widget_home, View.VISIBLE);
                            if (!isLockScreen) {
                                views.setTextViewText(R.id.tv_widget_1, context.getString(R.string.tap_on_button_to_sos_1));
                                views.setTextViewText(R.id.tv_widget_2, context.getString(R.string.tap_on_button_to_sos_2));
                                views.setViewVisibility(R.id.tv_widget_1, View.VISIBLE);
                                views.setViewVisibility(R.id.tv_widget_2, View.VISIBLE);
                            }
                        } else {
                            // While emergeBusy is true the progress bar takes the button's place,
                            // and the home layout adds the location-reading text.
                            views.setViewVisibility(R.id.pb_widget_home, View.VISIBLE);
                            if (!isLockScreen) {
                                views.setTextViewText(R.id.tv_widget_1, context.getString(R.string.read_location_process));
                                views.setViewVisibility(R.id.tv_widget_1, View.VISIBLE);
                            }
                        }
                    } else {
                        // Nonzero emergeState: the home layout shows the safe button, while the
                        // lock layout shows no button, only the three texts.
                        if (!pref.loadBooleanPreference("emergeBusy")) {
                            if (!isLockScreen) {
                                views.setImageViewResource(R.id.bt_widget_home, R.drawable.selector_button_lock_safe);
                                views.setViewVisibility(R.id.bt_widget_home, View.VISIBLE);
                                views.setTextViewText(R.id.tv_widget_1, context.getString(R.string.tap_on_button_to_safe_1_widget));
                                views.setTextViewText(R.id.tv_widget_2, context.getString(R.string.tap_on_button_to_safe_2));
                                views.setViewVisibility(R.id.tv_widget_1, View.VISIBLE);
                                views.setViewVisibility(R.id.tv_widget_2, View.VISIBLE);
                            } else {
                                views.setTextViewText(R.id.tv_widget_1, context.getString(R.string.way_to_safe_condition_1));
                                views.setTextViewText(R.id.tv_widget_2, context.getString(R.string.way_to_safe_condition_2));
                                views.setTextViewText(R.id.tv_widget_3, context.getString(R.string.emerge_condition_working));
                                views.setViewVisibility(R.id.ll_texts, View.VISIBLE);
                            }
                        } else {
                            views.setViewVisibility(R.id.pb_widget_home, View.VISIBLE);
                            if (!isLockScreen) {
                                views.setTextViewText(R.id.tv_widget_1, context.getString(R.string.read_location_process));
                                views.setViewVisibility(R.id.tv_widget_1, View.VISIBLE);
                            }
                        }
                    }
                    returnRemoteView(views, context, appWidgetManager, widgetId);
                }
            }
        } else {
            // No saved email: the home layout offers the login button, and the lock layout
            // explains how to activate.
            if (!isLockScreen) {
                views.setImageViewResource(R.id.bt_widget_home, R.drawable.selector_button_lock_login);
                views.setTextViewText(R.id.tv_widget_1, context.getString(R.string.xigent_not_activated));
                views.setViewVisibility(R.id.tv_widget_1, View.VISIBLE);
                views.setViewVisibility(R.id.bt_widget_home, View.VISIBLE);
            } else {
                views.setTextViewText(R.id.tv_widget_1, context.getString(R.string.way_to_activating_xigent_1));
                views.setTextViewText(R.id.tv_widget_2, context.getString(R.string.way_to_activating_xigent_2));
                views.setTextViewText(R.id.tv_widget_3, context.getString(R.string.xigent_not_activated));
                views.setViewVisibility(R.id.ll_texts, View.VISIBLE);
            }
            returnRemoteView(views, context, appWidgetManager, widgetId);
        }
    }

    //return the remote view to service
    private static void returnRemoteView(RemoteViews views, Context context, AppWidgetManager appWidgetManager, int widgetId) {
        // The button is disabled whenever emergeBusy is true, in every state.
        views.setBoolean(R.id.bt_widget_home, "setEnabled", !new MainPreference(context).loadBooleanPreference("emergeBusy"));
        Intent intent = new Intent(context, WidgetIntentReceiver.class);
        intent.setAction(WIDGET_ACTION_BUTTON);
        // getService starts WidgetIntentReceiver as a service. Both PendingIntents share request
        // code 0 and flags 0 but stay distinct because their intents differ in action, which
        // intent matching compares.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, 0);
        views.setOnClickPendingIntent(R.id.bt_widget_home, pendingIntent);
        // The status row is made clickable only on home-screen widgets.
        if (!getWidgetIsLockscreen(appWidgetManager, widgetId)) {
            intent = new Intent(context, WidgetIntentReceiver.class);
            intent.setAction(WIDGET_ACTION_LAYOUT);
            pendingIntent = PendingIntent.getService(context, 0, intent, 0);
            views.setOnClickPendingIntent(R.id.ll_status_provider, pendingIntent);
        }
        // updateAppWidget replaces the widget's whole view with these RemoteViews.
        appWidgetManager.updateAppWidget(widgetId, views);
    }

    //check if the widget is placed on the lock screen
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private static boolean getWidgetIsLockscreen(AppWidgetManager appWidgetManager,
                                                 int appWidgetId) {
        // The host category option exists from API 17, so older versions return false. A missing
        // option reads as -1, which also gives false.
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1 &&
                appWidgetManager.getAppWidgetOptions(appWidgetId)
                        .getInt(AppWidgetManager.OPTION_APPWIDGET_HOST_CATEGORY, -1) ==
                        AppWidgetProviderInfo.WIDGET_CATEGORY_KEYGUARD;
    }
}
