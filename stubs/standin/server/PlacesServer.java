// Stand-in for the Places web service that util.GooglePlaces calls: nearby search and place details,
// answered from the small data file places.txt beside this class.
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * GET /maps/api/place/nearbysearch/json?location=lat,lng&radius=&keyword=&types=&key= and
 * GET /maps/api/place/details/json?reference=&key= on 127.0.0.1:18081 by default.
 * From a test: PlacesServer server = PlacesServer.start(PlacesServer.PORT); ... server.stop();
 */
public class PlacesServer {

    public static final int PORT = 18081;

    /** One line of places.txt: name|vicinity|lat|lng|types|keywords|phone. */
    private static class Place {
        String reference, name, vicinity, phone, keywords;
        double lat, lng;
        List<String> types;
    }

    private final List<Place> places = new ArrayList<>();
    private final HttpServer server;

    /** Loads places.txt and starts serving on 127.0.0.1:port. */
    private PlacesServer(int port) throws IOException {
        for (String[] row : Servers.readData("places.txt")) {
            Place place = new Place();
            // References here are short sequential strings, unlike the real service's long opaque
            // tokens.
            place.reference = "place" + (places.size() + 1);
            place.name = row[0];
            place.vicinity = row[1];
            place.lat = Double.parseDouble(row[2]);
            place.lng = Double.parseDouble(row[3]);
            place.types = Arrays.asList(row[4].split(","));
            place.keywords = row[5];
            place.phone = row[6];
            places.add(place);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/maps/api/place/", this::handle);
        server.start();
    }

    public static PlacesServer start(int port) throws IOException {
        return new PlacesServer(port);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            // The key parameter is never checked, whereas the real service answers REQUEST_DENIED
            // without a valid key.
            Map<String, String> query = Servers.parseForm(exchange.getRequestURI().getRawQuery());
            if (exchange.getRequestURI().getPath().endsWith("/details/json"))
                Servers.sendJson(exchange, details(query.get("reference")));
            else
                Servers.sendJson(exchange, nearbySearch(query));
        } catch (RuntimeException e) {
            e.printStackTrace();
            Servers.send(exchange, 500, "text/plain", new byte[0]);
        }
    }

    /**
     * Places within radius metres of location that match every word of keyword and the type types
     * (empty: any), in the data file's order (the service ranks by prominence, not by distance).
     */
    private Map<String, Object> nearbySearch(Map<String, String> query) {
        // A missing location, radius, keyword or types parameter throws here and yields 500, while
        // the real service treats keyword and types as optional and reports bad requests as
        // INVALID_REQUEST.
        String[] location = query.get("location").split(",");
        double lat = Double.parseDouble(location[0]);
        double lng = Double.parseDouble(location[1]);
        double radius = Double.parseDouble(query.get("radius"));
        String keyword = query.get("keyword").toLowerCase(Locale.US).trim();
        String types = query.get("types");

        // All matches come back in one reply, whereas the real service pages results, at most 20
        // per page, with a next_page_token.
        List<Object> results = new ArrayList<>();
        for (Place place : places) {
            boolean match = distance(lat, lng, place.lat, place.lng) <= radius
                    && (types.isEmpty() || place.types.contains(types));
            String text = (place.name + " " + place.keywords + " " + place.types).toLowerCase(Locale.US);
            for (String word : keyword.split("\\s+"))
                match &= text.contains(word);
            if (match)
                results.add(toJson(place));
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("status", results.isEmpty() ? "ZERO_RESULTS" : "OK");
        reply.put("results", results);
        return reply;
    }

    private Map<String, Object> details(String reference) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("status", "NOT_FOUND");
        for (Place place : places) {
            if (place.reference.equals(reference)) {
                Map<String, Object> result = toJson(place);
                result.put("formatted_phone_number", place.phone);
                reply.put("status", "OK");
                reply.put("result", result);
            }
        }
        return reply;
    }

    /** The members util.GooglePlaces reads: name, vicinity, reference and geometry.location. */
    private static Map<String, Object> toJson(Place place) {
        Map<String, Object> latLng = new LinkedHashMap<>();
        latLng.put("lat", place.lat);
        latLng.put("lng", place.lng);
        Map<String, Object> geometry = new LinkedHashMap<>();
        geometry.put("location", latLng);

        Map<String, Object> map = new LinkedHashMap<>();
        map.put("name", place.name);
        map.put("vicinity", place.vicinity);
        map.put("reference", place.reference);
        map.put("geometry", geometry);
        return map;
    }

    /** Great-circle distance in metres. */
    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
