// Stand-in for the game's content server (com.simple.common.http.IApi): a small HTTP server on
// localhost that serves every IApi endpoint in the JSON shapes of the app's response classes, from
// the data files in stubs/server/data (categories.json, images.json, daily.json, collections.json)
// and the placeholder pictures in stubs/server/data/files (made once by stubs/server/make_data.py).
// Picture URLs in the data are paths ("/files/x.png"); the server makes them absolute with its own
// bound address, so the app fetches them from this machine only. JDK only, no dependency.
//
// In-process: StandInServer.start(0) returns the bound port; baseUrl() gives the value for the
// app's setting -Djigsaw.server.host; stop() ends it.
// Command line: java stubs/server/java/com/simple/standin/StandInServer.java [port] [dataDir]
package com.simple.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class StandInServer {

    /** The app's setting that points it at a server (read by app.constants.StringConstants). */
    public static final String HOST_PROPERTY = "jigsaw.server.host";
    /** Optional setting: the data directory; else the test class path (/standin/), else stubs/server/data. */
    public static final String DATA_PROPERTY = "jigsaw.server.data";

    private static final long DAY_MS = 24L * 60 * 60 * 1000;
    /** Page size when a request leaves out limit. */
    private static final int DEFAULT_LIMIT = 20;
    /** Discovery lists this many of the newest daily images. */
    private static final int DISCOVERY_DAILY = 20;
    /** The recommend endpoint answers at most this many images. */
    private static final int RECOMMEND_MAX = 10;

    private static HttpServer server;
    private static String origin;
    private static File dataDir;
    private static List<Map<String, Object>> categories;
    private static List<Map<String, Object>> images;
    private static List<Map<String, Object>> daily;
    private static List<Map<String, Object>> collections;

    private StandInServer() {
    }

    public static void main(String[] args) throws IOException {
        if (args.length > 1) {
            System.setProperty(DATA_PROPERTY, args[1]);
        }
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in server on " + baseUrl() + " (port " + port + ")");
        System.out.println("Point the app at it with -D" + HOST_PROPERTY + "=" + baseUrl());
    }

    /** Starts the server on 127.0.0.1 (port 0 = any free port, or the last one after a stop) and returns the bound port; a second call returns the running one's port. */
    public static synchronized int start(int port) throws IOException {
        if (server != null) {
            return server.getAddress().getPort();
        }
        // Started again after stop(), port 0 takes the last port: the app reads its server setting once.
        if (port == 0 && origin != null) {
            port = Integer.parseInt(origin.substring(origin.lastIndexOf(':') + 1));
        }
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        int bound = http.getAddress().getPort();
        origin = "http://127.0.0.1:" + bound;
        String dir = System.getProperty(DATA_PROPERTY);
        dataDir = dir != null ? new File(dir)
                : StandInServer.class.getResource("/standin/categories.json") != null ? null
                : new File("stubs/server/data");
        categories = load("categories.json");
        images = load("images.json");
        daily = load("daily.json");
        collections = load("collections.json");
        http.createContext("/", StandInServer::handle);
        http.start();
        server = http;
        return bound;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The running server's base URL, ending in "/" as Retrofit's base URL must. */
    public static synchronized String baseUrl() {
        return origin + "/";
    }

    // ---- requests ----

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String method = ex.getRequestMethod();
            if (path.startsWith("/files/") && method.equals("GET")) {
                byte[] png = read("files/" + path.substring("/files/".length()));
                if (png == null) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, "image/png", png);
                }
                return;
            }
            Object body = null;
            if (method.equals("GET")) {
                body = get(path, q);
            } else if (method.equals("POST") && path.equals("/api/v1/library/recommend")) {
                body = recommend(Json.parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            }
            if (body == null) {
                sendJson(ex, 404, status(404, "not found"));
            } else {
                sendJson(ex, 200, body);
            }
        } catch (RuntimeException e) {
            sendJson(ex, 400, status(400, String.valueOf(e.getMessage())));
        } finally {
            ex.close();
        }
    }

    private static Object get(String path, Map<String, String> q) {
        String label = q.getOrDefault("label", "0");
        switch (path) {
            case "/api/v1/library": {
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("categoryList", withLabel(categories, label));
                return ok(data);
            }
            case "/api/v1/library/image": {
                String category = q.getOrDefault("category", "");
                List<Map<String, Object>> list = new ArrayList<>();
                for (Map<String, Object> image : withLabel(images, label)) {
                    if (category.isEmpty() || ((List<?>) image.get("categoryIdList")).contains(category)) {
                        list.add(image);
                    }
                }
                return ok(page(list, q));
            }
            case "/api/v1/daily":
                return ok(page(stampedDaily(), q));
            case "/api/v1/discovery": {
                List<Map<String, Object>> stamped = stampedDaily();
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("dailyList", stamped.subList(0, Math.min(DISCOVERY_DAILY, stamped.size())));
                data.put("collectionList", collectionList(0));
                data.put("blindList", collectionList(1));
                return ok(data);
            }
            case "/api/v1/collection": {
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("collectionList", collectionList(0));
                return ok(data);
            }
            case "/api/v1/timestamp": {
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("timestamp", System.currentTimeMillis() / 1000);
                return data;
            }
            default:
                if (path.startsWith("/api/v1/collection/")) {
                    return details(path.substring("/api/v1/collection/".length()), 0);
                }
                if (path.startsWith("/api/v1/blind/")) {
                    return details(path.substring("/api/v1/blind/".length()), 1);
                }
                return null;
        }
    }

    /** RecommendRequest {imageId, exception}: images sharing a category with imageId, neither it nor the excepted ones. */
    private static Object recommend(Object request) {
        Map<?, ?> body = (Map<?, ?>) request;
        Object id = body.get("imageId");
        List<?> except = body.get("exception") instanceof List ? (List<?>) body.get("exception") : List.of();
        List<?> cats = List.of();
        for (Map<String, Object> image : images) {
            if (image.get("id").equals(id)) {
                cats = (List<?>) image.get("categoryIdList");
            }
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> image : images) {
            if (list.size() < RECOMMEND_MAX && !image.get("id").equals(id) && !except.contains(image.get("id"))
                    && ((List<?>) image.get("categoryIdList")).stream().anyMatch(cats::contains)) {
                list.add(image);
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("imageList", list);
        data.put("skip", list.size());
        return ok(data);
    }

    /** A LibraryCategoryResponse of one page; its skip is where the next page starts. */
    private static Map<String, Object> page(List<Map<String, Object>> list, Map<String, String> q) {
        int limit = Math.max(0, intOf(q.get("limit"), DEFAULT_LIMIT));
        int skip = Math.max(0, intOf(q.get("skip"), 0));
        List<Map<String, Object>> part = skip >= list.size() ? List.of()
                : list.subList(skip, Math.min(list.size(), skip + limit));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("imageList", part);
        data.put("skip", skip + part.size());
        return data;
    }

    /** Daily images, newest first, the k-th dated noon of today minus k days (milliseconds). */
    private static List<Map<String, Object>> stampedDaily() {
        Calendar noon = Calendar.getInstance();
        noon.set(Calendar.HOUR_OF_DAY, 12);
        noon.set(Calendar.MINUTE, 0);
        noon.set(Calendar.SECOND, 0);
        noon.set(Calendar.MILLISECOND, 0);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> image : daily) {
            Map<String, Object> copy = new LinkedHashMap<>(image);
            copy.put("timestamp", noon.getTimeInMillis());
            list.add(copy);
            noon.add(Calendar.DAY_OF_MONTH, -1);
        }
        return list;
    }

    /** Collections of one type as lists show them: imageIds, no images. */
    private static List<Map<String, Object>> collectionList(int type) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> c : collections) {
            if (((Number) c.get("type")).intValue() == type) {
                Map<String, Object> copy = new LinkedHashMap<>(c);
                copy.remove("images");
                copy.put("imageIds", imageIds(c));
                list.add(copy);
            }
        }
        return list;
    }

    /** One JigsawCollection with its images, or null (404) when no collection of that type has the id. */
    private static Object details(String id, int type) {
        for (Map<String, Object> c : collections) {
            if (c.get("id").equals(id) && ((Number) c.get("type")).intValue() == type) {
                Map<String, Object> copy = new LinkedHashMap<>(c);
                copy.put("imageIds", imageIds(c));
                return ok(copy);
            }
        }
        return null;
    }

    private static List<Object> imageIds(Map<String, Object> collection) {
        List<Object> ids = new ArrayList<>();
        for (Object image : (List<?>) collection.get("images")) {
            ids.add(((Map<?, ?>) image).get("id"));
        }
        return ids;
    }

    /** Label "0" (the app's default) keeps everything; another keeps the records whose labels hold it. */
    private static List<Map<String, Object>> withLabel(List<Map<String, Object>> list, String label) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (Map<String, Object> item : list) {
            Object labels = item.get("labels");
            if (label.equals("0") || label.isEmpty() || (labels instanceof List && ((List<?>) labels).contains(label))) {
                Map<String, Object> copy = new LinkedHashMap<>(item);
                copy.remove("labels");
                result.add(copy);
            }
        }
        return result;
    }

    private static Map<String, Object> ok(Object data) {
        Map<String, Object> response = new LinkedHashMap<>();
        response.put("data", data);
        response.put("status", status(200, "success").get("status"));
        return response;
    }

    private static Map<String, Object> status(int code, String message) {
        Map<String, Object> status = new LinkedHashMap<>();
        status.put("code", code);
        status.put("message", message);
        Map<String, Object> response = new LinkedHashMap<>();
        response.put("status", status);
        return response;
    }

    // ---- data ----

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> load(String name) throws IOException {
        byte[] bytes = read(name);
        if (bytes == null) {
            throw new IOException("stand-in server data missing: " + name);
        }
        List<Map<String, Object>> list = (List<Map<String, Object>>) Json.parse(new String(bytes, StandardCharsets.UTF_8));
        list.forEach(StandInServer::absolute);
        return list;
    }

    /** Turns every "/files/..." string (at any depth) into an absolute URL on this server. */
    @SuppressWarnings("unchecked")
    private static void absolute(Object node) {
        if (node instanceof Map) {
            for (Map.Entry<String, Object> e : ((Map<String, Object>) node).entrySet()) {
                if (e.getValue() instanceof String && ((String) e.getValue()).startsWith("/files/")) {
                    e.setValue(origin + e.getValue());
                } else {
                    absolute(e.getValue());
                }
            }
        } else if (node instanceof List) {
            ((List<?>) node).forEach(StandInServer::absolute);
        }
    }

    private static byte[] read(String name) throws IOException {
        if (name.contains("..")) {
            return null;
        }
        if (dataDir != null) {
            File file = new File(dataDir, name);
            return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
        }
        try (InputStream in = StandInServer.class.getResourceAsStream("/standin/" + name)) {
            return in == null ? null : in.readAllBytes();
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                map.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static int intOf(String s, int fallback) {
        try {
            return s == null ? fallback : Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static void sendJson(HttpExchange ex, int code, Object body) throws IOException {
        send(ex, code, "application/json; charset=utf-8", Json.write(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Just enough JSON: objects (LinkedHashMap), arrays, strings, numbers (Long or Double), booleans, null. */
    static final class Json {
        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        static Object parse(String text) {
            Json p = new Json(text);
            Object value = p.value();
            p.space();
            if (p.i != text.length()) {
                throw new IllegalArgumentException("bad JSON at " + p.i);
            }
            return value;
        }

        private void space() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
        }

        private Object value() {
            space();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                i++;
                space();
                if (s.charAt(i) == '}') {
                    i++;
                    return map;
                }
                do {
                    space();
                    String key = string();
                    space();
                    expect(':');
                    map.put(key, value());
                    space();
                } while (s.charAt(i++) == ',');
                if (s.charAt(i - 1) != '}') {
                    throw new IllegalArgumentException("bad JSON at " + i);
                }
                return map;
            }
            if (c == '[') {
                List<Object> list = new ArrayList<>();
                i++;
                space();
                if (s.charAt(i) == ']') {
                    i++;
                    return list;
                }
                do {
                    list.add(value());
                    space();
                } while (s.charAt(i++) == ',');
                if (s.charAt(i - 1) != ']') {
                    throw new IllegalArgumentException("bad JSON at " + i);
                }
                return list;
            }
            if (c == '"') {
                return string();
            }
            for (String word : new String[]{"true", "false", "null"}) {
                if (s.startsWith(word, i)) {
                    i += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
                i++;
            }
            String number = s.substring(start, i);
            if (number.isEmpty()) {
                throw new IllegalArgumentException("bad JSON at " + i);
            }
            return number.matches("-?\\d+") ? (Object) Long.valueOf(number) : (Object) Double.valueOf(number);
        }

        private void expect(char c) {
            if (s.charAt(i++) != c) {
                throw new IllegalArgumentException("bad JSON at " + (i - 1));
            }
        }

        private String string() {
            expect('"');
            StringBuilder sb = new StringBuilder();
            for (char c = s.charAt(i++); c != '"'; c = s.charAt(i++)) {
                if (c == '\\') {
                    char e = s.charAt(i++);
                    switch (e) {
                        case 'n': sb.append('\n'); break;
                        case 't': sb.append('\t'); break;
                        case 'r': sb.append('\r'); break;
                        case 'b': sb.append('\b'); break;
                        case 'f': sb.append('\f'); break;
                        case 'u': sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                        default: sb.append(e);
                    }
                } else {
                    sb.append(c);
                }
            }
            return sb.toString();
        }

        static String write(Object v) {
            StringBuilder sb = new StringBuilder();
            write(v, sb);
            return sb.toString();
        }

        private static void write(Object v, StringBuilder sb) {
            if (v instanceof Map) {
                sb.append('{');
                String sep = "";
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                    sb.append(sep);
                    write(String.valueOf(e.getKey()), sb);
                    sb.append(':');
                    write(e.getValue(), sb);
                    sep = ",";
                }
                sb.append('}');
            } else if (v instanceof List) {
                sb.append('[');
                String sep = "";
                for (Object o : (List<?>) v) {
                    sb.append(sep);
                    write(o, sb);
                    sep = ",";
                }
                sb.append(']');
            } else if (v instanceof String) {
                sb.append('"');
                for (char c : ((String) v).toCharArray()) {
                    if (c == '"' || c == '\\') {
                        sb.append('\\').append(c);
                    } else if (c < 0x20) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
                }
                sb.append('"');
            } else {
                sb.append(v);
            }
        }
    }
}
