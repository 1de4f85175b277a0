// Stand-in for the loyalty API server, which cannot be had on this machine: a plain HTTP server on
// localhost:8088 whose state lives in memory, seeded from stubs/server/data.json. Every answer is
// worked out from that state and the request. The routes are registered by the *Routes classes.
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StandInServer {

    public static final int PORT = 8088;
    public static final String BASE_URL = "http://localhost:" + PORT;

    /**
     * Set once the server is up. Test classes may be loaded by more than one class loader, each
     * with its own copy of this class, so "started" is kept where every loader sees it.
     */
    private static final String STARTED = "standin.server.started";

    static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(Double.class, (JsonSerializer<Double>) (value, type, context) ->
                    value == Math.rint(value) ? new JsonPrimitive(value.longValue()) : new JsonPrimitive(value))
            .create();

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
        route("POST", "/standin/expireAccessToken", false, request -> {
            Token token = mAccessTokens.get(request.param("token"));
            if (token != null)
                token.expiresAt = 0;
            return null;
        });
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
        } catch (RuntimeException e) {
            status = 500;
            answer = object("message", "An error has occurred.", "exceptionMessage", String.valueOf(e));
        }
        byte[] bytes = answer == null ? new byte[0] : GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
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
