/*
 * Single-method, argument-free callback contract for signalling a whitelist update.
 */
package com.dalratro.x_igent_app.interfaces;

public interface UpdateWhitelistListener {
    public void onUpdateWhitelistListener();
}
