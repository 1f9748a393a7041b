/*
 * Callback contract with a no-argument start hook and a variadic-result end hook.
 */
package com.dalratro.x_igent_app.interfaces;

public interface AsyncTaskListener {
	public void onPreExecute();

	public void onPostExecute(Object... params);
}
