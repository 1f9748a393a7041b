/*
 * Switches the app's manifest broadcast receivers on or off through PackageManager.
 * setEnabledReceiver does a single switch. The enable path turns on the location, boot and
 * auto-answer receivers, and adds the network receiver only while the delay-panic table has rows.
 * The disable path turns all of them off.
 */
package com.dalratro.x_igent_app.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.dalratro.x_igent_app.background.broadcast_receiver.AutoAnswerReceiver;
import com.dalratro.x_igent_app.background.broadcast_receiver.BootReceiver;
import com.dalratro.x_igent_app.background.broadcast_receiver.LocationProvidersChangedBroadcastReceiver;
import com.dalratro.x_igent_app.background.broadcast_receiver.NetworkChangeBroadcastReceiver;
import com.dalratro.x_igent_app.helper.DatabaseHelperDelayPanic;

public class BroadcastProviderFunction {
	public static void setEnabledReceiver(Context context, Class<?> receiverClass, boolean isEnable){
		ComponentName receiver = new ComponentName(context, receiverClass);
        PackageManager pm = context.getPackageManager();
        // The component state persists across restarts, and DONT_KILL_APP keeps the running app
        // alive while the state changes.
        if(isEnable){
        	pm.setComponentEnabledSetting(receiver,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);
        } else {
        	pm.setComponentEnabledSetting(receiver,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
        }
	}
	
	public static void enableAllReceiver(Context context){
		DatabaseHelperDelayPanic dbDelayPanic = new DatabaseHelperDelayPanic(context);
		int dbSize = dbDelayPanic.getRowCount();
		// Network-change listening is enabled only when delayed panic rows exist; with an empty
		// table that receiver keeps whatever state it had.
		if(dbSize > 0){
			setEnabledReceiver(context, NetworkChangeBroadcastReceiver.class, true);
		}
		setEnabledReceiver(context,	LocationProvidersChangedBroadcastReceiver.class, true);
		setEnabledReceiver(context, BootReceiver.class, true);
		setEnabledReceiver(context, AutoAnswerReceiver.class, true);
	}
	
	public static void disableAllReceiver(Context context){
		// Disabling does no table check, so every receiver the enable path can switch on is turned
		// off here.
		setEnabledReceiver(context,	LocationProvidersChangedBroadcastReceiver.class, false);
		setEnabledReceiver(context,	NetworkChangeBroadcastReceiver.class, false);
		setEnabledReceiver(context, AutoAnswerReceiver.class, false);
		setEnabledReceiver(context, BootReceiver.class, false);
		setEnabledReceiver(context, AutoAnswerReceiver.class, false);
	}
}
