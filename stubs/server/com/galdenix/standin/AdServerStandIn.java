/*
 * Stand-in for the SDK's ad server (hosts, config, offers, images, landing pages,
 * statistics upload, push tracking): one loopback HTTP server whose answers are
 * computed from each request. Used by the tests and the example host.
 */
package com.galdenix.standin;

import java.io.IOException;
import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class AdServerStandIn extends Dispatcher {

    private final MockWebServer server = new MockWebServer();
    /** Every request received, in order. */
    public final List<RecordedRequest> received = new CopyOnWriteArrayList<>();

    public AdServerStandIn start() throws IOException {
        server.setDispatcher(this);
        server.start();
        return this;
    }

    /** Starts on the given loopback port (the example's manifest names it). */
    public AdServerStandIn start(int port) throws IOException {
        server.setDispatcher(this);
        server.start(InetAddress.getByName("127.0.0.1"), port);
        return this;
    }

    public void stop() throws IOException {
        server.shutdown();
    }

    /** Base url of the server, without the trailing slash. */
    public String url() {
        String url = server.url("/").toString();
        return url.substring(0, url.length() - 1);
    }

    /** Statistics upload endpoint (the "statistic" host's url). */
    public static final String STATISTIC_PATH = "/statistic/upload/v1";
    /** Bodies of the statistics uploads received, in order. */
    public final List<String> statisticBodies = new CopyOnWriteArrayList<>();
    /** Code the statistics endpoint answers; anything but 0 is a rejected upload. */
    public volatile int statisticCode = 0;

    public String statisticUrl() {
        return url() + STATISTIC_PATH;
    }

    private MockResponse statistic(RecordedRequest request) {
        statisticBodies.add(request.getBody().readUtf8());
        return new MockResponse().setHeader("Content-Type", "application/json")
                .setBody("{\"code\":" + statisticCode + ",\"msg\":\"ok\"}");
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        received.add(request);
        String path = request.getRequestUrl().encodedPath();
        if (path.startsWith("/down/")) {
            return new MockResponse().setResponseCode(503); // a mirror that is down
        }
        if (path.startsWith("/img/")) {
            return image(path);
        }
        if (path.startsWith("/landing/")) {
            return landing(path);
        }
        switch (path) {
            case "/push/track":
                return pushTrack(request);
            case "/": // the statistic host is the server itself unless the host list names another
            case STATISTIC_PATH:
                return statistic(request);
            case "/host/list/v1":
                return hosts(request);
            case "/config/list/v1":
                return config(request);
            case "/offer/list/v1":
                return offers(request);
            default:
                return new MockResponse().setResponseCode(404);
        }
    }

    /** Push event reports (PushTracker), bodies as received; the push host is url() + "/push". */
    public final List<String> pushEvents = new CopyOnWriteArrayList<>();

    private MockResponse pushTrack(RecordedRequest request) {
        pushEvents.add(request.getBody().readUtf8());
        return new MockResponse().setBody("{\"code\":0}");
    }

    /**
     * Answers carry {"info":{"code":0,...},"data":...}; a request without the app key (header
     * x-api-key) gets code 401.
     */
    private static MockResponse api(RecordedRequest request, JsonElement data) {
        String key = request.getHeader("x-api-key");
        boolean known = key != null && !key.isEmpty();
        JsonObject info = new JsonObject();
        info.addProperty("code", known ? 0 : 401);
        info.addProperty("message", known ? "success" : "unknown app key");
        JsonObject body = new JsonObject();
        body.add("info", info);
        body.add("data", known ? data : null);
        body.add("meta", new JsonObject());
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body.toString());
    }

    /** The "data" of the request body, and its "info" (device params) under "_info". */
    private static JsonObject requestData(RecordedRequest request) {
        JsonObject body = new Gson().fromJson(request.getBody().readUtf8(), JsonObject.class);
        JsonObject data = body.getAsJsonObject("data");
        data.add("_info", body.get("info"));
        return data;
    }

    private static String base(RecordedRequest request) {
        okhttp3.HttpUrl url = request.getRequestUrl();
        return url.scheme() + "://" + url.host() + ":" + url.port();
    }

    private static String string(JsonObject object, String name, String fallback) {
        JsonElement value = object == null ? null : object.get(name);
        return value == null || value.isJsonNull() || value.getAsString().isEmpty() ? fallback : value.getAsString();
    }

    /** Every host is this server, as the request reached it; device number and country from the device. */
    private MockResponse hosts(RecordedRequest request) {
        JsonObject data = requestData(request);
        JsonObject device = data.getAsJsonObject("_info");
        JsonArray list = new JsonArray();
        for (String name : new String[]{"host", "config", "offer", "statistic"}) {
            JsonObject host = new JsonObject();
            host.addProperty("name", name);
            // the statistics host's url is its upload endpoint; the others are bases
            host.addProperty("url", base(request) + (name.equals("statistic") ? STATISTIC_PATH : ""));
            list.add(host);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("deviceNum", "DN-" + string(device, "deviceId", "unknown"));
        answer.addProperty("countryCode", string(device, "simCountryIso", "us").toUpperCase());
        answer.add("hostInfoList", list);
        return api(request, answer);
    }

    /**
     * Config of the requesting app; push host and statistics host are this server, and so are the
     * app's landing page and its image, the static resources to preload.
     */
    private MockResponse config(RecordedRequest request) {
        String appId = string(requestData(request), "appId", "");
        JsonObject push = new JsonObject();
        push.addProperty("host", base(request) + "/push");
        push.addProperty("appId", "push-" + appId);
        push.addProperty("enabled", true);
        JsonObject data = new JsonObject();
        data.addProperty("uploadInterval", "600000");
        data.addProperty("keepStashedFileCount", "5");
        data.addProperty("maxPerFileSize", "65536");
        JsonObject statistic = new JsonObject();
        statistic.addProperty("maxSizePerUpload", "524288");
        statistic.addProperty("scheduleInterval", "600000");
        statistic.add("evBusinessDataConfig", data);
        statistic.add("evProductDataConfig", data);
        statistic.add("pkgDataConfig", data);
        JsonObject interval = new JsonObject();
        interval.addProperty("data", 86400000L);
        JsonArray configs = new JsonArray();
        configs.add(config("configRefreshInterval", new com.google.gson.JsonPrimitive(43200000L)));
        configs.add(config("hostRefreshInterval", interval));
        configs.add(config("isOpenWithSystemBrowser", new com.google.gson.JsonPrimitive(false)));
        configs.add(config("isPkgInfoEnabled", new com.google.gson.JsonPrimitive(false)));
        configs.add(config("pushConfigs", push));
        configs.add(config("statisticConfig", statistic));
        JsonObject page = new JsonObject();
        page.addProperty("webUrl", base(request) + "/landing/" + appId);
        JsonArray resources = new JsonArray();
        resources.add(base(request) + "/img/" + appId + ".png");
        page.add("resource", resources);
        JsonArray pages = new JsonArray();
        pages.add(page);
        configs.add(config("staticResources", pages));
        JsonObject answer = new JsonObject();
        answer.addProperty("sn", "SN-" + appId);
        answer.add("configs", configs);
        return api(request, answer);
    }

    private static JsonObject config(String name, JsonElement value) {
        JsonObject config = new JsonObject();
        config.addProperty("name", name);
        config.add("value", value);
        return config;
    }

    /**
     * One offer per tag (one when untagged), ids "<placement>-<tag or 1>"; the asset type follows
     * the placement id ("icon" BADGE, "interstitial" INTERSTITIAL, else LARGE_BANNER); placement
     * ids starting "nofill" get none.
     */
    private MockResponse offers(RecordedRequest request) {
        JsonObject data = requestData(request);
        String pid = string(data, "placementId", "");
        JsonArray tags = data.has("tags") ? data.getAsJsonArray("tags") : new JsonArray();
        if (tags.size() == 0) {
            tags.add("1");
        }
        String type = pid.contains("icon") ? "BADGE" : pid.contains("interstitial") ? "INTERSTITIAL" : "LARGE_BANNER";
        JsonArray offers = new JsonArray();
        for (int i = 0; i < tags.size() && !pid.startsWith("nofill"); i++) {
            String id = pid + "-" + tags.get(i).getAsString();
            JsonObject offer = new JsonObject();
            offer.addProperty("offerId", id);
            offer.addProperty("assetType", type);
            offer.addProperty("creativeImageUrl", base(request) + "/img/" + id + ".png");
            offer.addProperty("creativeClickUrl", base(request) + "/landing/" + id);
            offers.add(offer);
        }
        JsonObject answer = new JsonObject();
        answer.add("offers", offers);
        return api(request, answer);
    }

    /** /img/<offer id>.png or .gif: a one-colour image, sized by the asset type of the id. */
    private static MockResponse image(String path) {
        String name = path.substring("/img/".length());
        String format = name.endsWith(".gif") ? "gif" : "png";
        int width = name.contains("icon") ? 32 : name.contains("interstitial") ? 60 : 72;
        int height = name.contains("icon") ? 32 : name.contains("interstitial") ? 80 : 37;
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(width, height,
                java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics graphics = image.getGraphics();
        graphics.setColor(new java.awt.Color(name.hashCode() & 0xffffff));
        graphics.fillRect(0, 0, width, height);
        okio.Buffer bytes = new okio.Buffer();
        try {
            javax.imageio.ImageIO.write(image, format, bytes.outputStream());
        } catch (IOException e) {
            return new MockResponse().setResponseCode(500);
        }
        return new MockResponse().setHeader("Content-Type", "image/" + format).setBody(bytes);
    }

    /** /landing/<offer id>: a page naming the offer. */
    private static MockResponse landing(String path) {
        String id = path.substring("/landing/".length());
        return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
                .setBody("<html><head><title>Offer " + id + "</title></head><body><h1>Offer " + id + "</h1></body></html>");
    }
}
