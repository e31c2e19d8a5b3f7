// Stand-in for the app's REST API server (the service app/network/ApiService.java calls): part of a
// small in-memory HTTP server that answers every endpoint the app uses (see ApiStubServer).
package apiserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's REST API server (the service app/network/ApiService.java calls): a small
 * in-memory HTTP server on this machine, seeded from seed.json, answering every endpoint the app
 * calls. Start it with {@code main} (port as the first argument, default 8080) and point the app
 * at {@link #getBaseUrl()} through AppPreferences.setApiBaseUrl.
 */
public class ApiStubServer {

    /** One request as the routes see it. */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, List<String>> query;
        public final Map<String, List<String>> headers;
        public final byte[] body;
        public JsonObject user;

        Request(String method, String path, Map<String, List<String>> query, Map<String, List<String>> headers, byte[] body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        public String param(String name) {
            List<String> values = query.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        public List<String> params(String name) {
            List<String> values = query.get(name);
            return values == null ? new ArrayList<>() : values;
        }

        public String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                if (e.getKey() != null && e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) return e.getValue().get(0);
            }
            return null;
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        public JsonObject json() {
            JsonElement element = JsonParser.parseString(bodyText().isEmpty() ? "{}" : bodyText());
            if (!element.isJsonObject()) throw new ApiError(400, "Cuerpo no válido", null);
            return element.getAsJsonObject();
        }
    }

    /** A reply: status, content type and body. */
    public static final class Reply {
        final int status;
        final String contentType;
        final String body;

        Reply(int status, String contentType, String body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply json(int status, JsonElement body) {
            return new Reply(status, "application/json", body == null ? "" : GSON.toJson(body));
        }

        public static Reply ok(JsonElement body) {
            return json(200, body);
        }

        public static Reply empty() {
            return new Reply(200, null, "");
        }
    }

    /** Thrown by a route to answer with an application/problem+json error. */
    public static final class ApiError extends RuntimeException {
        final int status;
        final String title;
        final String messageKey;

        public ApiError(int status, String title, String messageKey) {
            super(title);
            this.status = status;
            this.title = title;
            this.messageKey = messageKey;
        }
    }

    public interface Handler {
        Reply handle(Request request, Matcher match);
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final boolean needsToken;
        final Handler handler;

        Route(String method, String regex, boolean needsToken, Handler handler) {
            this.method = method;
            this.pattern = Pattern.compile(regex);
            this.needsToken = needsToken;
            this.handler = handler;
        }
    }

    static final Gson GSON = new Gson();

    private final List<Route> routes = new ArrayList<>();
    private final StubStore store = new StubStore();
    private HttpServer server;
    private boolean logRequests;

    public ApiStubServer() {
        Routes.register(this, store);
    }

    void route(String method, String regex, boolean needsToken, Handler handler) {
        routes.add(new Route(method, regex, needsToken, handler));
    }

    public StubStore getStore() {
        return store;
    }

    /** Starts on 127.0.0.1; port 0 takes a free port. */
    public static ApiStubServer start(int port) throws IOException {
        ApiStubServer stub = new ApiStubServer();
        stub.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        stub.server.setExecutor(Executors.newCachedThreadPool());
        stub.server.createContext("/", stub::serve);
        stub.server.start();
        return stub;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/api/";
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        String method = exchange.getRequestMethod();
        String rawPath = exchange.getRequestURI().getRawPath();
        try {
            Request request = new Request(method, URLDecoder.decode(rawPath, "UTF-8").replaceFirst("^/api/", ""),
                    parseQuery(exchange.getRequestURI().getRawQuery()), exchange.getRequestHeaders(), readAll(exchange.getRequestBody()));
            reply = dispatch(request);
        } catch (ApiError e) {
            reply = problem(e);
        } catch (RuntimeException e) {
            reply = problem(new ApiError(400, "Petición no válida: " + e.getMessage(), null));
        }
        if (logRequests) System.out.println(method + " " + exchange.getRequestURI() + " -> " + reply.status);
        byte[] bytes = reply.body.getBytes(StandardCharsets.UTF_8);
        if (reply.contentType != null) exchange.getResponseHeaders().set("Content-Type", reply.contentType + "; charset=utf-8");
        exchange.sendResponseHeaders(reply.status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Reply dispatch(Request request) {
        boolean pathKnown = false;
        for (Route route : routes) {
            Matcher match = route.pattern.matcher(request.path);
            if (!match.matches()) continue;
            pathKnown = true;
            if (!route.method.equals(request.method)) continue;
            synchronized (store) {
                if (route.needsToken) {
                    request.user = store.userForToken(bearer(request));
                    if (request.user == null) throw new ApiError(401, "Unauthorized", null);
                }
                return route.handler.handle(request, match);
            }
        }
        throw new ApiError(pathKnown ? 405 : 404, pathKnown ? "Method Not Allowed" : "Not Found", null);
    }

    static String bearer(Request request) {
        String authorization = request.header("Authorization");
        if (authorization == null || !authorization.startsWith("Bearer ")) return null;
        return authorization.substring("Bearer ".length()).trim();
    }

    private static Reply problem(ApiError error) {
        JsonObject body = new JsonObject();
        body.addProperty("title", error.title);
        body.addProperty("status", error.status);
        if (error.messageKey != null) body.addProperty("message", error.messageKey);
        return new Reply(error.status, "application/problem+json", GSON.toJson(body));
    }

    private static Map<String, List<String>> parseQuery(String rawQuery) throws IOException {
        Map<String, List<String>> query = new LinkedHashMap<>();
        if (rawQuery == null || rawQuery.isEmpty()) return query;
        for (String pair : rawQuery.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            query.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }
        return query;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    /** Pages a JSON list the way the app asks: page (0-based) and size. */
    static JsonArray page(List<JsonObject> items, Request request) {
        int page = request.param("page") == null ? 0 : Integer.parseInt(request.param("page"));
        int size = request.param("size") == null ? 20 : Integer.parseInt(request.param("size"));
        JsonArray result = new JsonArray();
        for (int i = page * size; i < Math.min(items.size(), (page + 1) * size); i++) result.add(items.get(i));
        return result;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        ApiStubServer stub = start(port);
        stub.logRequests = true;
        System.out.println("Stub API server listening on " + stub.getBaseUrl() + " (Ctrl+C stops it)");
    }
}
