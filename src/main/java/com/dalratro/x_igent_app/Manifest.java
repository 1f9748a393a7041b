/*
 * Holds the app's custom permission names as string constants, grouped under a nested permission
 * class.
 */
package com.dalratro.x_igent_app;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.dalratro.x_igent_app.gcm.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="com.dalratro.x_igent_app.permission.MAPS_RECEIVE";
    }
}
