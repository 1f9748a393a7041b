/*
 * Decides whether an incoming call should be auto-answered during an emergency. It acts on a
 * ringing phone-state broadcast only when emergeState is 1, the whitelist has rows and the caller
 * number is known. It then normalizes the number and gives up if audio is already in call mode.
 * Next it compares the number by exact string equality, first with every whitelist phone and then
 * with every admin account phone. The first match starts AutoAnswerIntentService and ends the
 * search, so one broadcast starts the service at most once.
 */
package com.dalratro.x_igent_app.background.broadcast_receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.TelephonyManager;

import com.dalratro.x_igent_app.background.AutoAnswerIntentService;
import com.dalratro.x_igent_app.data_class.AdminAccount;
import com.dalratro.x_igent_app.data_class.Whitelist;
import com.dalratro.x_igent_app.helper.DatabaseHelperAdmin;
import com.dalratro.x_igent_app.helper.DatabaseHelperWhitelist;
import com.dalratro.x_igent_app.preference.MainPreference;
import com.dalratro.x_igent_app.util.StringUtil;

import java.util.ArrayList;

public class AutoAnswerReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		MainPreference pref = new MainPreference(context);
		DatabaseHelperWhitelist dbWhitelist = new DatabaseHelperWhitelist(
				context);

		int size = 0;
		int i = 0;
		String phone_state = "";
		String number = "";
		AdminAccount admin = null;
		ArrayList<Whitelist> listUserDB = null;

		// The row count, not the list size, bounds the loop below, so both must agree on the
		// number of rows.
		size = dbWhitelist.getRowCount();
		listUserDB = dbWhitelist.getAllWhitelist();

		phone_state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
		number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);

		// only continue when the phone is ringing during an emergency
		// and the local whitelist is not empty
		if (!phone_state.equals(TelephonyManager.EXTRA_STATE_RINGING)
				|| pref.loadIntegerPreference("emergeState") != 1 || size <= 0
				|| number == null)
			return;

		// Normalized so it can match the stored phones, which are compared with equals and no
		// further formatting.
		number = StringUtil.getStringFromPhoneFormat(number);

		AudioManager am = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);

		// if state phone is incall just return
		if (am.getMode() == AudioManager.MODE_IN_CALL)
			return;

		// loop every whitelist in local db
		for (i = 0; i < size; i++) {
			if (listUserDB.get(i).getPhone().equals(number)) {
				context.startService(new Intent(context, AutoAnswerIntentService.class));
				return;
			}
		}

		// Admin accounts are consulted only when no whitelist phone matched.
		DatabaseHelperAdmin dbAdmin = new DatabaseHelperAdmin(context);

		size = dbAdmin.getRowCount();

		if (size > 0) {
			ArrayList<AdminAccount> listAdminAccount = (ArrayList<AdminAccount>) dbAdmin
					.getAllAdminAccount();
			for (i = 0; i < size; i++) {
				admin = listAdminAccount.get(i);
				if (admin.getPhoneNumber().equals(number)) {
					context.startService(new Intent(context, AutoAnswerIntentService.class));
					return;
				}
			}
		}

	}
}
