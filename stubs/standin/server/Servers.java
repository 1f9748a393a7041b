// Starts the two stand-in servers (BackendServer for the app's backend, PlacesServer for the Places web
// service) and holds the small HTTP, form and JSON helpers both use. JDK only, so it runs from plain java too.
package standin.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Entry point of the stand-ins: java -cp CLASSES standin.server.Servers [backendPort placesPort].
 * Run from the project root so the data files under stubs/standin/server are found. Stop it with Ctrl-C.
 */
public class Servers {

    public static void main(String[] args) throws Exception {
        int backendPort = args.length > 0 ? Integer.parseInt(args[0]) : BackendServer.PORT;
        int placesPort = args.length > 1 ? Integer.parseInt(args[1]) : PlacesServer.PORT;
        BackendServer.start(backendPort);
        PlacesServer.start(placesPort);
        System.out.println("backend on http://127.0.0.1:" + backendPort + "/post, places on http://127.0.0.1:" + placesPort);
        Thread.currentThread().join();
    }

    /** Lines of stubs/standin/server/NAME, without blank lines and # comments, each split at '|'. */
    static List<String[]> readData(String name) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get("stubs/standin/server", name))) {
            line = line.trim();
            if (!line.isEmpty() && !line.startsWith("#"))
                rows.add(line.split("\\|", -1));
        }
        return rows;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0)
            out.write(buffer, 0, n);
        return out.toByteArray();
    }

    /** Decodes a query string or an application/x-www-form-urlencoded body (UTF-8). */
    static Map<String, String> parseForm(String text) throws IOException {
        Map<String, String> map = new HashMap<>();
        for (String pair : text.split("&")) {
            // An empty value may come without its '=' ("&keyword&").
            String[] keyValue = pair.split("=", 2);
            map.put(URLDecoder.decode(keyValue[0], "UTF-8"), keyValue.length < 2 ? "" : URLDecoder.decode(keyValue[1], "UTF-8"));
        }
        return map;
    }

    /** Sends a body with the given status and content type, and closes the exchange. */
    static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    static void sendJson(HttpExchange exchange, Object value) throws IOException {
        StringBuilder sb = new StringBuilder();
        writeJson(sb, value);
        send(exchange, 200, "application/json; charset=utf-8", sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Writes maps, lists, strings, numbers, booleans and null as JSON. */
    private static void writeJson(StringBuilder sb, Object value) {
        if (value == null) {
            sb.append("null");
        } else if (value instanceof Map) {
            sb.append('{');
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                writeJson(sb, e.getKey());
                sb.append(':');
                writeJson(sb, e.getValue());
                sb.append(',');
            }
            closeJson(sb, '}');
        } else if (value instanceof List) {
            sb.append('[');
            for (Object item : (List<?>) value) {
                writeJson(sb, item);
                sb.append(',');
            }
            closeJson(sb, ']');
        } else if (value instanceof Number || value instanceof Boolean) {
            sb.append(value);
        } else {
            sb.append('"');
            for (char c : value.toString().toCharArray()) {
                if (c == '"' || c == '\\')
                    sb.append('\\').append(c);
                else if (c < 0x20)
                    sb.append(String.format("\\u%04x", (int) c));
                else
                    sb.append(c);
            }
            sb.append('"');
        }
    }

    /** Ends an object or array in place of the comma after its last member. */
    private static void closeJson(StringBuilder sb, char close) {
        if (sb.charAt(sb.length() - 1) == ',')
            sb.setLength(sb.length() - 1);
        sb.append(close);
    }
}
