/*
 * Stand-in for the band's gig server, which can't be had here. It answers
 * GET /rest.php/v1.0/gigs/latest/{date}/{first}/{max} with the JSON array of the gigs in its data
 * file dated on or after {date}, oldest first, from index {first}, at most {max} of them (-1: all).
 * Other paths get 404; a data file that can't be read gets 500.
 * Usage: GigServer <data file> <port>
 */
package gigserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class GigServer {
    private static final String PATH = "/rest.php/v1.0/gigs/latest/";
    private final HttpServer mServer;
    private final File mDataFile;

    public GigServer(File dataFile, int port) throws IOException {
        mDataFile = dataFile;
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    public static void main(String[] args) throws IOException {
        GigServer server = new GigServer(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("Gig server on port " + server.getPort());
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String[] params = path.startsWith(PATH) ? path.substring(PATH.length()).split("/") : null;
        int status = 200;
        String body;
        if (!"GET".equals(exchange.getRequestMethod()) || params == null || params.length != 3) {
            status = 404;
            body = "Not found: " + path;
        } else {
            try {
                body = gigs(params[0], Integer.parseInt(params[1]), Integer.parseInt(params[2]));
            } catch (IOException | JSONException | NumberFormatException e) {
                status = 500;
                body = e.toString();
            }
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String gigs(String date, int first, int max) throws IOException, JSONException {
        String data = new String(Files.readAllBytes(mDataFile.toPath()), StandardCharsets.UTF_8);
        JSONArray all = new JSONArray(data);
        List<JSONObject> gigs = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            JSONObject gig = all.getJSONObject(i);
            // Dates are "yyyy-MM-dd", so text order is date order.
            if (gig.getString("date").compareTo(date) >= 0) {
                gigs.add(gig);
            }
        }
        gigs.sort(Comparator.comparing(gig -> gig.optString("date")));
        JSONArray page = new JSONArray();
        for (int i = first; i < gigs.size() && (max < 0 || i < first + max); i++) {
            page.put(gigs.get(i));
        }
        return page.toString();
    }
}
