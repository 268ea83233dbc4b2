package server;

import com.google.gson.Gson;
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
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's server, which can't be had here: a small HTTP server on 127.0.0.1 with
 * its state in memory. It answers the paths the app posts to (form or JSON bodies, the caller
 * named by the "token" header) in the envelope that ToolUtil.parseResult reads:
 * {"success":"true"|"false", "code":..., "total":..., "result":...}. It also stands in for the
 * OSS bucket: PUT /hapu-prd/key stores the bytes, GET returns them.
 * The app reaches it through the system properties hapu.server.url, hapu.oss.endpoint and
 * hapu.image.url, which point() sets.
 */
public class HapuServer {
    static final String BUCKET = "hapu-prd";

    private final HttpServer http;
    final Store store = new Store();
    private final Map<String, Api> routes = new HashMap<String, Api>();

    /**
     * One endpoint: it reads the call and answers a Result.
     */
    interface Api {
        Result handle(Call call);
    }

    /**
     * A request: its fields (form or JSON, values as text), its token and the user that names.
     */
    static class Call {
        final Map<String, String> params;
        final String token;
        final Map<String, String> user;

        Call(Map<String, String> params, String token, Map<String, String> user) {
            this.params = params;
            this.token = token;
            this.user = user;
        }

        String get(String key) {
            String value = params.get(key);
            return value == null ? "" : value;
        }
    }

    /**
     * The answer: success or failure, an optional code and total, and the result (a map, a list or
     * a text).
     */
    static class Result {
        final boolean success;
        final String code;
        final Object result;
        final Integer total;
        /** Fields that the envelope carries beside the result (a list's sum). */
        final Map<String, Object> more = new LinkedHashMap<String, Object>();

        Result(boolean success, String code, Object result, Integer total) {
            this.success = success;
            this.code = code;
            this.result = result;
            this.total = total;
        }

        static Result ok(Object result) {
            return new Result(true, null, result, null);
        }

        static Result page(List<?> rows, int total) {
            return new Result(true, null, rows, total);
        }

        static Result fail(String message) {
            return new Result(false, null, message, null);
        }

        static Result fail(String code, Object payload) {
            return new Result(false, code, payload, null);
        }
    }

    private HapuServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        AccountApi.register(this);
        ContentApi.register(this);
        SocialApi.register(this);
        ProductApi.register(this);
        FollowApi.register(this);
        AreaApi.register(this);
        CommentApi.register(this);
        OrderApi.register(this);
        WalletApi.register(this);
        NoticeApi.register(this);
        UserApi.register(this);
        http.createContext("/", new com.sun.net.httpserver.HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    serve(exchange);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                }
            }
        });
        http.start();
    }

    public static HapuServer start(int port) throws IOException {
        return new HapuServer(port);
    }

    public static void main(String[] args) throws IOException {
        HapuServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("HapuServer on " + server.baseUrl());
    }

    void route(String path, Api api) {
        routes.put(path, api);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /**
     * Points the app's server, OSS endpoint and image address at this server.
     */
    public void point() {
        System.setProperty("hapu.server.url", baseUrl());
        System.setProperty("hapu.oss.endpoint", "http://127.0.0.1:" + port());
        System.setProperty("hapu.image.url", baseUrl() + BUCKET + "/");
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        byte[] body = read(exchange.getRequestBody());
        if (path.startsWith(BUCKET + "/")) {
            serveObject(exchange, path.substring(BUCKET.length() + 1), body);
            return;
        }
        Api api = routes.get(path);
        if (api == null) {
            send(exchange, 404, "application/json", envelope(Result.fail("接口不存在：" + path)));
            return;
        }
        Map<String, String> params = parse(exchange, body);
        String token = exchange.getRequestHeaders().getFirst("token");
        Result result = api.handle(new Call(params, token, store.userByToken(token)));
        send(exchange, 200, "application/json;charset=UTF-8", envelope(result));
    }

    /**
     * OSS PutObject (allowed with a security token that oss/getOssAuth handed out) and GetObject.
     */
    private void serveObject(HttpExchange exchange, String key, byte[] body) throws IOException {
        // Any method but PUT is answered as a read here, so DELETE removes nothing and HEAD gets a
        // body, unlike OSS, where DELETE removes the object and HEAD returns only headers.
        if ("PUT".equals(exchange.getRequestMethod())) {
            // Only the security token is checked in this stub, while OSS also checks the request's
            // signature in the Authorization header.
            if (!store.ossTokenValid(exchange.getRequestHeaders().getFirst("x-oss-security-token"))) {
                send(exchange, 403, "application/xml", "<Error><Code>InvalidAccessKeyId</Code></Error>".getBytes(StandardCharsets.UTF_8));
                return;
            }
            store.putObject(key, body);
            // This ETag is a hash of the bytes in hex, unlike OSS, whose ETag for a simple
            // PutObject is the MD5 of the content.
            exchange.getResponseHeaders().add("ETag", "\"" + Integer.toHexString(java.util.Arrays.hashCode(body)) + "\"");
            exchange.getResponseHeaders().add("x-oss-request-id", Long.toHexString(System.nanoTime()));
            send(exchange, 200, "application/xml", new byte[0]);
            return;
        }
        byte[] object = store.getObject(key);
        if (object == null) {
            send(exchange, 404, "application/xml", "<Error><Code>NoSuchKey</Code></Error>".getBytes(StandardCharsets.UTF_8));
        } else {
            // Every object is served as application/octet-stream in this stub, unlike OSS, which
            // returns the Content-Type the object was stored with.
            send(exchange, 200, "application/octet-stream", object);
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * The fields of a JSON object body (nested values kept as JSON text), of a form body, or of
     * the query string.
     */
    private static Map<String, String> parse(HttpExchange exchange, byte[] body) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        String text = new String(body, StandardCharsets.UTF_8).trim();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            parseForm(query, params);
        }
        if (text.startsWith("{")) {
            JsonObject object = JsonParser.parseString(text).getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                JsonElement value = entry.getValue();
                params.put(entry.getKey(), value.isJsonNull() ? null : value.isJsonPrimitive() ? value.getAsString() : value.toString());
            }
        } else if (text.length() > 0) {
            parseForm(text, params);
        }
        return params;
    }

    private static void parseForm(String text, Map<String, String> params) {
        try {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] envelope(Result result) {
        Map<String, Object> envelope = new LinkedHashMap<String, Object>();
        envelope.put("success", result.success ? "true" : "false");
        if (result.code != null) {
            envelope.put("code", result.code);
        }
        if (result.total != null) {
            envelope.put("total", result.total);
        }
        envelope.putAll(result.more);
        envelope.put("result", result.result);
        return new Gson().toJson(envelope).getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
