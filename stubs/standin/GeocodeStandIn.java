/*
 * Only the decoded address parameter counts: the key and other parameters the public geocoding
 * service requires are ignored, so only OK or ZERO_RESULTS comes back, and a result holds just
 * formatted_address and location.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Plain stand-in for the geocoding server (replaces maps.googleapis.com /maps/api/geocode/json):
 * an HTTP server on 127.0.0.1 that answers an address query ("postcode,country") from the places
 * it was given, in the geocoder's JSON form, and ZERO_RESULTS for any other address.
 * {@link #pointAppHere()} sets the system property geocode.url the app reads.
 */
public class GeocodeStandIn implements AutoCloseable {
    private final HttpServer http;
    private final Map<String, String> places = new HashMap<>();

    public GeocodeStandIn() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        http.createContext("/maps/api/geocode/json", this::handle);
        http.start();
    }

    /** An address ("3000,Australia") and where it lies. */
    public GeocodeStandIn place(String address, String formattedAddress, double lat, double lng) {
        places.put(address, "{\"status\":\"OK\",\"results\":[{\"formatted_address\":\"" + formattedAddress
                + "\",\"geometry\":{\"location\":{\"lat\":" + lat + ",\"lng\":" + lng + "}}}]}");
        return this;
    }

    private void handle(HttpExchange ex) throws IOException {
        String address = "";
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith("address=")) address = URLDecoder.decode(pair.substring(8), "UTF-8");
            }
        }
        String reply = places.getOrDefault(address, "{\"status\":\"ZERO_RESULTS\",\"results\":[]}");
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    public void pointAppHere() {
        System.setProperty("geocode.url", "http://127.0.0.1:" + http.getAddress().getPort());
    }

    @Override
    public void close() {
        http.stop(0);
    }
}
