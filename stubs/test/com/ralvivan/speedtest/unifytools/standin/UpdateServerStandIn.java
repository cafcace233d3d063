package com.ralvivan.speedtest.unifytools.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the module update server (update.vendor.example:8080 by the code), on the JDK's
 * HTTP server on loopback. POST /Market/meid.action with method=getST113Config and a meid answers
 * the config JSON (Version, Area, region113_json.filelist) for the files in its folder;
 * GET /files/NAME serves each of them. start() routes the update host and port here.
 */
public class UpdateServerStandIn {

    public static final String UPDATE_HOST = "update.vendor.example";

    private final File folder;
    private final String version;
    private final String area;
    private HttpServer server;

    public UpdateServerStandIn(File folder, String version, String area) {
        this.folder = folder;
        this.version = version;
        this.area = area;
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/Market/meid.action", this::config);
        server.createContext("/files/", this::file);
        server.start();
        System.setProperty("unifytools.route." + UPDATE_HOST, "127.0.0.1");
        System.setProperty("unifytools.route." + UPDATE_HOST + ":8080", String.valueOf(server.getAddress().getPort()));
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    private void config(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
            }
        }
        if (!"POST".equals(exchange.getRequestMethod()) || !"getST113Config".equals(form.get("method"))
                || form.getOrDefault("meid", "").isEmpty()) {
            send(exchange, 400, "error".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/files/";
        JSONArray list = new JSONArray();
        File[] files = folder.listFiles();
        try {
            for (File f : files == null ? new File[0] : files) {
                list.put(new JSONObject().put("name", f.getName()).put("url", base + f.getName()));
            }
            JSONObject json = new JSONObject().put("Version", version).put("Area", area)
                    .put("region113_json", new JSONObject().put("filelist", list));
            send(exchange, 200, json.toString().getBytes(StandardCharsets.UTF_8));
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
    }

    private void file(HttpExchange exchange) throws IOException {
        File f = new File(folder, exchange.getRequestURI().getPath().substring("/files/".length()));
        if (!f.isFile() || !f.getParentFile().equals(folder)) {
            send(exchange, 404, new byte[0]);
            return;
        }
        send(exchange, 200, Files.readAllBytes(f.toPath()));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
