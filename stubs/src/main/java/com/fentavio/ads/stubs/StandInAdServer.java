package com.fentavio.ads.stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Stand-in for the FentaVio ad server, an ad service that can't be had here. It serves on this
 * machine what the SDK asks of the server:
 * - POST .../initialize/session: 200 with the ads file's "conf";
 * - POST .../initialize/sdk: 200;
 * - any other POST, an ad request: the ads file's entry for the request's ad type (INTERSTITIAL,
 *   REWARDED), or 204 when it has none;
 * - any GET (impressions, tracking): 200.
 * Every request is printed on one line. In the ads file, "{server}" stands for this server's address.
 *
 * Usage: StandInAdServer ADS_FILE [PORT]; the SDK finds it through -Dfentavio.ads.api.url=URL/api/.
 */
public class StandInAdServer {
    private final HttpServer server;
    private final JsonObject ads;

    private StandInAdServer(Path adsFile, int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        String base = "http://localhost:" + server.getAddress().getPort();
        String text = new String(Files.readAllBytes(adsFile), StandardCharsets.UTF_8).replace("{server}", base);
        ads = JsonParser.parseString(text).getAsJsonObject();
        server.createContext("/", this::handle);
        server.start();
    }

    public static StandInAdServer start(Path adsFile, int port) throws IOException {
        return new StandInAdServer(adsFile, port);
    }

    public static void main(String[] args) throws IOException {
        StandInAdServer standIn = start(Paths.get(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("[ad server] listening; start the SDK with -Dfentavio.ads.api.url=" + standIn.getApiUrl());
    }

    /** The value for the SDK's fentavio.ads.api.url setting. */
    public String getApiUrl() {
        return "http://localhost:" + server.getAddress().getPort() + "/api/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String line = "[ad server] " + exchange.getRequestMethod() + " " + exchange.getRequestURI();
        JsonElement answer = null;
        int status = 200;
        if ("POST".equals(exchange.getRequestMethod())) {
            JsonObject request = JsonParser.parseString(body).getAsJsonObject();
            if (path.endsWith("/initialize/session")) {
                JsonObject session = new JsonObject();
                session.add("conf", ads.get("conf"));
                answer = session;
            } else if (path.endsWith("/initialize/sdk")) {
                line += " event " + request.get("event_type").getAsString();
            } else {
                String type = request.getAsJsonObject("ad").get("type").getAsString();
                answer = ads.get(type);
                status = answer == null ? 204 : 200;
                line += " ad type " + type + " -> " + status;
            }
        }
        System.out.println(line);
        byte[] bytes = answer == null ? new byte[0] : answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
