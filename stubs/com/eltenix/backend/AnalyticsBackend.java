/*
 * Stand-in for the analytics backend, which is not here. A small HTTP server on 127.0.0.1 (a free
 * port), started in-process by the tests and the example; point NetworkConsts.MAIN_SERVER at
 * getUrl(). It speaks the SDK's protocol:
 *   GET  /get_worker_server_url_v3/?id=KEY      302, Location = <url>/worker
 *   POST /worker/core/config/?id=KEY&s=SIG      200, the configuration it keeps (JSON)
 *   POST /worker/core/?id=&cuid=&pcuid=&uid=&prev=&s=SIG   200, the metrics are kept as a Post
 * Every POST body is gzipped. SIG is the MD5 hex of the other parameters as k1=v1&k2=v2 in key
 * order with decoded values, then the ungzipped body text, then the app's key; a bad one is
 * answered with 403 and nothing is kept.
 */
package com.eltenix.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

public class AnalyticsBackend {

    /** One accepted metrics post: its query parameters (signature left out) and its JSON body. */
    public static class Post {
        public final Map<String, String> params;
        public final JSONObject body;

        Post(Map<String, String> params, JSONObject body) {
            this.params = params;
            this.body = body;
        }
    }

    private final String appKey;
    private final HttpServer server;
    private final List<Post> posts = new ArrayList<Post>();
    private final BlockingQueue<Post> unread = new LinkedBlockingQueue<Post>();

    private int configVersion = 1;
    /** In milliseconds. */
    private long sendInterval = 60000L;
    private int eventsLimit = 10;
    private long sessionDelay = 20L;
    private int eventParamsLimit = 10;
    private List<String> ignoredKeys = new ArrayList<String>();
    private List<String> disabledMetrics = new ArrayList<String>();

    private AnalyticsBackend(String appKey) throws IOException {
        this.appKey = appKey;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a backend that signs with the given app key. */
    public static AnalyticsBackend start(String appKey) throws IOException {
        return new AnalyticsBackend(appKey);
    }

    public void stop() {
        server.stop(0);
    }

    /** The base URL to put in NetworkConsts.MAIN_SERVER. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Each configuration change raises the config version. */
    public synchronized void setSendInterval(long sendInterval) {
        this.sendInterval = sendInterval;
        configVersion++;
    }

    public synchronized void setEventsLimit(int eventsLimit) {
        this.eventsLimit = eventsLimit;
        configVersion++;
    }

    /** The session delay in seconds. */
    public synchronized void setSessionDelay(long sessionDelay) {
        this.sessionDelay = sessionDelay;
        configVersion++;
    }

    public synchronized void setEventParamsLimit(int eventParamsLimit) {
        this.eventParamsLimit = eventParamsLimit;
        configVersion++;
    }

    public synchronized void setIgnoredKeys(String... keys) {
        ignoredKeys = Arrays.asList(keys);
        configVersion++;
    }

    /** Metric codes the SDK is to keep no more. */
    public synchronized void setDisabledMetrics(String... codes) {
        disabledMetrics = Arrays.asList(codes);
        configVersion++;
    }

    /** The metrics posts accepted so far, oldest first. */
    public synchronized List<Post> getPosts() {
        return new ArrayList<Post>(posts);
    }

    /**
     * Waits up to timeoutMs for the oldest post not yet handed out by this method; null if none
     * came.
     */
    public Post nextPost(long timeoutMs) throws InterruptedException {
        return unread.poll(timeoutMs, TimeUnit.MILLISECONDS);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceAll("/+$", "");
        TreeMap<String, String> params = parseQuery(exchange.getRequestURI().getRawQuery());
        try {
            if (path.equals("/get_worker_server_url_v3")) {
                exchange.getResponseHeaders().add("Location", getUrl() + "/worker");
                exchange.sendResponseHeaders(302, -1);
                return;
            }
            if (!exchange.getRequestMethod().equals("POST")
                    || !(path.equals("/worker/core/config") || path.equals("/worker/core"))) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            String body = ungzip(exchange.getRequestBody());
            String signature = params.remove("s");
            if (signature == null || !signature.equals(sign(params, body))) {
                exchange.sendResponseHeaders(403, -1);
                return;
            }
            if (path.equals("/worker/core/config")) {
                byte[] config = config().toString().getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, config.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(config);
                }
                return;
            }
            Post post = new Post(params, new JSONObject(body));
            synchronized (this) {
                posts.add(post);
            }
            unread.add(post);
            exchange.sendResponseHeaders(200, -1);
        } catch (Exception e) {
            exchange.sendResponseHeaders(400, -1);
        } finally {
            exchange.close();
        }
    }

    private synchronized JSONObject config() throws Exception {
        JSONObject config = new JSONObject();
        config.put("configVersion", String.valueOf(configVersion));
        config.put("sendInterval", sendInterval);
        config.put("eventsLimit", eventsLimit);
        config.put("sessionDelay", sessionDelay);
        config.put("eventParamsLimit", eventParamsLimit);
        config.put("ignoredKeys", new JSONArray(ignoredKeys));
        config.put("disabledMetrics", new JSONArray(disabledMetrics));
        return config;
    }

    private String sign(TreeMap<String, String> params, String body) throws Exception {
        StringBuilder source = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            source.append(source.length() == 0 ? "" : "&").append(param.getKey()).append('=').append(param.getValue());
        }
        source.append(body).append(appKey);
        byte[] digest = MessageDigest.getInstance("MD5").digest(source.toString().getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }

    private static TreeMap<String, String> parseQuery(String query) {
        TreeMap<String, String> params = new TreeMap<String, String>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }

    private static String ungzip(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream unzipped = new GZIPInputStream(in)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = unzipped.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
