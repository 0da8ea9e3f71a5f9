/*
 * Stands in for the app's REST backend (/api/v1) and for S3, which can't be had here: a small HTTP
 * server on 127.0.0.1 that does the backend's work in memory (users, tokens, networks, invitations,
 * installations, uploaded files). The auth codes it would send by SMS are printed instead.
 */
package server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WFServer {
    static final String API = "/api/v1/";

    private final HttpServer mServer;
    private final Store mStore = new Store();
    private final List<Route> mRoutes = new ArrayList<>();
    private final S3Handler mS3 = new S3Handler(mStore);

    public static void main(String[] args) {
        WFServer server = start(Integer.parseInt(args[0]));
        System.out.println("WFServer listening on 127.0.0.1:" + server.port());
    }

    /** Starts on 127.0.0.1; port 0 picks a free port. */
    public static WFServer start(int port) {
        try {
            return new WFServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private WFServer(int port) throws IOException {
        new UserHandlers(mStore).register(this);
        new NetworkHandlers(mStore).register(this);
        new InvitationHandlers(mStore).register(this);
        new InstallationHandlers(mStore).register(this);
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    public int port() {
        return mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    /** The last code sent to the phone number and not used yet (what the SMS would carry). */
    public String codeFor(String phoneNumber) {
        return mStore.codes.get(phoneNumber);
    }

    interface Handler {
        Reply handle(Req req) throws Exception;
    }

    private record Route(String method, Pattern path, boolean open, Handler handler) {
    }

    /** Adds an API route; path is relative to /api/v1 and "{}" stands for one path segment. */
    void route(String method, String path, boolean open, Handler handler) {
        mRoutes.add(new Route(method, Pattern.compile(path.replace("{}", "([^/]+)")), open, handler));
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Req req = new Req(ex, mStore);
            String path = ex.getRequestURI().getRawPath();
            reply = path.startsWith(API) ? dispatch(req, path.substring(API.length())) : mS3.handle(req, path);
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.error(500, String.valueOf(e));
        }
        reply.headers.forEach((k, v) -> ex.getResponseHeaders().set(k, v));
        if (reply.contentType != null) ex.getResponseHeaders().set("Content-Type", reply.contentType);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply dispatch(Req req, String path) throws Exception {
        for (Route route : mRoutes) {
            Matcher m = route.path.matcher(path);
            if (!m.matches() || !route.method.equals(req.method)) continue;
            for (int i = 1; i <= m.groupCount(); i++) req.params.add(decode(m.group(i)));
            if (!route.open && req.user == null) return Reply.error(401, "Unauthorized");
            return route.handler.handle(req);
        }
        return Reply.error(404, "Not found");
    }

    static String decode(String s) {
        return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    /** One request: method, path parameters, query, body and the caller behind the bearer token. */
    static class Req {
        final String method;
        final List<String> params = new ArrayList<>();
        final Map<String, List<String>> query;
        final byte[] body;
        final String token;
        final ObjectNode user;
        final String contentType;
        private final Store mStore;

        Req(HttpExchange ex, Store store) throws IOException {
            mStore = store;
            method = ex.getRequestMethod();
            query = parseForm(ex.getRequestURI().getRawQuery());
            try (InputStream in = ex.getRequestBody()) {
                body = in.readAllBytes();
            }
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : null;
            user = store.userOfToken(token);
            contentType = ex.getRequestHeaders().getFirst("Content-Type");
        }

        String param(int i) {
            return params.get(i);
        }

        String query(String name) {
            List<String> values = query.get(name);
            return values == null ? null : values.get(0);
        }

        /** The JSON body; an empty object when there is none. */
        JsonNode json() throws IOException {
            return body.length == 0 ? mStore.json.createObjectNode() : mStore.json.readTree(body);
        }

        /** Values of a form field (x-www-form-urlencoded body, repeated keys allowed). */
        List<String> form(String name) {
            return parseForm(new String(body, StandardCharsets.UTF_8)).getOrDefault(name, List.of());
        }

        static Map<String, List<String>> parseForm(String raw) {
            Map<String, List<String>> result = new LinkedHashMap<>();
            if (raw == null || raw.isEmpty()) return result;
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                result.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
            }
            return result;
        }
    }

    /** Status, headers and body of an answer. */
    static class Reply {
        static final ObjectMapper JSON = new ObjectMapper();

        final int status;
        final byte[] body;
        final String contentType;
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int status, byte[] body, String contentType) {
            this.status = status;
            this.body = body;
            this.contentType = contentType;
        }

        static Reply json(int status, Object body) {
            try {
                return new Reply(status, JSON.writeValueAsBytes(body), "application/json; charset=utf-8");
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        static Reply ok(Object... keysAndValues) {
            Map<String, Object> body = obj("success", true);
            body.putAll(obj(keysAndValues));
            return json(200, body);
        }

        /** The error body WFErrorUtils reads: success false, showToUser, error. */
        static Reply error(int status, String message, Object... more) {
            Map<String, Object> body = obj("success", false, "showToUser", status != 401, "error", message);
            body.putAll(obj(more));
            return json(status, body);
        }

        static Map<String, Object> obj(Object... keysAndValues) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (int i = 0; i < keysAndValues.length; i += 2) {
                map.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
            return map;
        }
    }
}
