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

    /** Loads places.txt and starts serving on host:port. */
    public PlacesServer(String host, int port) throws IOException {
        for (String[] row : Servers.readData("places.txt")) {
            Place place = new Place();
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
        server = HttpServer.create(new InetSocketAddress(host, port), 0);
        server.createContext("/maps/api/place/", this::handle);
        server.start();
    }

    public static PlacesServer start(int port) throws IOException {
        return new PlacesServer("127.0.0.1", port);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = Servers.parseForm(exchange.getRequestURI().getRawQuery());
            if (path.endsWith("/nearbysearch/json")) {
                Servers.sendJson(exchange, nearbySearch(query));
            } else if (path.endsWith("/details/json")) {
                Servers.sendJson(exchange, details(query));
            } else {
                Servers.send(exchange, 404, "text/plain", new byte[0]);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            Servers.send(exchange, 500, "text/plain", new byte[0]);
        }
    }

    /**
     * Places within radius metres of location that match every word of keyword and one of types ('|' separated),
     * in the data file's order (the service ranks by prominence, not by distance).
     */
    private Map<String, Object> nearbySearch(Map<String, String> query) {
        Map<String, Object> reply = new LinkedHashMap<>();
        String location = query.get("location");
        String radius = query.get("radius");
        if (location == null || !location.contains(",") || radius == null || radius.isEmpty()) {
            reply.put("status", "INVALID_REQUEST");
            reply.put("results", new ArrayList<>());
            return reply;
        }
        final double lat = Double.parseDouble(location.split(",")[0].trim());
        final double lng = Double.parseDouble(location.split(",")[1].trim());
        double maxDistance = Double.parseDouble(radius);
        String keyword = query.get("keyword") == null ? "" : query.get("keyword").toLowerCase(Locale.US).trim();
        String types = query.get("types") == null ? "" : query.get("types").trim();

        List<Place> found = new ArrayList<>();
        for (Place place : places) {
            if (distance(lat, lng, place.lat, place.lng) > maxDistance)
                continue;
            if (!keyword.isEmpty()) {
                String text = (place.name + " " + place.keywords + " " + place.types).toLowerCase(Locale.US);
                boolean all = true;
                for (String word : keyword.split("[\\s+]+"))
                    all &= text.contains(word);
                if (!all)
                    continue;
            }
            if (!types.isEmpty()) {
                boolean any = false;
                for (String type : types.split("\\|"))
                    any |= place.types.contains(type);
                if (!any)
                    continue;
            }
            found.add(place);
        }

        List<Object> results = new ArrayList<>();
        for (Place place : found)
            results.add(toJson(place, false));
        reply.put("status", results.isEmpty() ? "ZERO_RESULTS" : "OK");
        reply.put("results", results);
        return reply;
    }

    private Map<String, Object> details(Map<String, String> query) {
        Map<String, Object> reply = new LinkedHashMap<>();
        String reference = query.get("reference");
        if (reference == null || reference.isEmpty()) {
            reply.put("status", "INVALID_REQUEST");
            return reply;
        }
        for (Place place : places) {
            if (place.reference.equals(reference)) {
                reply.put("status", "OK");
                reply.put("result", toJson(place, true));
                return reply;
            }
        }
        reply.put("status", "NOT_FOUND");
        return reply;
    }

    private static Map<String, Object> toJson(Place place, boolean details) {
        Map<String, Object> latLng = new LinkedHashMap<>();
        latLng.put("lat", place.lat);
        latLng.put("lng", place.lng);
        Map<String, Object> geometry = new LinkedHashMap<>();
        geometry.put("location", latLng);

        Map<String, Object> map = new LinkedHashMap<>();
        map.put("name", place.name);
        map.put("vicinity", place.vicinity);
        if (details) {
            map.put("formatted_address", place.vicinity);
            map.put("formatted_phone_number", place.phone);
        }
        map.put("reference", place.reference);
        map.put("geometry", geometry);
        map.put("types", place.types);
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
