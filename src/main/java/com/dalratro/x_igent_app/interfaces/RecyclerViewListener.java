/*
 * Item callbacks passing a position and a value; the long-click variant returns a boolean.
 */
package com.dalratro.x_igent_app.interfaces;

public interface RecyclerViewListener {
	public void onItemClickListener(int position, int value);

	public boolean onItemLongClickListener(int position, int value);
}
