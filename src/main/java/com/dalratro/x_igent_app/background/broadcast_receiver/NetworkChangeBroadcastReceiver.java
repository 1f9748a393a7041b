/*
 * Uploads a delayed panic location once the device is online again. With a saved email and a
 * connection, it disables itself if the delayed-panic table is empty. Otherwise it queues a Volley
 * request whose form parameters come from the last stored entry. The receiver is its own response
 * listener, so the callbacks use the ctx and dbDelayPanic fields set in onReceive. A successful
 * reply clears the table and disables the receiver; an error or false reply leaves both, so a
 * later network change tries again.
 */
package com.dalratro.x_igent_app.background.broadcast_receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dalratro.x_igent_app.R;
import com.dalratro.x_igent_app.background.AppController;
import com.dalratro.x_igent_app.background.StringRequestBase;
import com.dalratro.x_igent_app.data_class.Logger;
import com.dalratro.x_igent_app.helper.DatabaseHelperDelayPanic;
import com.dalratro.x_igent_app.preference.MainPreference;
import com.dalratro.x_igent_app.util.BroadcastProviderFunction;
import com.dalratro.x_igent_app.util.InternetUtility;
import com.dalratro.x_igent_app.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkChangeBroadcastReceiver extends BroadcastReceiver
		implements Response.Listener<String>, Response.ErrorListener {

	private Context ctx;
	private DatabaseHelperDelayPanic dbDelayPanic;

	@Override
	public void onReceive(Context context, Intent intent) {

		String email = new MainPreference(context)
				.loadStringPreference("emailValue");

		ctx = context;
		
		if(StringUtil.isEmpty(email))
			return;

		if (InternetUtility.isConnected(context)) {

			Log.d(getClass().getSimpleName(), "Networkconnected");
			dbDelayPanic = new DatabaseHelperDelayPanic(context);
			int dbSize = dbDelayPanic.getRowCount();

			// Nothing is pending, so the receiver component is disabled and further network
			// changes no longer reach it.
			if (dbSize == 0) {
				Log.d(getClass().getSimpleName(), "No Delayed DB");
				BroadcastProviderFunction.setEnabledReceiver(context,
						NetworkChangeBroadcastReceiver.class, false);

				return;
			}

			Log.d(getClass().getSimpleName(), "dbSize = " + String.valueOf(dbSize));
			dbDelayPanic = new DatabaseHelperDelayPanic(context);
			StringRequestBase stringRequestBase = new StringRequestBase(
					context, this, this) {

				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					
					MainPreference pref = new MainPreference(ctx);
					
					// getParams runs when Volley builds the request body, after onReceive, so the
					// rows are counted again here; null gives a request with no form body.
					int dbSize = dbDelayPanic.getRowCount();
					
					if (dbSize == 0)
						return null;

					// send the most recent delayed log entry
					Logger logger = dbDelayPanic.getAllLogger().get(dbSize - 1);

					Map<String, String> params = new HashMap<String, String>();
					
					params.put("app", "emerge");
					params.put("longitude", String.valueOf(logger.getLongitude()));
					params.put("latitude", String.valueOf(logger.getLatitude()));
					params.put("token",
							pref.loadStringPreference("token"));
					params.put("session_id", String.valueOf(logger.getSession()));
					params.put("accuracy",
							String.valueOf(logger.getAccuracy()));
					params.put("provider", logger.getProvider());
					// Battery is always sent as 0.
					params.put("battery", String.valueOf(0));
					params.put("version",
							ctx.getString(R.string.version_asynctask));

					// Panic status 0 sends req=send; any other status sends req=handled.
					if (logger.getPanicStatus() == 0) {
						params.put("req", "send");
					} else {
						params.put("req", "handled");
					}

					return params;
				}
			};

			AppController.getInstance(context).addToRequestQueue(
					stringRequestBase, getClass().getSimpleName());

		} else {
			Log.d(getClass().getSimpleName(), "disconnected");
		}

	}

	@Override
	public void onErrorResponse(VolleyError error) {

	}

	@Override
	public void onResponse(String response) {
		JSONObject json;
		try {
			json = new JSONObject(response);
			// A missing or non-boolean success field throws JSONException and is handled like a
			// false reply.
			Boolean success = json.getBoolean("success");
			if (success) {

				// The whole table is cleared, not only the entry that was sent.
				if (dbDelayPanic.getRowCount() > 0)
					dbDelayPanic.deleteTable();

				BroadcastProviderFunction.setEnabledReceiver(ctx,
						NetworkChangeBroadcastReceiver.class, false);

				Log.d(getClass().getSimpleName(), "sent success");
			} else {
				Log.d(getClass().getSimpleName(), "sent error");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

}
