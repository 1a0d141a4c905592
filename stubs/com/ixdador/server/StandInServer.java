/*
 * Stand-in for the app's REST API server, written for this project from the calls the app makes.
 * An in-memory HTTP server on the loopback address: the OAuth2 sign-in (/oauth/authorize,
 * /oauth/token), bearer-token checks on every /v1 call and /settings page, a router that maps each endpoint to a
 * handler (the handlers are in Api), request parsing (query, JSON, form-urlencoded and multipart
 * bodies) and the uploaded files under /uploads/{id}.
 *
 * Run:  java -cp <classes>:gson-2.8.9.jar com.ixdador.server.StandInServer [port] client_id client_secret [seed.json]
 * In-process:  StandInServer s = StandInServer.start(8765, id, secret); ... s.stop();
 */
package com.ixdador.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StandInServer {
    public static final int DEFAULT_PORT = 8765;
    /** Read when no seed file is named: as a class path resource, else from the project root. */
    static final String SEED_FILE = "stubs/com/ixdador/server/seed.json";
    private static final String REDIRECT_URI = "ixdador://oauth/callback";
    private static final String SESSION_COOKIE = "ixdador_session";
    private static final int TOKEN_SECONDS = 3600;
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    interface Handler {
        /** Returns a JsonElement (sent as 200 JSON), a Reply, or null (204). */
        Object handle(Req q);
    }

    /** An HTTP error answered as {"message", "status"}. */
    static final class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    static final class Reply {
        final int status;
        final String type;
        final byte[] body;
        final String location;
        /** A Set-Cookie value, or null. */
        String cookie;

        Reply(int status, String type, byte[] body, String location) {
            this.status = status;
            this.type = type;
            this.body = body;
            this.location = location;
        }
    }

    static final class Part {
        String name, filename, type;
        byte[] data;
    }

    /** One request: path parameters, query, body, the signed-in profile and the base URL. */
    static final class Req {
        final String method, contentType, base;
        final byte[] body;
        final Map<String, String> params = new HashMap<>();
        final Map<String, List<String>> query;
        String me;
        /** The Cookie header, or null. */
        String cookie;
        private List<Part> parts;

        Req(String method, String rawQuery, String contentType, String base, byte[] body) {
            this.method = method;
            this.query = decodeForm(rawQuery);
            this.contentType = contentType == null ? "" : contentType;
            this.base = base;
            this.body = body;
        }

        String p(String name) {
            return params.get(name);
        }

        String q(String name) {
            List<String> v = query.get(name);
            return v == null ? null : v.get(0);
        }

        List<String> qs(String name) {
            List<String> v = query.get(name);
            return v == null ? Collections.<String>emptyList() : v;
        }

        int qi(String name, int fallback) {
            try {
                return Integer.parseInt(q(name));
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        boolean isMultipart() {
            return contentType.startsWith("multipart/");
        }

        /** The JSON body as an object; a body that is no object (such as the "id" string bodies) gives {}. */
        JsonObject json() {
            JsonElement e = jsonAny();
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        }

        JsonElement jsonAny() {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            try {
                return text.isEmpty() ? new JsonObject() : JsonParser.parseString(text);
            } catch (RuntimeException e) {
                throw new Fail(400, "Malformed JSON body");
            }
        }

        /** The text fields of a multipart or form-urlencoded body, each name with its values in order. */
        Map<String, List<String>> fields() {
            if (!isMultipart()) return decodeForm(new String(body, StandardCharsets.UTF_8));
            Map<String, List<String>> out = new LinkedHashMap<>();
            for (Part p : parts()) {
                if (p.filename == null) out.computeIfAbsent(p.name, k -> new ArrayList<>()).add(new String(p.data, StandardCharsets.UTF_8));
            }
            return out;
        }

        List<Part> files(String name) {
            List<Part> out = new ArrayList<>();
            for (Part p : parts()) if (p.filename != null && p.name.equals(name) && p.data.length > 0) out.add(p);
            return out;
        }

        private List<Part> parts() {
            if (parts == null) parts = isMultipart() ? parseMultipart(body, contentType) : Collections.<Part>emptyList();
            return parts;
        }
    }

    private HttpServer http;
    private int pausedPort;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Store db;
    private final String clientId, clientSecret;
    private final List<Object[]> routes = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    /** code -> profile id; access token -> {profile id, expiry ms}; refresh token -> profile id. */
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Object[]> accessTokens = new HashMap<>();
    private final Map<String, String> refreshTokens = new HashMap<>();
    /** Web session (the cookie that the sign-in page sets) -> profile id. */
    private final Map<String, String> sessions = new HashMap<>();

    private StandInServer(int port, String clientId, String clientSecret, JsonObject seed) throws IOException {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.db = new Store(seed);
        on("GET", "/oauth/authorize", this::authorize);
        on("POST", "/oauth/token", this::token);
        on("GET", "/uploads/{id}", q -> {
            Object[] f = db.file(q.p("id"));
            if (f == null) throw new Fail(404, "No such file");
            return new Reply(200, (String) f[0], (byte[]) f[1], null);
        });
        new Api(db, this);
        http = listen(port);
    }

    private HttpServer listen(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::serve);
        server.setExecutor(executor);
        return server;
    }

    public static StandInServer start(int port, String clientId, String clientSecret) throws IOException {
        return start(port, clientId, clientSecret, null);
    }

    /** Starts a server seeded from seedFile (null: the default seed); port 0 picks a free port. */
    public static StandInServer start(int port, String clientId, String clientSecret, String seedFile) throws IOException {
        StandInServer server = new StandInServer(port, clientId, clientSecret, loadSeed(seedFile));
        server.http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Goes down as a server does: its port closes, and its data and sign-ins wait for {@link #resume()}. */
    public void pause() {
        pausedPort = port();
        http.stop(0);
    }

    /** Comes back up on the same port with the data and sign-ins it had. */
    public void resume() throws IOException {
        http = listen(pausedPort);
        http.start();
    }

    public static void main(String[] args) throws IOException {
        int first = args.length > 0 && args[0].matches("\\d+") ? 1 : 0;
        if (args.length < first + 2) {
            System.err.println("usage: StandInServer [port (default " + DEFAULT_PORT + ")] client_id client_secret [seed.json]");
            System.exit(2);
        }
        int port = first == 1 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        StandInServer s = start(port, args[first], args[first + 1], args.length > first + 2 ? args[first + 2] : null);
        System.out.println("Stand-in API server listening on " + s.http.getAddress());
    }

    private static JsonObject loadSeed(String seedFile) throws IOException {
        InputStream in = seedFile == null ? StandInServer.class.getResourceAsStream("seed.json") : null;
        if (in == null) in = new FileInputStream(seedFile == null ? SEED_FILE : seedFile);
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    /** Adds a route; "{name}" segments match any one segment. The first matching route wins. */
    void on(String method, String pattern, Handler handler) {
        routes.add(new Object[]{method, pattern.substring(1).split("/"), handler});
    }

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            byte[] body = readAll(ex.getRequestBody());
            String host = ex.getRequestHeaders().getFirst("Host");
            Req q = new Req(ex.getRequestMethod(), ex.getRequestURI().getRawQuery(), ex.getRequestHeaders().getFirst("Content-Type"),
                    "http://" + (host != null ? host : InetAddress.getLoopbackAddress().getHostAddress() + ":" + port()), body);
            q.cookie = ex.getRequestHeaders().getFirst("Cookie");
            String path = ex.getRequestURI().getRawPath();
            synchronized (db) {
                if (path.startsWith("/v1/") || path.startsWith("/settings/")) q.me = signedIn(ex.getRequestHeaders().getFirst("Authorization"));
                reply = toReply(dispatch(q, path));
            }
        } catch (Fail f) {
            reply = json(f.status, Store.obj("message", f.getMessage(), "status", f.status));
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = json(500, Store.obj("message", String.valueOf(e), "status", 500));
        }
        if (reply.status == 401) ex.getResponseHeaders().set("WWW-Authenticate", "Bearer");
        if (reply.location != null) ex.getResponseHeaders().set("Location", reply.location);
        if (reply.cookie != null) ex.getResponseHeaders().set("Set-Cookie", reply.cookie);
        if (reply.type != null) ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Object dispatch(Req q, String rawPath) {
        String[] segs = rawPath.substring(1).split("/");
        boolean pathKnown = false;
        for (Object[] route : routes) {
            String[] pattern = (String[]) route[1];
            if (pattern.length != segs.length) continue;
            Map<String, String> params = new HashMap<>();
            boolean match = true;
            for (int i = 0; i < segs.length && match; i++) {
                if (pattern[i].startsWith("{")) params.put(pattern[i].substring(1, pattern[i].length() - 1), decode(segs[i]));
                else match = pattern[i].equals(segs[i]);
            }
            if (!match) continue;
            pathKnown = true;
            if (!route[0].equals(q.method)) continue;
            q.params.putAll(params);
            return ((Handler) route[2]).handle(q);
        }
        throw new Fail(pathKnown ? 405 : 404, (pathKnown ? "Method not allowed: " : "Not found: ") + q.method + " " + rawPath);
    }

    private static Reply toReply(Object result) {
        if (result instanceof Reply) return (Reply) result;
        if (result == null) return new Reply(204, null, new byte[0], null);
        return json(200, (JsonElement) result);
    }

    private static Reply json(int status, JsonElement body) {
        return new Reply(status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8), null);
    }

    // ---- OAuth2 stand-in ----

    /** The profile of a valid "Bearer" token; 401 otherwise. */
    private String signedIn(String authorization) {
        String[] parts = authorization == null ? new String[0] : authorization.trim().split("\\s+");
        Object[] token = parts.length == 2 && parts[0].equalsIgnoreCase("bearer") ? accessTokens.get(parts[1]) : null;
        if (token == null || (Long) token[1] < System.currentTimeMillis()) throw new Fail(401, "A valid bearer token is required");
        return (String) token[0];
    }

    /**
     * Signs in the seed's default profile (or the seed profile named by "login") and redirects with a
     * code; the web session cookie it sets names the profile to the server's own web pages.
     */
    private Object authorize(Req q) {
        if (!clientId.equals(q.q("client_id"))) throw new Fail(400, "Unknown client_id");
        if (!"code".equals(q.q("response_type"))) throw new Fail(400, "response_type must be code");
        String redirect = q.q("redirect_uri") != null ? q.q("redirect_uri") : REDIRECT_URI;
        if (!REDIRECT_URI.equals(redirect)) throw new Fail(400, "Unregistered redirect_uri");
        String profile = q.q("login") != null ? q.q("login") : Store.s(db.seed, "default_login");
        if (db.get("profiles", profile) == null) throw new Fail(400, "Unknown profile " + profile);
        String code = randomToken(), session = randomToken();
        codes.put(code, profile);
        sessions.put(session, profile);
        Reply reply = new Reply(302, null, new byte[0], redirect + "?code=" + code);
        reply.cookie = SESSION_COOKIE + "=" + session + "; Path=/";
        return reply;
    }

    /** The profile whose web session the request's cookie names, or null. */
    String sessionProfile(Req q) {
        for (String c : q.cookie == null ? new String[0] : q.cookie.split(";\\s*")) {
            if (c.startsWith(SESSION_COOKIE + "=")) return sessions.get(c.substring(SESSION_COOKIE.length() + 1));
        }
        return null;
    }

    private Object token(Req q) {
        Map<String, List<String>> f = q.fields();
        if (!clientId.equals(first(f, "client_id")) || !clientSecret.equals(first(f, "client_secret"))) throw new Fail(401, "invalid_client");
        String grant = first(f, "grant_type"), profile;
        if ("authorization_code".equals(grant)) {
            if (first(f, "redirect_uri") != null && !REDIRECT_URI.equals(first(f, "redirect_uri"))) throw new Fail(400, "invalid_grant: redirect_uri");
            profile = codes.remove(String.valueOf(first(f, "code")));
        } else if ("refresh_token".equals(grant)) {
            profile = refreshTokens.remove(String.valueOf(first(f, "refresh_token")));
        } else {
            throw new Fail(400, "unsupported_grant_type");
        }
        if (profile == null) throw new Fail(400, "invalid_grant");
        String access = randomToken(), refresh = randomToken();
        accessTokens.put(access, new Object[]{profile, System.currentTimeMillis() + TOKEN_SECONDS * 1000L});
        refreshTokens.put(refresh, profile);
        return Store.obj("access_token", access, "token_type", "bearer", "expires_in", TOKEN_SECONDS, "refresh_token", refresh);
    }

    private String randomToken() {
        byte[] b = new byte[20];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    // ---- parsing ----

    static String first(Map<String, List<String>> fields, String name) {
        List<String> v = fields.get(name);
        return v == null || v.isEmpty() ? null : v.get(0);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** name=value&... (query strings and form-urlencoded bodies). */
    private static Map<String, List<String>> decodeForm(String raw) {
        Map<String, List<String>> out = new LinkedHashMap<>();
        if (raw == null) return out;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq), value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                out.computeIfAbsent(URLDecoder.decode(name, "UTF-8"), k -> new ArrayList<>()).add(URLDecoder.decode(value, "UTF-8"));
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                throw new Fail(400, "Malformed form or query: " + pair);
            }
        }
        return out;
    }

    /** Splits a multipart/form-data body into its parts (name, optional filename and type, data). */
    private static List<Part> parseMultipart(byte[] body, String contentType) {
        int at = contentType.indexOf("boundary=");
        if (at < 0) throw new Fail(400, "multipart body without boundary");
        String boundary = contentType.substring(at + 9).split(";")[0].trim().replace("\"", "");
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        List<Part> parts = new ArrayList<>();
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delimiter, start);
            if (headersEnd < 0 || next < 0) throw new Fail(400, "Malformed multipart body");
            Part part = new Part();
            for (String line : new String(body, start, headersEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    part.name = headerParam(line, "name");
                    part.filename = headerParam(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    part.type = line.substring(13).trim();
                }
            }
            int dataEnd = next >= 2 && body[next - 2] == '\r' && body[next - 1] == '\n' ? next - 2 : next;
            part.data = Arrays.copyOfRange(body, headersEnd + 4, Math.max(headersEnd + 4, dataEnd));
            if (part.name != null) parts.add(part);
            pos = next;
        }
        return parts;
    }

    private static String headerParam(String header, String name) {
        for (String piece : header.split(";")) {
            String p = piece.trim();
            if (p.startsWith(name + "=")) return p.substring(name.length() + 1).replace("\"", "");
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }
}
