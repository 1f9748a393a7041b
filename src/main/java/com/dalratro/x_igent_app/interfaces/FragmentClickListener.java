/*
 * Callback contract that receives an int value for short and long clicks.
 */
package com.dalratro.x_igent_app.interfaces;

public interface FragmentClickListener {
	public void onClickListener(int value);

	public void onLongClickListener(int value);
}
