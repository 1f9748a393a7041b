/*
 * Compile-time feature switches, all false; readers get the value inlined, so changing one needs a
 * rebuild of the code that reads it.
 */
package com.dalratro.x_igent_app.preference;

public class SystemPreference {
	public static final boolean IS_LOG_RESPONSE_ACTIVE = false;
	public static final boolean IS_BROADCAST_ACTIVE = false;
	public static final boolean IS_TIMELINE_ACTIVE = false;
	public static final boolean IS_X_BAND_ACTIVE = false;
	public static final boolean IS_AUTO_SILENT_ACTIVE = false;
	public static final boolean IS_LOG_LOCATION_ACTIVE = false;
}
