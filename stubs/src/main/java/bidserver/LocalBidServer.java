// Stand-in for the outside OpenRTB bid servers (rtb.adcolony.com/bid_request and
// ad.mail.ru/api/bid), not the real ones. A local HTTP server on 127.0.0.1 that answers OpenRTB
// bid requests and records win/loss/bill notices.
package bidserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LocalBidServer {
    /** Paths that take bid requests (POST). */
    public static final Set<String> BID_PATHS =
            Collections.unmodifiableSet(new HashSet<>(Arrays.asList("/bid_request", "/api/bid")));
    /** Paths that take notices (GET or POST). */
    public static final Set<String> NOTICE_PATHS =
            Collections.unmodifiableSet(new HashSet<>(Arrays.asList("/win", "/loss", "/bill")));

    private final Map<String, Double> priceFactors = new ConcurrentHashMap<>();
    private final Map<String, Integer> noBids = new ConcurrentHashMap<>();
    private final List<String> notices = new CopyOnWriteArrayList<>();
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private HttpServer server;
    private ExecutorService executor;
    private volatile String baseUrl;

    public synchronized void start() throws IOException {
        if (server != null) {
            throw new IllegalStateException("already started");
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "LocalBidServer");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
            executor = null;
            baseUrl = null;
        }
    }

    /** "http://127.0.0.1:PORT". */
    public String getBaseUrl() {
        String url = baseUrl;
        if (url == null) {
            throw new IllegalStateException("not started");
        }
        return url;
    }

    /** Multiplies the prices bid on the path (1.0 unless set). */
    public void setPriceFactor(String path, double factor) {
        priceFactors.put(path, factor);
    }

    /** Makes the path answer no bid with this reason; a negative nbr bids again. */
    public void setNoBid(String path, int nbr) {
        if (nbr < 0) {
            noBids.remove(path);
        } else {
            noBids.put(path, nbr);
        }
    }

    /** The notice URIs received (path and query), in order. A live, thread-safe list. */
    public List<String> getNotices() {
        return Collections.unmodifiableList(notices);
    }

    /** The bodies of the bid requests received, in order. A live, thread-safe list. */
    public List<String> getRequests() {
        return Collections.unmodifiableList(requests);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            String body = readBody(exchange.getRequestBody());
            if (BID_PATHS.contains(path) && "POST".equals(method)) {
                requests.add(body);
                bid(exchange, path, body);
            } else if (NOTICE_PATHS.contains(path)
                    && ("GET".equals(method) || "POST".equals(method))) {
                notices.add(exchange.getRequestURI().toString());
                send(exchange, 200, "{}");
            } else {
                send(exchange, 404, "{\"error\": \"not found\"}");
            }
        } finally {
            exchange.close();
        }
    }

    private void bid(HttpExchange exchange, String path, String body) throws IOException {
        JSONObject response;
        try {
            JSONObject request = new JSONObject(body);
            String requestId = request.optString("id");
            Integer nbr = noBids.get(path);
            if (nbr != null) {
                response = new JSONObject().put("id", requestId).put("nbr", nbr.intValue());
            } else {
                JSONArray imps = request.optJSONArray("imp");
                JSONObject imp = imps != null ? imps.optJSONObject(0) : null;
                if (imp == null) {
                    send(exchange, 400, error("request has no imp"));
                    return;
                }
                // Price rule: max(floor, 0.5) * factor, where floor is imp[0].bidfloor if present,
                // else 1.0, and factor is the path's price factor (1.0 unless set).
                double floor = imp.has("bidfloor") ? imp.getDouble("bidfloor") : 1.0;
                // The price comes from a fixed formula, not from any real bidding logic: for
                // example, bidfloor 0.2 with factor 2.0 gives max(0.2, 0.5) * 2.0 = 1.0, and the
                // server always bids whenever imp[0] exists and no no-bid reason is set for the
                // path.
                double price = Math.max(floor, 0.5) * priceFactors.getOrDefault(path, 1.0);
                String base = baseUrl;
                // The markup is a placeholder div that only echoes the request id, with no
                // creative. The nurl, lurl and burl notice URLs point back at this server and keep
                // their ${AUCTION_...} macros unexpanded, so they must be substituted before the
                // matching /win, /loss or /bill handler records them.
                JSONObject bid = new JSONObject()
                        .put("id", UUID.randomUUID().toString())
                        .put("impid", imp.optString("id"))
                        .put("price", price)
                        .put("adm", "<div class=\"ad\" data-request=\"" + requestId + "\">Ad for "
                                + requestId + "</div>")
                        .put("nurl", base + "/win?price=${AUCTION_PRICE}&bid=${AUCTION_BID_ID}")
                        .put("lurl", base + "/loss?price=${AUCTION_PRICE}&reason=${AUCTION_LOSS}")
                        .put("burl", base + "/bill?price=${AUCTION_PRICE}");
                JSONObject seat = new JSONObject()
                        .put("seat", path.substring(1))
                        .put("bid", new JSONArray().put(bid));
                response = new JSONObject()
                        .put("id", requestId)
                        .put("cur", "USD")
                        .put("seatbid", new JSONArray().put(seat));
            }
        } catch (JSONException ex) {
            send(exchange, 400, error("bad JSON: " + ex.getMessage()));
            return;
        }
        send(exchange, 200, response.toString());
    }

    private static String error(String message) {
        try {
            return new JSONObject().put("error", message).toString();
        } catch (JSONException ex) {
            return "{\"error\": \"bad request\"}";
        }
    }

    private static String readBody(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
