// Stand-in for the loyalty API server and the YouTube Data API, which cannot be had on this machine: a
// plain HTTP server on localhost:8088 whose state lives in memory, seeded from stubs/server/data.json.
// Every answer is worked out from that state and the request. The routes are registered by the
// *Routes classes.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public final class StandInServer {

    public static final int PORT = 8088;
    public static final String BASE_URL = "http://localhost:" + PORT;

    /**
     * Set once the server is up. Test classes may be loaded by more than one class loader, each
     * with its own copy of this class, so "started" is kept where every loader sees it.
     */
    private static final String STARTED = "standin.server.started";

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping()
            .registerTypeAdapter(Double.class, (JsonSerializer<Double>) (value, type, context) ->
                    value == Math.rint(value) ? new JsonPrimitive(value.longValue()) : new JsonPrimitive(value))
            .create();

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    private static final StandInServer sServer = new StandInServer();

    /** The data, as parsed from data.json: maps, lists, strings, doubles and booleans. */
    Map<String, Object> mData;
    private final List<Route> mRoutes = new ArrayList<>();
    private final Map<String, Token> mAccessTokens = new HashMap<>();
    private final Map<String, Object> mRefreshTokens = new HashMap<>();

    /**
     * Starts the server unless this JVM already runs it, and returns the object to drive it with.
     */
    public static StandInServer start() {
        synchronized (System.getProperties()) {
            if (System.getProperty(STARTED) == null) {
                sServer.listen();
                System.setProperty(STARTED, BASE_URL);
            }
        }
        return sServer;
    }

    private StandInServer() {
    }

    /** Makes the access token expire now, as if its lifetime had passed. */
    public void expireAccessToken(String accessToken) {
        control("/standin/expireAccessToken", accessToken);
    }

    /** Makes the refresh token unusable, as if the server had revoked it. */
    public void revokeRefreshToken(String refreshToken) {
        control("/standin/revokeRefreshToken", refreshToken);
    }

    /** What the server has logged under the name ("genericEvents" ...), as JSON, so tests can see what reached it. */
    public String logged(String name) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(BASE_URL + "/standin/log?name="
                    + URLEncoder.encode(name, "UTF-8")).openConnection();
            try (InputStream in = connection.getInputStream()) {
                return read(in);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Drives the running server over HTTP, so this works whichever class loader started it.
     */
    private static void control(String path, String token) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(BASE_URL + path + "?token="
                    + URLEncoder.encode(token, "UTF-8")).openConnection();
            connection.setRequestMethod("POST");
            if (connection.getResponseCode() >= 300)
                throw new IllegalStateException(path + " answered " + connection.getResponseCode());
            connection.disconnect();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void listen() {
        try (Reader reader = Files.newBufferedReader(Paths.get("stubs/server/data.json"))) {
            mData = GSON.fromJson(reader, new TypeToken<Map<String, Object>>() { }.getType());
        } catch (IOException e) {
            throw new IllegalStateException("stubs/server/data.json cannot be read", e);
        }
        AccountRoutes.register(this);
        CatalogueRoutes.register(this);
        OfferRoutes.register(this);
        PlaceRoutes.register(this);
        ContentRoutes.register(this);
        YoutubeRoutes.register(this);
        route("POST", "/standin/expireAccessToken", false, request -> {
            Token token = mAccessTokens.get(request.param("token"));
            if (token != null)
                token.expiresAt = 0;
            return null;
        });
        route("GET", "/standin/log", false, request -> log(request.param("name")));
        route("POST", "/standin/revokeRefreshToken", false, request -> {
            mRefreshTokens.remove(request.param("token"));
            return null;
        });
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
            server.setExecutor(Executors.newCachedThreadPool(runnable -> {
                Thread thread = new Thread(runnable, "stand-in server");
                thread.setDaemon(true);
                return thread;
            }));
            server.createContext("/", this::serve);
            server.start();
        } catch (IOException e) {
            throw new IllegalStateException("The stand-in server cannot listen on port " + PORT, e);
        }
    }

    // Routes.

    interface Handler {
        Object handle(Request request);
    }

    private static final class Route {
        final String method;
        final Pattern path;
        final boolean signedIn;
        final Handler handler;

        Route(String method, Pattern path, boolean signedIn, Handler handler) {
            this.method = method;
            this.path = path;
            this.signedIn = signedIn;
            this.handler = handler;
        }
    }

    /**
     * Adds a route; {name} in the path matches one segment, read back with Request.path(name).
     * A signedIn route answers 401 unless the request carries a live access token, and sees the
     * member it belongs to. A handler's result is sent as JSON; null sends 204 No Content.
     */
    void route(String method, String path, boolean signedIn, Handler handler) {
        mRoutes.add(new Route(method, Pattern.compile(path.replaceAll("\\{(\\w+)}", "(?<$1>[^/]+)")), signedIn, handler));
    }

    static final class Request {
        final String method;
        final HttpExchange exchange;
        final Map<String, List<String>> query;
        final String body;
        Matcher match;
        Map<String, Object> member;

        Request(HttpExchange exchange, String body) {
            this.exchange = exchange;
            this.method = exchange.getRequestMethod();
            this.query = decode(exchange.getRequestURI().getRawQuery());
            this.body = body;
        }

        String param(String name) {
            List<String> values = query.get(name);
            return values == null ? null : values.get(0);
        }

        String path(String name) {
            return match.group(name);
        }

        /** Every value of a repeated parameter (labelIds=1&labelIds=2); empty when there is none. */
        List<String> params(String name) {
            List<String> values = query.get(name);
            return values == null ? Collections.emptyList() : values;
        }

        boolean flag(String name) {
            return "true".equalsIgnoreCase(param(name));
        }

        /** The "lat,lng" location parameter, or null. */
        double[] location() {
            return param("location") == null ? null : numbers(param("location"));
        }

        /** A date parameter cut to the data's yyyy-MM-ddTHH:mm:ss, so it compares with the data's dates as text. */
        String date(String name) {
            String value = param(name);
            return value == null ? null : value.substring(0, Math.min(19, value.length()));
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        Map<String, List<String>> form() {
            return decode(body);
        }

        Map<String, Object> json() {
            Map<String, Object> json = GSON.fromJson(body, new TypeToken<Map<String, Object>>() { }.getType());
            if (json == null)
                throw fail(400, "The request body is empty.");
            return json;
        }
    }

    /** An answer other than success: thrown by a handler, sent as status and JSON body. */
    static final class Failure extends RuntimeException {
        final int status;
        final Object body;

        Failure(int status, Object body) {
            super(String.valueOf(body));
            this.status = status;
            this.body = body;
        }
    }

    static Failure fail(int status, String message) {
        return new Failure(status, object("message", message));
    }

    /** A 400 naming the field that is wrong, as the API reports validation errors. */
    static Failure invalid(String field, String message) {
        return new Failure(400, object("message", "The request is invalid.", "modelState",
                object(field, java.util.Collections.singletonList(message))));
    }

    static Failure oauthError(String error, String description) {
        return new Failure(400, object("error", error, "error_description", description));
    }

    /** An answer that is not JSON: an HTML page or an image. */
    static final class Raw {
        final String type;
        final byte[] bytes;

        Raw(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }
    }

    static Raw html(String title, String body) {
        return new Raw("text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + escape(title) + "</title></head>"
                + "<body style=\"font-family:sans-serif;color:#222;background:#fff\">" + body + "</body></html>")
                .getBytes(StandardCharsets.UTF_8));
    }

    static String escape(Object text) {
        return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** The link of a generated PNG (see ContentRoutes), named after what it shows. */
    static String image(String name, int width, int height) {
        return BASE_URL + "/images/" + name + "-" + width + "x" + height + ".png";
    }

    static Map<String, Object> object(Object... keysAndValues) {
        Map<String, Object> object = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2)
            object.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return object;
    }

    @SuppressWarnings("unchecked")
    List<Map<String, Object>> list(String name) {
        return (List<Map<String, Object>>) mData.get(name);
    }

    double number(String name) {
        return (Double) mData.get(name);
    }

    /** A list the server fills as it runs (registrations, events ...), made on first use. */
    @SuppressWarnings("unchecked")
    List<Map<String, Object>> log(String name) {
        return (List<Map<String, Object>>) mData.computeIfAbsent(name, key -> new ArrayList<>());
    }

    /** The item of the named list whose key has the value (ids compare as text: 3.0 is "3"); null if none. */
    Map<String, Object> find(String name, String key, Object value) {
        for (Map<String, Object> item : list(name)) {
            if (value != null && text(value).equals(text(item.get(key))))
                return item;
        }
        return null;
    }

    Map<String, Object> found(String name, String key, Object value) {
        Map<String, Object> item = find(name, key, value);
        if (item == null)
            throw fail(404, "No " + name + " item has " + key + " " + value + ".");
        return item;
    }

    /** The member's items of the named list (those whose customerId is the member's id). */
    List<Map<String, Object>> mine(String name, Map<String, Object> member) {
        List<Map<String, Object>> items = new ArrayList<>();
        for (Map<String, Object> item : list(name)) {
            if (same(member.get("id"), item.get("customerId")))
                items.add(item);
        }
        return items;
    }

    /** The member's item of the named list with the id in the path; 404 for another member's. */
    Map<String, Object> own(String name, Request request) {
        Map<String, Object> item = found(name, "id", request.path("id"));
        if (!same(request.member.get("id"), item.get("customerId")))
            throw fail(404, "No " + name + " item has id " + request.path("id") + ".");
        return item;
    }

    long nextId(String name) {
        long id = 0;
        for (Map<String, Object> item : list(name))
            id = Math.max(id, ((Number) item.get("id")).longValue());
        return id + 1;
    }

    static double number(Object value) {
        return value == null ? 0 : ((Number) value).doubleValue();
    }

    static boolean same(Object a, Object b) {
        return a != null && b != null && text(a).equals(text(b));
    }

    /** True when no ids are asked for or the item has one of them. */
    static boolean anyOf(List<String> wanted, List<?> ids) {
        if (wanted.isEmpty())
            return true;
        for (Object id : ids == null ? Collections.emptyList() : ids) {
            if (wanted.contains(text(id)))
                return true;
        }
        return false;
    }

    static boolean contains(Object text, String part) {
        return text != null && text.toString().toLowerCase(Locale.ROOT).contains(part.toLowerCase(Locale.ROOT));
    }

    /** Dates as the data writes them compare as text; a null bound is open. */
    static boolean between(Object date, String from, String to) {
        return (from == null || from.compareTo((String) date) <= 0) && (to == null || to.compareTo((String) date) >= 0);
    }

    static String text(Object value) {
        return value instanceof Double && (Double) value == Math.rint((Double) value)
                ? String.valueOf(((Double) value).longValue()) : String.valueOf(value);
    }

    static double[] numbers(String commaSeparated) {
        return Arrays.stream(commaSeparated.split(",")).mapToDouble(part -> Double.parseDouble(part.trim())).toArray();
    }

    static String now() {
        return LocalDateTime.now().format(DATE);
    }

    static String daysFromNow(double days) {
        return LocalDateTime.now().plusDays((long) days).format(DATE);
    }

    /** A copy of the item without the keys only the server uses. */
    static Map<String, Object> copy(Map<String, Object> item, String... internal) {
        Map<String, Object> copy = new LinkedHashMap<>(item);
        for (String key : internal)
            copy.remove(key);
        return copy;
    }

    /**
     * The page the request asks for (pageNumber from 1, pageSize; all when no size), each item shown
     * through view, with the count before paging.
     */
    static <T> Map<String, Object> page(List<T> items, Request request, Function<T, ?> view) {
        long size = request.param("pageSize") == null ? Math.max(1, items.size()) : Long.parseLong(request.param("pageSize"));
        long number = request.param("pageNumber") == null ? 1 : Math.max(1, Long.parseLong(request.param("pageNumber")));
        int from = (int) Math.min(items.size(), (number - 1) * size);
        int to = (int) Math.min(items.size(), from + size);
        return object("data", items.subList(from, to).stream().map(view).collect(Collectors.toList()), "totalCount", items.size());
    }

    /** The items in the order, reversed for sortDirection=Desc. */
    static <T> List<T> sorted(List<T> items, Comparator<T> order, Request request) {
        items.sort("Desc".equalsIgnoreCase(request.param("sortDirection")) ? order.reversed() : order);
        return items;
    }

    /** Answers 403 unless the request carries the app's API key. */
    void requireApiKey(Request request) {
        if (!mData.get("clientId").equals(request.header("X-iClarity-Api-Key")))
            throw fail(403, "The API key is missing or not known.");
    }

    // Tokens.

    private static final class Token {
        final Object customerId;
        long expiresAt;

        Token(Object customerId, long expiresAt) {
            this.customerId = customerId;
            this.expiresAt = expiresAt;
        }
    }

    /** Signs the customer in: a new access token that lives as long as the data says, and a refresh token. */
    Map<String, Object> issueTokens(Map<String, Object> customer) {
        long lifetime = (long) number("accessTokenLifetimeSeconds");
        String accessToken = UUID.randomUUID().toString();
        String refreshToken = UUID.randomUUID().toString();
        mAccessTokens.put(accessToken, new Token(customer.get("id"), System.currentTimeMillis() + lifetime * 1000));
        mRefreshTokens.put(refreshToken, customer.get("id"));
        return object("access_token", accessToken, "token_type", "bearer", "expires_in", lifetime,
                "refresh_token", refreshToken, "userName", customer.get("username"));
    }

    /** Spends a refresh token on new tokens; null when the token is not known. */
    Map<String, Object> refreshTokens(String refreshToken) {
        Object customerId = mRefreshTokens.remove(refreshToken);
        return customerId == null ? null : issueTokens(customerById(customerId));
    }

    Map<String, Object> customerById(Object id) {
        for (Map<String, Object> customer : list("customers")) {
            if (customer.get("id").equals(id))
                return customer;
        }
        return null;
    }

    // Serving.

    private void serve(HttpExchange exchange) throws IOException {
        int status;
        Object answer;
        try {
            Request request = new Request(exchange, read(exchange.getRequestBody()));
            synchronized (this) {
                answer = dispatch(request, exchange.getRequestURI().getPath());
            }
            status = answer == null ? 204 : 200;
        } catch (Failure failure) {
            status = failure.status;
            answer = failure.body;
        } catch (IllegalArgumentException e) {
            status = 400;
            answer = object("message", "The request is invalid: " + e.getMessage());
        } catch (RuntimeException e) {
            status = 500;
            answer = object("message", "An error has occurred.", "exceptionMessage", String.valueOf(e));
        }
        Raw raw = answer instanceof Raw ? (Raw) answer : new Raw("application/json; charset=utf-8",
                answer == null ? new byte[0] : GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
        exchange.getResponseHeaders().set("Content-Type", raw.type);
        byte[] bytes = raw.bytes;
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Object dispatch(Request request, String path) {
        for (Route route : mRoutes) {
            Matcher match = route.path.matcher(path);
            if (route.method.equals(request.method) && match.matches()) {
                request.match = match;
                if (route.signedIn)
                    request.member = signedInCustomer(request);
                return route.handler.handle(request);
            }
        }
        throw fail(404, "No HTTP resource was found that matches the request URI.");
    }

    private Map<String, Object> signedInCustomer(Request request) {
        String authorization = request.header("Authorization");
        Token token = authorization != null && authorization.startsWith("Bearer ")
                ? mAccessTokens.get(authorization.substring("Bearer ".length())) : null;
        if (token == null || token.expiresAt <= System.currentTimeMillis())
            throw fail(401, "Authorization has been denied for this request.");
        return customerById(token.customerId);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; )
            out.write(buffer, 0, n);
        return out.toString("UTF-8");
    }

    private static Map<String, List<String>> decode(String encoded) {
        Map<String, List<String>> values = new HashMap<>();
        if (encoded == null || encoded.isEmpty())
            return values;
        try {
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                values.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
            }
        } catch (IOException e) {
            throw fail(400, "The request is not well encoded.");
        }
        return values;
    }
}
