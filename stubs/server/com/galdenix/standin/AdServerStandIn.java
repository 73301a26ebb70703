/*
 * Stand-in for the SDK's ad server (hosts, config, offers, images, landing pages,
 * statistics upload, push tracking): one loopback HTTP server whose answers are
 * computed from each request. Used by the tests and the example host.
 */
package com.galdenix.standin;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class AdServerStandIn extends Dispatcher {

    private final MockWebServer server = new MockWebServer();
    /** Every request received, in order. */
    public final List<RecordedRequest> received = new CopyOnWriteArrayList<>();

    public AdServerStandIn start() throws IOException {
        server.setDispatcher(this);
        server.start();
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
        switch (path) {
            case "/push/track":
                return pushTrack(request);
            case STATISTIC_PATH:
                return statistic(request);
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
}
