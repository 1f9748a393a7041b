package com.dalratro.x_igent_app.util;

import com.dalratro.x_igent_app.data_class.Place;
import com.dalratro.x_igent_app.data_class.PlaceDetails;
import com.dalratro.x_igent_app.data_class.Placelist;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.util.ClassInfo;
import com.google.api.client.util.Data;
import com.google.api.client.util.FieldInfo;
import com.google.api.client.util.Types;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Client of the Places web service: nearby search and place details, parsed into the @Key
 * classes PlacesList and PlaceDetails.
 */
public class GooglePlaces {

    /**
     * Base URL of the Places web service; nearbysearch/json and details/json are under it.
     */
    private static final String PLACES_URL = "http://127.0.0.1:18081/maps/api/place/";
    private static final String PLACES_SEARCH_URL = PLACES_URL + "nearbysearch/json";
    private static final String PLACES_DETAILS_URL = PLACES_URL + "details/json";

    private static final String API_KEY = "x-igent-places-key";

    private static final HttpTransport HTTP_TRANSPORT = new NetHttpTransport();

    /**
     * Places around (latitude, longitude) within radius meters that match keyword and types; an
     * empty keyword or types does not filter. The keyword is put into the URL as given, so a '+'
     * in it stands for a space.
     */
    public PlacesList search(double latitude, double longitude, int radius, String keyword, String types) throws Exception {
        GenericUrl url = new GenericUrl(PLACES_SEARCH_URL
                + "?location=" + latitude + "," + longitude
                + "&radius=" + radius
                + "&keyword=" + keyword
                + "&types=" + types
                + "&key=" + API_KEY);
        return parse(new JSONObject(get(url)), PlacesList.class);
    }

    /**
     * Details of the place with the reference given by a search result.
     */
    public PlaceDetails getPlaceDetails(String reference) throws Exception {
        GenericUrl url = new GenericUrl(PLACES_DETAILS_URL);
        url.put("reference", reference);
        url.put("key", API_KEY);
        return parse(new JSONObject(get(url)), PlaceDetails.class);
    }

    /**
     * The search results as list items (name, address, position); no results give an empty list.
     */
    public ArrayList<Placelist> GetALPlacelist(PlacesList nearPlaces, int placeSelected) {
        ArrayList<Placelist> alPlacelist = new ArrayList<>();
        if (nearPlaces.results == null) return alPlacelist;
        for (Place place : nearPlaces.results) {
            alPlacelist.add(new Placelist(place.name, place.vicinity,
                    place.geometry.location.lat, place.geometry.location.lng));
        }
        return alPlacelist;
    }

    private static String get(GenericUrl url) throws Exception {
        HttpRequestFactory requestFactory = HTTP_TRANSPORT.createRequestFactory();
        HttpRequest request = requestFactory.buildGetRequest(url);
        return request.execute().parseAsString();
    }

    /**
     * Fills the @Key fields of a new instance of type from the JSON object of the same names;
     * absent or null members keep their default. The HTTP client ships no JSON parser of its own,
     * so org.json reads the text.
     */
    private static <T> T parse(JSONObject json, Class<T> type) throws JSONException {
        T object = Types.newInstance(type);
        for (FieldInfo fieldInfo : ClassInfo.of(type).getFieldInfos()) {
            String name = fieldInfo.getName();
            if (!json.isNull(name)) {
                fieldInfo.setValue(object, parseValue(json.get(name), fieldInfo.getGenericType()));
            }
        }
        return object;
    }

    private static Object parseValue(Object value, Type type) throws JSONException {
        if (value instanceof JSONObject) {
            return parse((JSONObject) value, (Class<?>) type);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            Collection<Object> collection = Data.newCollectionInstance(type);
            Type itemType = Types.getIterableParameter(type);
            for (int i = 0; i < array.length(); i++) {
                collection.add(parseValue(array.get(i), itemType));
            }
            return collection;
        }
        return Data.parsePrimitiveValue(type, value.toString());
    }
}
