/*
 * Holds a status string and a list of Place results, filled by @Key field mapping.
 */
package com.dalratro.x_igent_app.util;

import com.google.api.client.util.Key;
import com.dalratro.x_igent_app.data_class.Place;

import java.io.Serializable;
import java.util.List;

public class PlacesList implements Serializable {

    @Key
    public String status;

    @Key
    public List<Place> results;

}
