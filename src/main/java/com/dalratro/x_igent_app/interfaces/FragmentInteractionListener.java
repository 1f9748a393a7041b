/*
 * Callback contract taking a drawer-toggle visibility flag and a menu item id.
 */
package com.dalratro.x_igent_app.interfaces;

public interface FragmentInteractionListener {
	public void showDrawerToggle(boolean isVisible);

	public void checkedDrawerMenuItem(int itemId);
}
