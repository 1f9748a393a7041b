/*
 * Single-method callback contract that hands one String address to its implementer.
 */
package com.dalratro.x_igent_app.interfaces;

public interface UpdateAddressListener {
    public void onUpdateAddressListener(String address);
}
